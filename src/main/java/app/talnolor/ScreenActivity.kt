package app.talnolor

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import de.talnolor.app.menu.navigationactions.Home
import de.talnolor.app.screennavigation.ScreenNavigation
import kotlinx.coroutines.launch

/**
 * An activity that shows the app's screens. When it is first created it starts up
 * ([StartupCallback]): it is then initialized, runs the start-up tasks and shows its start screen.
 */
abstract class ScreenActivity : AppCompatActivity() {
    var initialized = false
    lateinit var screenNavigation: ScreenNavigation
        protected set
    /** Set at start-up when the activity was opened to show something (a link) first. */
    var deferredStart = false

    fun hasDeferredStart(): Boolean = intent?.data != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) Handler(Looper.getMainLooper()).post(DispatchRunnable2(StartupCallback(this), TrackingManager(this), 5))
    }

    /** The tasks run at start-up: the entitlement sync and the news sync. */
    open fun createStartupTasks(): List<Task> = listOf(EntitlementSynchronizationTask(), RssSyncTask())

    /** Runs the start-up tasks, one after the other, while the activity lives. */
    open fun onInitialized() {
        val tasks = createStartupTasks()
        lifecycleScope.launch {
            for (task in tasks) task.run(this@ScreenActivity)
        }
    }

    companion object {
        /** The first screen of the app: the home screen. */
        @JvmStatic
        fun createStartScreen(): BaseScreenFragment = Home.createScreen()
    }

    /** The start-up of [outer], run by DispatchRunnable2 case 5: it is initialized, runs its start-up tasks and shows its start screen. */
    class StartupCallback(val outer: ScreenActivity)
}
