/*
 * Reacts to observed values on a view, chosen by type. Type 0 shows an error toast whatever the
 * value. The other types set the view's visibility from the value.
 */
package app.talnolor

import android.view.View
import androidx.lifecycle.Observer
import de.talnolor.utils.UiUtils
import de.talnolor.spf.R

class VisibilityBinder(val view: View, val type: Int) : Observer<Any?> {

    override fun onChanged(valuea: Any?) {
        when (type) {
            0 -> {
                UiUtils.showToast(
                    view.context,
                    view.resources.getString(R.string.haf_xbook_error_operation),
                    1
                )
            }

            1 -> {
                // Any non-null value shows the view. Null hides it with GONE, which frees its
                // layout space.
                view.setVisibility(if (valuea != null) View.VISIBLE else View.GONE)
            }

            // Only Boolean true shows the view. Anything else hides it with INVISIBLE, which keeps
            // its layout space.
            2 ->
                view.visibility = if (valuea == true) View.VISIBLE else View.INVISIBLE

            else -> {
                // Shows the view only for non-empty text. Null or empty text hides it with GONE. A
                // non-CharSequence value throws ClassCastException.
                val vaid =
                    (valuea != null && (!(valuea as CharSequence).isEmpty()))
                view.visibility = if (vaid) View.VISIBLE else View.GONE
            }
        }
    }

}
