/*
 * Starts entitlement synchronization with the application context in a coroutine on the activity's
 * lifecycleScope; run returns as soon as it is launched.
 */
package app.talnolor

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class EntitlementSynchronizationTask : Task() {

    override suspend fun run(activity: ComponentActivity) {
        activity.lifecycleScope.launch {
            val synchronizer = EntitlementSynchronizer(activity.applicationContext)
            synchronizer.synchronize()
        }
    }
}
