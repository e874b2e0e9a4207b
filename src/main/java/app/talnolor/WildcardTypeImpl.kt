/*
 * Implements a reflection wildcard type from one optional upper bound and one optional lower
 * bound. A missing upper bound reads as Object, and equality and hashing compare the bound arrays,
 * so any WildcardType with the same bounds is equal.
 */
package app.talnolor

import java.lang.reflect.Type
import java.lang.reflect.WildcardType

class WildcardTypeImpl(val upperBound: Type?, val lowerBound: Type?) :
    WildcardType {
    override fun getUpperBounds(): Array<Type> {
        return arrayOf(upperBound ?: Any::class.java)
    }

    override fun getLowerBounds(): Array<Type> {
        return if (lowerBound == null) emptyArray() else arrayOf(lowerBound)
    }

    override fun getTypeName(): String {
        return when {
            // A lower bound decides the name first: with both bounds set, only the super form is
            // printed.
            lowerBound != null -> "? super ${TypeNames.nameOf(lowerBound)}"
            upperBound == null || upperBound == Any::class.java -> "?"
            else -> "? extends ${TypeNames.nameOf(upperBound)}"
        }
    }

    override fun hashCode(): Int {
        return upperBounds.contentHashCode() xor lowerBounds.contentHashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is WildcardType &&
                upperBounds.contentEquals(other.upperBounds) &&
                lowerBounds.contentEquals(other.lowerBounds)
    }

    override fun toString(): String {
        return typeName
    }

    companion object {
        val UNBOUNDED = WildcardTypeImpl(null, null)
    }
}
