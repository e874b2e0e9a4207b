package app.talnolor

import android.view.View
import androidx.fragment.app.Fragment

/** Helpers for the toolbars of screens. */
object ToolbarUtils {
    /** The toolbar's back button: the same as the system back. */
    class BackClickListener(private val fragment: Fragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }
}
