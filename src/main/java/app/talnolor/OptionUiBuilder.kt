/*
 * Builds Android views from a tree of option definitions and binds each view to the view model's
 * observable request-options state. addUiElement dispatches on the definition type and then on the
 * element kind. Each branch inflates a layout, attaches a listener that writes changes back
 * through viewModel.update, and registers an observer through observeOption so the view is
 * refreshed whenever the state changes. Groups recurse back into addUiElement through
 * addGroupChildren. Each branch reads viewModel.state.value once while building, so the state
 * should be set before views are built. resetOption and resetGroup walk the same tree to clear
 * values in a state object.
 */
package app.talnolor

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import de.talnolor.data.request.options.model.BoolRequestOption
import de.talnolor.data.request.options.model.EnumerableRequestOption
import de.talnolor.data.request.options.model.IntRequestOption
import de.talnolor.data.request.options.ui.OptionUiDefinition
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.data.request.options.ui.OptionsTooltip
import de.talnolor.spf.R
import de.talnolor.tooltip.TooltipManager
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.DetailedSeekBar
import de.talnolor.ui.view.ProductSelectionView
import de.talnolor.utils.GraphicUtils
import de.talnolor.utils.TalnolorProductsUtils
import de.talnolor.utils.TalnolorTextUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.options.RequestOptionsUtils

/**
 * addUiElement and resetOption are open for subclasses; every observer one builder registers is
 * tied to its single lifecycleOwner, so they all stop together.
 */
