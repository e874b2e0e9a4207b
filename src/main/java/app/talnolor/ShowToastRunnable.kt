/*
 * Runs one of several posted UI jobs, chosen by kind, and casts target and argument to what that
 * case expects. Kind 17 shows an action list on a connection details screen, kind 18 shows that
 * screen's push messages as a toast, and kinds 20 and 21 show argument as a long toast. Other
 * kinds do nothing.
 */
package app.talnolor

import android.widget.Toast
import androidx.fragment.app.Fragment
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.CurrentPositionResolver

/** Posted UI work of several screens; [kind] picks the case. */
class ShowToastRunnable(val target: Any, val argument: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            17 -> {
                val screen = target as ConnectionDetailsScreen
                @Suppress("UNCHECKED_CAST")
                val actions = argument as List<ConnectionDetailsScreen.LabeledAction>
                screen.showActionList(actions)
            }
            18 -> {
                val screen = target as ConnectionDetailsScreen
                // Reads the messages stored under the id of the push arguments and joins their
                // texts one per line. An empty list gives a toast with empty text.
                val messages = PushRegistry.getInstance().repository.getMessages((argument as ConnectionPushArgs).id)
                Toast.makeText(screen.requireContext(), messages.joinToString("\n") { it.text }, Toast.LENGTH_LONG).show()
            }
            20 -> {
                val fragment = target as Fragment
                Toast.makeText(fragment.requireContext(), argument as CharSequence, Toast.LENGTH_LONG).show()
            }
            21 -> {
                val resolver = target as CurrentPositionResolver
                // Without an activity on the resolver, run returns without showing anything.
                Toast.makeText(resolver.activity ?: return, argument as CharSequence, Toast.LENGTH_LONG).show()
            }
        }
    }
}
