/*
 * Forwards each observed value to an OptionDescriptionView as its description text, cast to
 * CharSequence in mode 0 and to String in any other mode.
 */
package app.talnolor

import androidx.lifecycle.Observer
import de.talnolor.ui.view.OptionDescriptionView

internal class DescriptionChangeObserver(
    private val view: OptionDescriptionView,
    private val mode: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> view.setDescriptionText(value as CharSequence?)
            else -> view.setDescriptionText(value as String?)
        }
    }
}
