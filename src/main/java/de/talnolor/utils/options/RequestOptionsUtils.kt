package de.talnolor.utils.options

import android.content.Context
import app.talnolor.OptionsState
import de.talnolor.data.request.options.model.EnumerableRequestOption
import de.talnolor.data.request.options.ui.OptionUiDefinition
import de.talnolor.utils.TalnolorTextUtils

/** Names and options of the request-options screen. */
object RequestOptionsUtils {
    /** The string resource haf_option_<name> of the entry; its name when there is none. */
    @JvmStatic
    fun getOptionName(context: Context, definition: OptionUiDefinition): String =
        TalnolorTextUtils.getResourceStringByName(context, "haf_option_" + definition.name, -1) ?: definition.name

    /** The option [key] of [state] when it takes one of a list of values. */
    @JvmStatic
    fun getEnumOption(state: OptionsState?, key: String): EnumerableRequestOption<*>? =
        state?.getRequestOptions()?.get(key) as? EnumerableRequestOption<*>
}
