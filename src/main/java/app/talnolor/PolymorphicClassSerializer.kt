/*
 * Delegates all encoding and decoding to the library's PolymorphicSerializer for the base class,
 * but replaces its descriptor with one that also carries annotations given at construction. The
 * descriptor has a "type" string element and a contextual "value" element, and is wrapped in a
 * ContextDescriptor tied to the base class.
 */
package app.talnolor

import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
// The library's base class has an internal constructor: encoding is delegated to its PolymorphicSerializer.
class PolymorphicClassSerializer<T : Any>(
        val baseClass: KClass<T>
) : KSerializer<T> by PolymorphicSerializer(baseClass) {
    /**
     * Read only when the descriptor is first built; later changes do not reach the cached
     * descriptor.
     */
    var classAnnotations: List<Annotation> = listOf()

    constructor(baseClass: KClass<T>, classAnnotations: Array<Annotation>) : this(baseClass) {
        this.classAnnotations = classAnnotations.asList()
    }

    /**
     * PUBLICATION mode lets concurrent first reads compute it more than once, but all callers get
     * the first value published.
     */
    override val descriptor: SerialDescriptor by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val polymorphicDescriptor = buildSerialDescriptor(
            "kotlinx.serialization.Polymorphic",
            PolymorphicKind.OPEN,
        ) {
            element("type", String.serializer().descriptor)
            element(
                "value",
                buildSerialDescriptor("kotlinx.serialization.Polymorphic<${baseClass.simpleName}>", SerialKind.CONTEXTUAL)
            )
            annotations = classAnnotations
        }
        // Wrapping binds the descriptor to the base class so contextual lookups can find it.
        ContextDescriptor(polymorphicDescriptor, baseClass)
    }

    override fun toString(): String =
            "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
