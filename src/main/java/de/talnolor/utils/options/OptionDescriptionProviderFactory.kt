package de.talnolor.utils.options

import android.content.Context
import app.talnolor.OptionsState
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.utils.OptionDescriptionProvider

/** How a group's summary describes its set options: by their [NAMES], or with their [VALUES]. */
enum class OptionDescriptionMode { NAMES, VALUES }

/** Makes the descriptions of option groups. */
object OptionDescriptionProviderFactory {
    /** Describes the options of [group] that [state] sets, in [mode]. */
    @JvmStatic
    fun createDescriptionProvider(context: Context, group: OptionUiGroup, state: OptionsState, mode: OptionDescriptionMode): OptionDescriptionProvider =
        OptionDescriptionProvider(group.children.filterIsInstance<OptionUiElement>()
            .filter { state.optionValues.containsKey(it.optionKey) }
            .map {
                val name = RequestOptionsUtils.getOptionName(context, it)
                if (mode == OptionDescriptionMode.VALUES) "$name: ${state.optionValues[it.optionKey]}" else name
            })
}
