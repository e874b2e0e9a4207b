package app.talnolor

import kotlin.reflect.KClass

class PolymorphicClassSerializer<T : Any>(
        val baseClass: KClass<T>
) : l0<T>() {
    var classAnnotations: List<Annotation> = listOf()

    /**
     * Keeps the given annotations in addition to the base class.
     */
    constructor(baseClass: KClass<T>, classAnnotations: Array<Annotation>) : this(baseClass) {
        this.classAnnotations = classAnnotations.asList()
    }

    override fun c(): KClass<T> = baseClass

    /**
     * Built on first access. Under contention it may be computed more than once, but every thread
     * sees the first value stored.
     */
    override val descriptor: u03 by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val polymorphicDescriptor = he1.c(
            "kotlinx.serialization.Polymorphic",
            qi2.a.a,
            arrayOf(),
            ri2(this@PolymorphicClassSerializer)
        )
        az(polymorphicDescriptor, baseClass)
    }

    override fun toString(): String =
            "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
