package app.talnolor

import android.app.TimePickerDialog
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import de.talnolor.data.request.options.model.EnumerableRequestOption
import de.talnolor.data.request.options.model.IntRequestOption
import de.talnolor.data.request.options.ui.OptionUiDefinition
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.tooltip.TooltipManager
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.DetailedSeekBar
import de.talnolor.ui.view.ProductSelectionView

// The listeners and observers of the controls that OptionUiBuilder builds. Where a call site passes a
// trailing case number (merged-lambda style), the class holds the one case that the call site names.

/** Told the selected product bits of a [ProductSelectionView]. */
fun interface SelectionChangedListener {
    fun onSelectionChanged(selection: Int)
}

/** Builds option dialogs. */
object DialogHelper {
    @JvmStatic
    fun createDialogWithTitle(builder: AlertDialog.Builder, title: CharSequence?): AlertDialog = builder.setTitle(title).create()

    @JvmStatic
    fun show(dialog: AlertDialog) = dialog.show()
}

/** A tap on an option's checkbox sets the option to the checked state. */
class CheckboxClickListener(
    private val builder: OptionUiBuilder<*>,
    private val element: OptionUiElement,
    private val checkBox: CheckBox,
    private val case: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        builder.showTooltip(element)
        builder.viewModel.update { it.setOption(element.optionKey, checkBox.isChecked, true) }
    }
}

/** Keeps an option's checkbox or radio group, and its view's state, in step with the request. */
class OptionViewObserver<RP : OptionsState> private constructor(
    private val element: OptionUiElement,
    private val view: View,
    private val checkBox: CheckBox?,
    private val radioGroup: RadioGroup?,
    private val option: EnumerableRequestOption<*>?,
) : Observer<RP?> {
    constructor(builder: OptionUiBuilder<RP>, view: View, element: OptionUiElement, checkBox: CheckBox) :
        this(element, view, checkBox, null, null)

    constructor(element: OptionUiElement, radioGroup: RadioGroup, view: View, option: EnumerableRequestOption<*>) :
        this(element, view, null, radioGroup, option)

    override fun onChanged(value: RP?) {
        val state = value ?: return
        view.isEnabled = element.isActive(state)
        view.visibility = if (element.isVisible(state)) View.VISIBLE else View.GONE
        val current = state.getOptionValue(element.optionKey)
        checkBox?.isChecked = current == true
        if (radioGroup != null && option != null) {
            val index = option.getValueOrdinal(current)
            if (radioGroup.checkedRadioButtonId != index) radioGroup.check(index)
        }
    }
}

/** Shows an int option's value on its slider (progress = value - [minValue]). */
class IntSliderObserver<RP : OptionsState>(
    private val builder: OptionUiBuilder<RP>,
    private val seekBar: DetailedSeekBar,
    private val element: OptionUiElement,
    private val option: IntRequestOption,
    private val minValue: Int,
) : Observer<RP?> {
    override fun onChanged(value: RP?) {
        val state = value ?: return
        builder.updateViewState(seekBar, element, state)
        val current = state.getOptionValue(option.key) as? Int ?: return
        seekBar.seekBar.progress = current - minValue
        seekBar.setValueText(current.toString())
    }
}

/** Moving an enum slider sets the option to the value at the slider position. */
class EnumSeekBarListener(
    private val builder: OptionUiBuilder<*>,
    private val element: OptionUiElement,
    private val option: EnumerableRequestOption<*>,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        builder.showTooltip(element)
        builder.setOptionValue(option, progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}

/** Shows an enum option's value on its slider, with the value's description. */
class EnumSliderObserver<RP : OptionsState>(
    private val builder: OptionUiBuilder<RP>,
    private val seekBar: DetailedSeekBar,
    private val element: OptionUiElement,
    private val option: EnumerableRequestOption<*>,
    private val descriptions: Array<String>,
) : Observer<RP?> {
    override fun onChanged(value: RP?) {
        val state = value ?: return
        builder.updateViewState(seekBar, element, state)
        val index = option.getValueOrdinal(state.getOptionValue(option.key))
        if (index < 0) return
        seekBar.seekBar.progress = index
        seekBar.setValueText(descriptions.getOrNull(index))
    }
}

/** Opens a time picker for an int option that holds minutes of the day. */
class TimePickerClickListener(
    private val builder: OptionUiBuilder<*>,
    private val element: OptionUiElement,
    private val option: IntRequestOption,
    private val name: String,
    private val case: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        builder.showTooltip(element)
        val minutes = builder.viewModel.state.value?.getOptionValue(option.key) as? Int ?: 0
        TimePickerDialog(builder.context, { _, hour, minute ->
            builder.viewModel.update { it.setIntValue(option.key, hour * 60 + minute, true) }
        }, minutes / 60, minutes % 60, AppConfig.instance?.is24HourTime() ?: true).apply { setTitle(name) }.show()
    }
}

/** A checked radio button (its id is the value index) sets the option to that value. */
class RadioCheckedListener(
    private val builder: OptionUiBuilder<*>,
    private val element: OptionUiElement,
    private val option: EnumerableRequestOption<*>,
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (checkedId !in option.values.indices) return
        builder.showTooltip(element)
        builder.setOptionValue(option, checkedId)
    }
}

/** A tap on a group's button opens the group (through [listener]). */
class SubscreenClickListener(
    private val listener: OptionUiBuilder.GroupClickListener,
    private val group: OptionUiGroup,
    private val builder: OptionUiBuilder<*>,
    private val case: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        builder.showTooltip(group)
        listener.onGroupClick(group)
    }
}

/** A tap on a group's header opens the group's information page. */
class InfoClickListener(
    private val builder: OptionUiBuilder<*>,
    private val group: OptionUiGroup,
    private val name: String,
    private val case: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        builder.infoListener?.onInfoClick(name, group.url)
    }
}

/** Shows a group's header while the group has visible entries. */
class FrameObserver<RP : OptionsState>(private val frame: View, private val group: OptionUiGroup, private val case: Int) : Observer<RP?> {
    override fun onChanged(value: RP?) {
        val state = value ?: return
        frame.visibility = if (group.isVisible(state)) View.VISIBLE else View.GONE
    }
}

/** A tapped product toggle shows the product selector's hint for that product (tooltip target tag = product bit). */
class ProductTooltipListener(
    private val definition: OptionUiDefinition,
    private val tooltipManager: TooltipManager,
    private val builder: OptionUiBuilder<*>,
) : ProductSelectionView.ViewSelectedListener {
    override fun onViewSelected(view: View) {
        val tooltip = definition.tooltips?.firstOrNull { it.targetTag == view.tag?.toString() } ?: return
        tooltipManager.show(builder.getTooltipText(tooltip))
    }
}

/** Shows the description of an enum option's value on its menu button. */
class MenuOptionObserver<RP : OptionsState>(
    private val builder: OptionUiBuilder<RP>,
    private val button: ComplexButton,
    private val element: OptionUiElement,
    private val option: EnumerableRequestOption<*>,
    private val descriptions: Array<String>,
) : Observer<RP?> {
    override fun onChanged(value: RP?) {
        val state = value ?: return
        builder.updateViewState(button, element, state)
        button.setSummaryText(descriptions.getOrNull(option.getValueOrdinal(state.getOptionValue(option.key))))
    }
}
