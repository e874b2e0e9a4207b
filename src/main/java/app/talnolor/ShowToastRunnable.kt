package app.talnolor

import android.widget.Toast
import androidx.fragment.app.Fragment

/** Posted UI work of several screens; [kind] picks the case. */
class ShowToastRunnable(val target: Any, val argument: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            20 -> {
                val fragment = target as Fragment
                Toast.makeText(fragment.requireContext(), argument as CharSequence, Toast.LENGTH_LONG).show()
            }
        }
    }
}
