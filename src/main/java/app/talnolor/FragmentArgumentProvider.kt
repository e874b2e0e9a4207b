/*
 * Provides a view model on demand: each invoke returns activity.scopedViewModel for this fragment
 * and argument, and throws through requireActivity if the fragment is not attached.
 */
package app.talnolor

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

internal class FragmentArgumentProvider(
    private val fragment: Fragment,
    private val argument: String
) :
    () -> Any {

    override fun invoke(): Any {
        val activity: ComponentActivity = fragment.requireActivity()
        return activity.scopedViewModel(fragment, argument)
    }
}
