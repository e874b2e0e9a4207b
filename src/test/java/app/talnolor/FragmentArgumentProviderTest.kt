/*
 * Invokes FragmentArgumentProvider with the main-stage screen and a scope key, and each call
 * yields a ViewModelProvider. Two providers for "planner" hand back the same Shared instance,
 * while "board" gets its own.
 */
package app.talnolor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentArgumentProviderTest {
    /**
     * Has no state; only its identity is compared across providers.
     */
    class Shared : ViewModel()

    @Test
    fun screensOfOneScopeKeyShareTheirViewModels() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.screenNavigation.getScreen(NavigationState.Stage.MAIN)!!
        val first = FragmentArgumentProvider(screen, "planner")() as ViewModelProvider
        val second = FragmentArgumentProvider(screen, "planner")() as ViewModelProvider
        val other = FragmentArgumentProvider(screen, "board")() as ViewModelProvider
        assertSame(first.get(Shared::class.java), second.get(Shared::class.java))
        assertNotSame(first.get(Shared::class.java), other.get(Shared::class.java))
    }
}
