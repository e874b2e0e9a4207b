package de.talnolor.data.request.options.ui

import app.talnolor.OptionsState
import de.talnolor.data.request.options.model.BoolRequestOption
import de.talnolor.data.request.options.model.EnumerableRequestOption
import de.talnolor.data.request.options.model.IntRequestOption
import de.talnolor.data.request.options.model.RequestOption

/** An entry of the request-options screen: an option, a group of entries or the product selector. */
abstract class OptionUiDefinition(val type: Type, val name: String, val tooltips: List<OptionsTooltip>? = null) {
    enum class Type { OPTION, GROUP, PRODUCTS }

    open fun isActive(state: OptionsState): Boolean = true

    open fun isVisible(state: OptionsState): Boolean = true
}

/** The control [uiElement] for the option [optionKey]; shown while the request offers that option. */
class OptionUiElement(
    val optionKey: String,
    val uiElement: UiElement,
    val iconId: String? = null,
    val isHideOptionName: Boolean = false,
    val isAddDividers: Boolean = false,
    val valueDescriptions: Array<String> = emptyArray(),
    tooltips: List<OptionsTooltip>? = null,
) : OptionUiDefinition(Type.OPTION, optionKey, tooltips) {
    enum class UiElement { CHECKBOX, SLIDER, TIMEPICKER, RADIO, MENU, TEXT }

    override fun isVisible(state: OptionsState) = state.getRequestOptions().containsKey(optionKey)
}

/** Entries shown together: inline, behind a button ([GroupType.SUBSCREEN]) or under a header ([GroupType.FRAME]). */
class OptionUiGroup(
    name: String,
    val children: List<OptionUiDefinition>,
    val groupType: GroupType? = GroupType.INLINE,
    val isAddDividers: Boolean = false,
    val url: String? = null,
    val isHideOptionDescription: Boolean = false,
    tooltips: List<OptionsTooltip>? = null,
) : OptionUiDefinition(Type.GROUP, name, tooltips) {
    enum class GroupType { INLINE, SUBSCREEN, FRAME }

    override fun isVisible(state: OptionsState) = children.any { it.isVisible(state) }

    companion object {
        /** One inline group with a control per option: a checkbox, a slider for numbers and a menu for choices. */
        @JvmStatic
        fun forOptions(options: Map<String, RequestOption>) = OptionUiGroup("options", options.values.mapNotNull {
            when (it) {
                is BoolRequestOption -> OptionUiElement(it.key, OptionUiElement.UiElement.CHECKBOX)
                is IntRequestOption -> OptionUiElement(it.key, OptionUiElement.UiElement.SLIDER)
                is EnumerableRequestOption<*> ->
                    OptionUiElement(it.key, OptionUiElement.UiElement.MENU, valueDescriptions = it.values.map { v -> v.toString() }.toTypedArray())
                else -> null
            }
        }, isAddDividers = true)
    }
}

/** A hint of the options screen: the string resource [key], at its target view or on the screen. */
class OptionsTooltip(val key: String, val tooltipType: TooltipType, val priority: Int = 0, val targetTag: String? = null) {
    enum class TooltipType { TARGETED, SCREEN }
}
