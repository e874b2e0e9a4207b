/*
 * Forwards observed values to an option description view. Kind 0 sets whether swiping is enabled,
 * with null read as false, and any other kind sets the description text.
 */
package app.talnolor

import androidx.lifecycle.Observer
import de.talnolor.ui.view.OptionDescriptionView

class OptionDescriptionBinding(val view: OptionDescriptionView, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val swipeEnabled = value as Boolean? ?: false
                view.setSwipeEnabled(swipeEnabled)
            }
            else -> {
                view.setDescriptionText(value as CharSequence?)
            }
        }
    }
}
