/*
 * Wraps a kotlinx.serialization descriptor together with a Kotlin class, so that a descriptor for
 * a contextual type can be told apart per class. The serial name is changed by appending the class
 * name, and every other descriptor property and element lookup is forwarded to the original
 * unchanged.
 */
package app.talnolor

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlin.reflect.KClass

class ContextDescriptor(val original: SerialDescriptor,
                        val kClass: KClass<*>,
) : SerialDescriptor {
    /**
     * For an original named "Foo" and a class Bar, this gives "Foo<Bar>"; a class without a simple
     * name gives "Foo<null>".
     */
    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"

    /**
     * Two wrappers are equal only when both the wrapped descriptor and the class match; any other
     * descriptor type is never equal.
     */
    override fun equals(other: Any?): Boolean {
        val otherDescriptor = other as? ContextDescriptor ?: return false
        return this.original == otherDescriptor.original &&
                other.kClass == this.kClass
    }

    /**
     * The hash mixes the class with the derived serial name, which already contains the original's
     * name, using the common multiplier 31.
     */
    override fun hashCode(): Int {
        var result = kClass.hashCode()
        result = 31 * result + serialName.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContextDescriptor(kClass: $kClass, original: $original)"
    }

    override fun getElementIndex(name: String): Int = original.getElementIndex(name)

    override val kind: SerialKind get() = original.kind
    override val elementsCount: Int get() = original.elementsCount

    override fun getElementName(index: Int): String = original.getElementName(index)
    override val isNullable: Boolean get() = original.isNullable
    override val annotations: List<Annotation> get() = original.annotations
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override val isInline: Boolean get() = original.isInline
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)
}
