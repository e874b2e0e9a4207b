/*
 * Maps the primitive, primitive-array, String and Unit classes to their built-in
 * kotlinx.serialization serializers for lookup by KClass, and adds a locale-independent capitalize
 * for strings.
 */
package app.talnolor

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.*

internal val serializers: Map<KClass<*>, KSerializer<*>> = mapOf(
    String::class to String.serializer(),
    Char::class to Char.serializer(),
    CharArray::class to CharArraySerializer(),
    Double::class to Double.serializer(),
    DoubleArray::class to DoubleArraySerializer(),
    Float::class to Float.serializer(),
    FloatArray::class to FloatArraySerializer(),
    Long::class to Long.serializer(),
    LongArray::class to LongArraySerializer(),
    Int::class to Int.serializer(),
    IntArray::class to IntArraySerializer(),
    Short::class to Short.serializer(),
    ShortArray::class to ShortArraySerializer(),
    Byte::class to Byte.serializer(),
    ByteArray::class to ByteArraySerializer(),
    Boolean::class to Boolean.serializer(),
    BooleanArray::class to BooleanArraySerializer(),
    Unit::class to Unit.serializer()
)


/**
 * Turns a lower-case first character into title case, independent of the default locale.
 */
internal fun String.capitalize(): String = replaceFirstChar {
    // Only a lower-case first character changes: "abc" becomes "Abc", while "Abc" and "1bc" stay
    // as they are.
    if (it.isLowerCase())
        // titlecase returns a String, which can be longer than one character, e.g. 'ß' gives "Ss".
        it.titlecase()
    else
        it.toString()
}
