package app.talnolor

import androidx.lifecycle.Observer
import de.talnolor.ui.view.OptionDescriptionView

class OptionDescriptionBinding(val view: OptionDescriptionView, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Kind 0 sets swipe; any other kind sets the description text.
        when (this.kind) {
            0 -> {
                val target = this.view
                // Null counts as swipe disabled.
                val swipeEnabled = value as Boolean? ?: false
                target.setSwipeEnabled(swipeEnabled)
            }
            else -> {
                val target = this.view
                target.setDescriptionText(value as CharSequence?)
            }
        }
    }
}
