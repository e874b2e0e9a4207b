/*
 * Exposes SharedState.value as a zero-argument function that returns its current value.
 */
package app.talnolor

import kotlin.jvm.internal.Lambda

object SharedValueLambda : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return SharedState.value
    }

}
