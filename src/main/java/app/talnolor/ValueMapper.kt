/*
 * Maps an input to an output for one of several sources chosen by type. The source is cast to the
 * class that type expects, so a mismatch throws ClassCastException. Every type other than 0, 2 and
 * 3 uses the ProductSearchFragment case. That case returns true only when the fragment's
 * swipeRefreshable value and the input are both true. A null swipeRefreshable value there throws
 * NullPointerException.
 */
package app.talnolor

import androidx.arch.core.util.Function
import androidx.camera.view.PreviewStreamStateObserver
import androidx.camera.view.PreviewView
import de.talnolor.ui.view.OptionDescriptionView
import de.talnolor.utils.StationTableOptionDescriptionProvider

class ValueMapper(val source: Any, val type: Int) : Function<Any?, Any?> {
    override fun apply(input: Any?): Any? {
        when (type) {
            // Type 0 ignores the input and marks the preview as streaming as a side effect, then
            // returns null.
            0 -> { // PreviewStreamStateObserver
                (source as PreviewStreamStateObserver).updatePreviewStreamState(PreviewView.StreamState.STREAMING)
            }

            2 -> { // StationTableNavigationMenuFragment
                val option = input as Option?
                val method = source as StationTableNavigationMenuFragment
                // A non-null option yields its description as a String, built from the fragment's
                // context and resources; a null option yields null.
                return (if (option != null) {
                    val optionDescriptionProvider = StationTableOptionDescriptionProvider(method.context, option)
                    OptionDescriptionView.getOptionDescription(optionDescriptionProvider, method.context.resources)
                } else {
                    null
                })?.toString()
            }

            3 -> { // ChooseMapThemeAdapter
                val position = input as Int
                val configureCallback = source as ChooseMapThemeAdapter
                // True only for the last position, e.g. with 4 items position 3 gives true and 2
                // gives false.
                return position == configureCallback.items.size - 1
            }

            else -> // ProductSearchFragment
                return (source as ProductSearchFragment).swipeRefreshable.value!! && input as Boolean
        }
        // Only type 0 reaches this line; every other branch returns directly.
        return null
    }

}
