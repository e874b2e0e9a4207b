/*
 * One-argument function that sets an enumerable option in an OptionsState to its value at a fixed
 * index.
 */
package app.talnolor

import de.talnolor.data.request.options.model.EnumerableRequestOption

import kotlin.jvm.internal.Lambda

class RequestOptionLambda(
        val option: EnumerableRequestOption<*>,
        val index: Int
) : Lambda<Unit>(1), (OptionsState) -> Unit {

    override fun invoke(params: OptionsState) {
        // An index outside option.values fails here, when invoked, not at construction.
        params.setOption(option.key, option.values[index], true)
    }

}
