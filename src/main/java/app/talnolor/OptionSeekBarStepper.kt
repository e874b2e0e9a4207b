/*
 * Seek bar stepper that, on each step change, shows the option's tooltip and writes progress plus
 * offset into the view model's options under the option key; progress 3 with offset 1 stores 4.
 */
package app.talnolor

import android.widget.SeekBar
import de.talnolor.data.request.options.model.IntRequestOption
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.utils.SeekBarStepper

class OptionSeekBarStepper(
    limit: Int,
    val updater: OptionUiBuilder<*>,
    val element: OptionUiElement,
    val option: IntRequestOption,
    val offset: Int
) : SeekBarStepper(limit, 0) {
    override fun onStepChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        updater.showTooltip(element)
        updater.viewModel.update { options ->
            options.setIntValue(option.key, progress + offset, true)
        }
    }
}