abstract class OptionUiBuilder<RP : OptionsState>(
    @JvmField
    val context: Context,
    @JvmField
    val lifecycleOwner: LifecycleOwner,
    @JvmField
    val rootUiGroup: OptionUiGroup,
    @JvmField
    val viewModel: OptionsViewModel<RP>
) {

    /**
     * When this is null, every tooltip call does nothing, since each use goes through a safe call
     * or let.
     */
    @JvmField
    var tooltipManager: TooltipManager? = null
    /**
     * This is read only while a SUBSCREEN group button is built, so it must be set before
     * addUiElement runs or those buttons get no click listener.
     */
    @JvmField
    var groupListener: GroupClickListener? = null
    /**
     * This is checked only when a FRAME group is built; if it is unset at that moment, the info
     * icon and the frame's click listener are never added.
     */
    @JvmField
    var infoListener: InfoListener? = null

    /**
     * Shows only the first tooltip, as plain text through show, without regard to its type or
     * priority.
     */
    fun showTooltip(uiElement: OptionUiDefinition) {
        val tooltip = getFirstTooltip(uiElement)
        if (tooltip != null) {
            tooltipManager?.show(getTooltipText(tooltip))
        }
    }

    fun addGroupChildren(layout: ViewGroup, uiGroup: OptionUiGroup) {
        // Holds one slot per child, with null for the first child, so the indices line up with
        // uiGroup.children for DispatchObserver.
        val dividers = ArrayList<View?>()

        uiGroup.children.forEachIndexed { index, it ->
            if (uiGroup.isAddDividers) {
                // With three children this gives [null, d1, d2], and each divider is added to the
                // layout just before its child, so dividers only ever sit between children.
                dividers.add(
                    if (index > 0) {
                        addDivider(layout)
                    } else {
                        null
                    }
                )
            }
            addUiElement(layout, it)
        }

        if (uiGroup.isAddDividers) {
            // This is registered after all children exist and only when dividers were created, so
            // there is no divider list to update otherwise.
            observeOption(DispatchObserver(this, uiGroup.children, dividers, 1))
        }
    }

    fun addDivider(group: ViewGroup): View {
        // The view is inflated without attaching so that its background can be replaced first; the
        // explicit addView below is what puts it into the group.
        val divider = LayoutInflater.from(context).inflate(R.layout.haf_divider_horizontal, group, false)
        divider.background = ContextCompat.getDrawable(
            context,
            de.talnolor.R.drawable.haf_divider_indent_big
        )

        group.addView(divider)

        return divider
    }

    fun attachTooltip(view: View, tooltip: OptionsTooltip) {
        val text = getTooltipText(tooltip)
        // TARGETED anchors the text to the given view, SCREEN shows it without an anchor, and any
        // other type shows nothing.
        when (tooltip.tooltipType) {
            OptionsTooltip.TooltipType.TARGETED -> {
                tooltipManager?.showAtView(text, 2, view, 0, null, tooltip.priority)
            }
            OptionsTooltip.TooltipType.SCREEN -> {
                tooltipManager?.showOnScreen(text, tooltip.priority)
            }
            else -> {
            }
        }
    }

    open fun addUiElement(layout: ViewGroup, uiDefinition: OptionUiDefinition) {
        when (uiDefinition.type) {
            // Each option branch checks the current state for a matching option and returns
            // without adding a view when none is found.
            OptionUiDefinition.Type.OPTION -> {
                val uiElement = uiDefinition as OptionUiElement
                val optionKey = uiElement.optionKey
                when (uiElement.uiElement) {
                    OptionUiElement.UiElement.CHECKBOX -> {
                        // A null state or a missing or non-boolean option under the key adds no
                        // checkbox.
                        if (viewModel.state.value?.getRequestOptions()?.get(optionKey) !is BoolRequestOption) return

                        // The icon variant of the layout is chosen only when the element names an
                        // icon; the icon lookup below runs in both cases.
                        val optionView = LayoutInflater.from(context)
                            .inflate(
                                if (uiElement.iconId == null) {
                                    de.talnolor.android.R.layout.haf_option_checkbox
                                } else {
                                    de.talnolor.android.R.layout.haf_option_icon_checkbox
                                },
                                layout,
                                false
                            )
                        val checkBox =
                            optionView.findViewById<CheckBox>(R.id.check_my_checkbox)
                        checkBox.text = RequestOptionsUtils.getOptionName(context, uiElement)
                        checkBox.setOnClickListener(CheckboxClickListener(this, uiElement, checkBox, 3))
                        observeOption(OptionViewObserver(this, optionView, uiElement, checkBox))
                        ViewUtils.setImageDrawable(
                            optionView.findViewById<ImageView>(R.id.image_product_icon),
                            GraphicUtils.getDrawableByName(context, uiElement.iconId)
                        )
                        // The checkbox is first found by the layout's shared id and then given a
                        // generated one, so repeated checkbox rows don't share one id.
                        checkBox.id = ViewUtils.generateViewId()

                        getFirstTooltip(uiElement)?.let { attachTooltip(optionView, it) }

                        layout.addView(optionView)
                    }
                    OptionUiElement.UiElement.SLIDER -> {
                        val seekbar =
                            LayoutInflater.from(context).inflate(
                                de.talnolor.android.R.layout.haf_option_seekbar,
                                layout,
                                false
                            ) as DetailedSeekBar
                        // If the key holds an int option with both bounds, the slider uses it and
                        // the enum path is not taken.
                        val intOption = getIntOption(viewModel.state.value, optionKey)
                        val enumOption = RequestOptionsUtils.getEnumOption(viewModel.state.value, optionKey)
                        if (intOption != null) {
                            val minValue = intOption.minValue?.toInt()
                            if (minValue != null) {
                                val maxValue = intOption.maxValue?.toInt()
                                if (maxValue != null) {
                                    // When the option has no step, the stepper moves by 1.
                                    val stepValue = intOption.step?.toInt() ?: 1
                                    // The bar runs from 0 to max minus min, and minValue is passed
                                    // to the stepper and the observer to offset it; for example,
                                    // min 5 and max 30 give a bar max of 25.
                                    seekbar.seekBar.max = maxValue - minValue
                                    seekbar.seekBar.setOnSeekBarChangeListener(
                                        OptionSeekBarStepper(
                                            stepValue,
                                            this,
                                            uiElement,
                                            intOption,
                                            minValue
                                        )
                                    )
                                    observeOption(IntSliderObserver(this, seekbar, uiElement, intOption, minValue))
                                }
                            }
                        } else if (enumOption != null) {
                            // There is one bar position per enum value; four values give positions
                            // 0 to 3.
                            seekbar.seekBar.max = enumOption.values.size - 1
                            seekbar.seekBar.setOnSeekBarChangeListener(EnumSeekBarListener(this, uiElement, enumOption))
                            val valueDescriptions = getValueDescriptions(uiElement, enumOption)
                            observeOption(EnumSliderObserver(this, seekbar, uiElement, enumOption, valueDescriptions))
                        } else {
                            // A key with neither kind of option adds no slider.
                            return
                        }
                        if (!uiElement.isHideOptionName) {
                            seekbar.setTitle(RequestOptionsUtils.getOptionName(context, uiElement))
                        }

                        getFirstTooltip(uiElement)?.let { attachTooltip(seekbar, it) }

                        layout.addView(seekbar)
                    }
                    OptionUiElement.UiElement.TIMEPICKER -> {
                        // The time picker needs an int option with both bounds; otherwise nothing
                        // is added.
                        val intOption = getIntOption(viewModel.state.value, optionKey) ?: return
                        val timepickerButton =
                            LayoutInflater.from(context).inflate(
                                de.talnolor.android.R.layout.haf_option_complex_button,
                                layout,
                                false
                            ) as ComplexButton
                        val name = RequestOptionsUtils.getOptionName(context, uiElement)
                        timepickerButton.setTitleText(name)
                        timepickerButton.setOnClickListener(TimePickerClickListener(this, uiElement, intOption, name, 1))
                        getFirstTooltip(uiElement)?.let { attachTooltip(timepickerButton, it) }
                        layout.addView(timepickerButton)
                    }
                    OptionUiElement.UiElement.RADIO -> {
                        // Without an enumerable option under the key, no radio group is added.
                        val enumOption = RequestOptionsUtils.getEnumOption(viewModel.state.value, optionKey) ?: return

                        // The radio group reuses the same value descriptions as the slider and the
                        // menu, with one button per description.
                        val optionView = LayoutInflater.from(context).inflate(
                            de.talnolor.android.R.layout.haf_option_radio_group, layout, false
                        )
                        val radioGroup =
                            optionView.findViewById<RadioGroup>(R.id.radio_option)
                        val radioTitle =
                            optionView.findViewById<TextView>(R.id.text_radio_option)
                        ViewUtils.setText(
                            radioTitle,
                            RequestOptionsUtils.getOptionName(context, uiElement)
                        )
                        ViewUtils.setVisible(radioTitle, !uiElement.isHideOptionName)
                        val radioDescriptions = getValueDescriptions(uiElement, enumOption)
                        for (i in radioDescriptions.indices) {
                            val radioButton =
                                LayoutInflater.from(context).inflate(
                                    de.talnolor.android.R.layout.haf_option_radio_button,
                                    layout,
                                    false
                                ) as RadioButton
                            // Each button's id is its description index, so the checked id gives
                            // the value's position.
                            radioButton.id = i
                            radioButton.text = radioDescriptions[i]
                            radioGroup.addView(radioButton)
                            // Dividers go only between buttons: three buttons get two dividers.
                            // They are children of radioGroup too, so the group's child indices no
                            // longer match the button ids.
                            if (uiElement.isAddDividers && i < radioDescriptions.size - 1) {
                                addDivider(radioGroup)
                            }
                        }
                        radioGroup.setOnCheckedChangeListener(RadioCheckedListener(this, uiElement, enumOption))

                        observeOption(OptionViewObserver(uiElement, radioGroup, optionView, enumOption))
                        getFirstTooltip(uiElement)?.let { attachTooltip(optionView, it) }

                        layout.addView(optionView)
                    }
                    // The enum option may be null here; processUiElementMenu handles that case.
                    OptionUiElement.UiElement.MENU -> processUiElementMenu(
                        layout,
                        RequestOptionsUtils.getEnumOption(viewModel.state.value, optionKey),
                        uiElement
                    )
                    OptionUiElement.UiElement.TEXT -> processUiElementText(layout, uiElement)
                    else -> {
                    }
                }
            }
            OptionUiDefinition.Type.GROUP -> {
                val uiGroup = uiDefinition as OptionUiGroup
                // An empty group, or one without a group type, adds no view at all.
                if (uiGroup.children.isEmpty()) return

                val groupType = uiGroup.groupType ?: return
                when (groupType) {
                    OptionUiGroup.GroupType.INLINE -> addGroupChildren(layout, uiGroup)
                    OptionUiGroup.GroupType.SUBSCREEN -> {
                        val button = LayoutInflater.from(context).inflate(
                            de.talnolor.android.R.layout.haf_option_complex_button, layout, false
                        ) as ComplexButton
                        button.setTitleText(RequestOptionsUtils.getOptionName(context, uiGroup))
                        getFirstTooltip(uiGroup)?.let { attachTooltip(button, it) }

                        // The mutable property is copied into a local so that the null check holds
                        // for the call.
                        val groupListener = this.groupListener
                        if (groupListener != null) {
                            button.setOnClickListener(SubscreenClickListener(groupListener, uiGroup, this, 2))
                        }
                        // The button is observed even when no group listener was attached.
                        observeOption(DispatchObserver(uiGroup, this, button, 2))
                        layout.addView(button)
                    }
                    OptionUiGroup.GroupType.FRAME -> {
                        val groupFrame = LayoutInflater.from(context).inflate(
                            de.talnolor.android.R.layout.haf_option_info_bar, layout, false
                        ) as ViewGroup

                        val groupName = RequestOptionsUtils.getOptionName(context, uiGroup)
                        ViewUtils.setTextAndVisibility(
                            groupFrame.findViewById<TextView>(R.id.text_option_header),
                            groupName
                        )
                        // The info icon and the frame's click listener are both added only when
                        // the group has a non-empty url and an info listener is set.
                        if (!TextUtils.isEmpty(uiGroup.url) && infoListener != null) {
                            // show info icon
                            groupFrame.findViewById<ImageView>(R.id.image_option_header_info)
                                .setImageDrawable(
                                    ContextCompat.getDrawable(
                                        context, de.talnolor.android.R.drawable.haf_ic_options_info
                                    )
                                )
                            groupFrame.setOnClickListener(InfoClickListener(this, uiGroup, groupName, 0))
                        }
                        observeOption(FrameObserver(groupFrame, uiGroup, 7))
                        layout.addView(groupFrame)
                        // The children are added to the outer layout after the frame header, not
                        // inside the frame.
                        addGroupChildren(layout, uiGroup)
                    }
                    else -> {
                    }
                }
            }
            OptionUiDefinition.Type.PRODUCTS -> {
                val productsView = LayoutInflater.from(context).inflate(
                    de.talnolor.android.R.layout.haf_option_products, layout, false
                ) as ProductSelectionView
                val tooltips = uiDefinition.tooltips
                // Tooltip wiring here needs both a tooltip manager and at least one tooltip;
                // otherwise the view gets no selection listener for tooltips.
                tooltipManager?.let { tooltipManager ->
                    if (tooltips != null && tooltips.isNotEmpty()) {
                        productsView.setViewSelectedListener(
                            ProductTooltipListener(
                                uiDefinition,
                                tooltipManager,
                                this
                            )
                        )
                        tooltips.forEach { tooltip ->
                            val tag = tooltip.targetTag
                            // A tooltip without a target tag can't be placed on a product view, so
                            // it is skipped.
                            if (tag == null) {
                                return@forEach
                            } else {
                                // product views carry integer tags
                                productsView.findViewWithTag<View>(Integer.valueOf(tag))?.let {
                                    attachTooltip(
                                        it,
                                        tooltip
                                    )
                                }
                            }
                        }
                    }
                }
                // The view's selection is written back to the state as a product string through
                // ProductSelectionListener.
                productsView.setSelectionChangedListener(ProductSelectionListener())
                // The selected products are stored as a bit set. A value of 0 falls back to the
                // configured default bits, so the view never shows an empty selection from the
                // state.
                observeOption { state ->
                    // No products (0) shows the configured default products.
                    if (state != null) productsView.setSelectedProducts(
                        TalnolorProductsUtils.getProductSetAsInt(state.products).takeIf { it != 0 }
                            ?: AppConfig.instance.defaultConnectionProductBits
                    )
                }
                layout.addView(productsView)
            }
            else -> {
            }
        }
    }

    private fun processUiElementMenu(
        optionsLayout: ViewGroup,
        option: EnumerableRequestOption<*>?,
        uiElement: OptionUiElement
    ) {
        // Without an enumerable option under the key, no menu is added.
        if (option == null) return
        // getValueDescriptions reads option.values[i] for each description, so the menu is built
        // only when there are at least as many values as descriptions. For example, 3 values with
        // 4 descriptions are skipped, while 4 values with 3 descriptions give a 3-entry menu.
        if (uiElement.valueDescriptions == null || option.values.size < uiElement.valueDescriptions.size) {
            // descriptions don't fit the option's values, the menu is skipped
            uiElement.optionKey
            return
        }
        val menuOption = LayoutInflater.from(context).inflate(
            de.talnolor.android.R.layout.haf_option_complex_button, optionsLayout, false
        ) as ComplexButton
        val title = RequestOptionsUtils.getOptionName(context, uiElement)

        // The same description array goes to the click listener and the observer, so both see the
        // same labels.
        val valueDescriptions = getValueDescriptions(uiElement, option)

        menuOption.setTitleText(title)

        menuOption.setOnClickListener(EnumOptionClickListener(this, uiElement, option, title, valueDescriptions))

        observeOption(MenuOptionObserver(this, menuOption, uiElement, option, valueDescriptions))
        getFirstTooltip(uiElement)?.let { attachTooltip(menuOption, it) }
        optionsLayout.addView(menuOption)
    }

    private fun processUiElementText(layout: ViewGroup, uiElement: OptionUiElement) {
        val hintView = LayoutInflater.from(context).inflate(
            de.talnolor.android.R.layout.haf_option_hint_text, layout, false
        ) as TextView

        hintView.text = RequestOptionsUtils.getOptionName(context, uiElement)
        // The hint text itself is fixed at build time; only the observer reacts to later state.
        observeOption(SelectionObserverDispatcher(this, hintView, uiElement, 2))
        getFirstTooltip(uiElement)?.let { attachTooltip(hintView, it) }
        layout.addView(hintView)
    }

     /**
      * Each description is a resource name looked up for the current context, with the value's
      * toString as the fallback. The array is as long as the description list, so the option must
      * have at least that many values.
      */
     fun getValueDescriptions(element: OptionUiElement, option: EnumerableRequestOption<*>): Array<String> {
        val valueDescriptions = Array<String>(element.valueDescriptions.size) { i ->
            TalnolorTextUtils.getResourceStringByName(context, element.valueDescriptions[i], option.values[i].toString())
        }
        return valueDescriptions
    }

    fun getTooltipText(weelTooltip: OptionsTooltip): String {
        // A key with no matching resource text yields an empty string rather than null.
        return TalnolorTextUtils.getResourceStringByName(context, weelTooltip.key, -1) ?: ""
    }

    /**
     * Returns an option only if the key holds an int option with both bounds set; a null state,
     * another type or a missing bound gives null.
     */
    fun getIntOption(optionsState: RP?, s: String): IntRequestOption? {
        if (optionsState == null) {
            return null
        }
        val optionsItem = optionsState.getRequestOptions()[s]
        return if (optionsItem is IntRequestOption && optionsItem.minValue != null && optionsItem.maxValue != null) {
            optionsItem
        } else null
    }

    /**
     * Returns null both when the list is missing and when it is empty, so callers need only one
     * check.
     */
    fun getFirstTooltip(uiDefinition: OptionUiDefinition): OptionsTooltip? {
        val tooltips = uiDefinition.tooltips
        return if (tooltips != null && tooltips.isNotEmpty()) {
            tooltips[0]
        } else null
    }

    /**
     * Observers are bound to lifecycleOwner, so each one gets the latest state once the owner is
     * active and stops when the owner is destroyed.
     */
    fun observeOption(observer: Observer<in RP?>) {
        viewModel.state.observe(lifecycleOwner, observer)
    }

    /**
     * This clears values in the given object and does not call viewModel.update itself.
     */
    open fun resetOption(uiDefinition: OptionUiDefinition, requestParams: RP) {
        when (uiDefinition.type) {
            OptionUiDefinition.Type.OPTION -> {
                val optionKey = (uiDefinition as OptionUiElement).optionKey
                // Removing the key rather than storing a value leaves the option with no explicit
                // value.
                requestParams.optionValues.remove(optionKey)
            }
            // The empty product string clears the product selection.
            OptionUiDefinition.Type.PRODUCTS -> requestParams.products = ""
            OptionUiDefinition.Type.GROUP -> {
                resetGroup(uiDefinition as OptionUiGroup, requestParams)
            }
            else -> {
            }
        }
    }

    /**
     * Nested groups are cleared depth first through resetOption, because GROUP children recurse
     * back here.
     */
    fun resetGroup(group: OptionUiGroup, requestParams: RP) {
        group.children.forEach { resetOption(it, requestParams) }
    }

    /**
     * Enabled follows isActive, and visibility follows isVisible. A hidden view uses GONE, so it
     * takes no space in the layout.
     */
    fun updateViewState(view: View?, uiDefinition: OptionUiDefinition, optionsState: RP) {
        ViewUtils.setEnabled(view, uiDefinition.isActive(optionsState))
        view?.visibility =
            if (uiDefinition.isVisible(optionsState)) View.VISIBLE else View.GONE
    }

    /** Sets [option] to its value at [index]. */
    fun setOptionValue(option: EnumerableRequestOption<*>, index: Int) {
        // The change is applied through the view model as a RequestOptionLambda built from the
        // option and the index.
        viewModel.update(RequestOptionLambda(option, index))
    }

    /** The group's button follows the group's state; its summary names the group's options that are set. */
    fun updateButton(button: ComplexButton, group: OptionUiGroup, state: RP) {
        updateViewState(button, group, state)
        // Only direct option children whose key has a value are named; nested groups are ignored.
        // With two of three options set, the summary reads like "A, B", and with none set it is
        // empty.
        button.setSummaryText(group.children.filterIsInstance<OptionUiElement>()
            .filter { state.optionValues.containsKey(it.optionKey) }
            .joinToString(", ") { RequestOptionsUtils.getOptionName(context, it) })
    }

    /**
     * A label only follows the enabled state and visibility; its text stays the same.
     */
    fun updateLabel(label: TextView, element: OptionUiElement, state: RP) = updateViewState(label, element, state)

    /**
     * Converts the selected product bits back into the string form of the state.
     */
    inner class ProductSelectionListener : SelectionChangedListener {
        override fun onSelectionChanged(selection: Int) {
            // The view model's update function is given a lambda that writes the new product
            // string into the request params.
            viewModel.update { requestParams ->
                requestParams.updateProducts(TalnolorProductsUtils.getProductSetAsString(selection))
            }
        }
    }

    /**
     * This is called with the group behind a SUBSCREEN button through SubscreenClickListener.
     */
    interface GroupClickListener {
        fun onGroupClick(uiGroup: OptionUiGroup)
    }

    /**
     * For FRAME groups, this gets the group's display name and url through InfoClickListener.
     */
    interface InfoListener {
        fun onInfoClick(title: String?, url: String?)
    }

}
