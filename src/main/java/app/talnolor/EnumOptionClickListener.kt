/*
 * Shows the option's tooltip, then a single-choice dialog of its value descriptions with the
 * current value preselected; picking entry n passes n to owner.setOptionValue. If the view model
 * has no state yet, only the tooltip appears.
 */
package app.talnolor

import android.view.View
import androidx.appcompat.app.AlertDialog
import de.talnolor.data.request.options.model.EnumerableRequestOption
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.utils.AppUtils

class EnumOptionClickListener(
    private val owner: OptionUiBuilder<*>,
    private val uiElement: OptionUiElement,
    private val option: EnumerableRequestOption<*>,
    private val optionName: String,
    private val valueDescriptions: Array<String>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        owner.showTooltip(uiElement)
        val builder = AlertDialog.Builder(owner.context)
        val optionsState = owner.viewModel.state.value
        optionsState?.let {
            // Preselection uses the stored value's ordinal, so description index and ordinal must
            // line up.
            val selectedValueId = option.getValueOrdinal(it.getOptionValue(option.key))
            builder.setTitle(optionName)
            builder.setSingleChoiceItems(
                valueDescriptions,
                selectedValueId
            ) { _, which -> owner.setOptionValue(option, which) }
            // Tablet layouts get their dialog from DialogHelper.
            val dialog = if (AppUtils.isTabletLayout)
                DialogHelper.createDialogWithTitle(builder, optionName)
            else builder.create()

            dialog.show()
        }
    }
}
