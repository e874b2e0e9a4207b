/*
 * Pairs a type-argument variance with its bound and prints it in Kotlin syntax. A null variance
 * means the star projection, so STAR prints as "*"; IN and OUT add an "in " or "out " prefix.
 */
package app.talnolor

import kotlin.reflect.KType
import kotlin.reflect.KVariance

internal data class Projection(@JvmField val variance: KVariance?, @JvmField val bound: KType?) {

    override fun toString(): String {
        return when (variance) {
            null -> "*"
            KVariance.INVARIANT -> bound.toString()
            KVariance.IN -> "in $bound"
            KVariance.OUT -> "out $bound"
        }
    }

    companion object {
        /** The star projection. */
        @JvmField
        val STAR = Projection(null, null)
    }
}
