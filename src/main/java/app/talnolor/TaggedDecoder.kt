/*
 * Base decoder that reads every value through a tag. Subclasses supply the tag for each element
 * and a getter per primitive type. Element methods compute the tag from descriptor and index and
 * read it at once. For nested serializable elements, the tag is pushed onto tagStack first. The
 * nested deserializer's plain decode calls, such as decodeInt, then pop that tag. The consumed
 * flag records whether such a pop happened, so the tag is removed exactly once.
 */
package app.talnolor

import java.util.ArrayList
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

abstract class TaggedDecoder<Tag> : Decoder, CompositeDecoder {
    /**
     * Tags are pushed by the two serializable-element methods and popped by popTag.
     */
    val tagStack = ArrayList<Tag>()
    var consumed: Boolean = false

    /**
     * On an empty stack, lastIndex is -1, so removeAt throws IndexOutOfBoundsException.
     */
    fun popTag(): Tag = tagStack.removeAt(tagStack.lastIndex).also { consumed = true }

    fun lastTag(): Tag = tagStack.last()

    abstract override fun decodeNotNullMark(): Boolean

    abstract fun getBoolean(tag: Tag): Boolean
    abstract fun getByte(tag: Tag): Byte
    abstract fun getShort(tag: Tag): Short
    abstract fun getInt(tag: Tag): Int
    abstract fun getLong(tag: Tag): Long
    abstract fun getFloat(tag: Tag): Float
    abstract fun getDouble(tag: Tag): Double
    abstract fun getChar(tag: Tag): Char
    abstract fun getString(tag: Tag): String
    abstract fun getTag(descriptor: SerialDescriptor, index: Int): Tag
    abstract fun getInlineDecoder(tag: Tag, inlineDescriptor: SerialDescriptor): Decoder

    abstract override fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T

    final override fun decodeBoolean(): Boolean = getBoolean(popTag())

    final override fun decodeByte(): Byte = getByte(popTag())
    final override fun decodeShort(): Short = getShort(popTag())

    final override fun decodeInt(): Int = getInt(popTag())

    final override fun decodeLong(): Long = getLong(popTag())

    final override fun decodeFloat(): Float = getFloat(popTag())

    final override fun decodeDouble(): Double = getDouble(popTag())

    final override fun decodeChar(): Char = getChar(popTag())

    final override fun decodeString(): String = getString(popTag())

    final override fun decodeEnum(enumDescriptor: SerialDescriptor): Int
        = getEnumIndex(popTag(), enumDescriptor)

    final override fun decodeInline(inlineDescriptor: SerialDescriptor): Decoder
        = getInlineDecoder(popTag(), inlineDescriptor)

    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean
        = getBoolean(getTag(descriptor, index))

    final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte
        =  getByte(getTag(descriptor, index))

    final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
        getShort(getTag(descriptor, index))

    final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char
        =  getChar(getTag(descriptor, index))

    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        getFloat(getTag(descriptor, index))


    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        getDouble(getTag(descriptor, index))

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        getInt(getTag(descriptor, index))

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        getLong(getTag(descriptor, index))

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String
        = getString(getTag(descriptor, index))

    /**
     * Example: for an Int element, the tag is pushed, decodeInt pops it and sets consumed, so no
     * second pop happens. If the deserializer never pops, the tag is popped here. consumed is
     * reset for the next element.
     */
    final override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T {
        val tag = getTag(descriptor, index)
        tagStack.add(tag)
        val value = decodeSerializableValue(deserializer)
        if (!consumed) {
            popTag()
        }
        consumed = false
        return value
    }

    final override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? {
        val tag = getTag(descriptor, index)
        tagStack.add(tag)
        // On a null mark nothing pops, so the tag is removed by the check below.
        val value = if (decodeNotNullMark()) decodeSerializableValue(deserializer) else null
        if (!consumed) {
            popTag()
        }
        consumed = false
        return value
    }

    /**
     * -1 reports an unknown size. Because decodeSequentially is false, callers must walk elements
     * through decodeElementIndex.
     */
    override fun decodeCollectionSize(descriptor: SerialDescriptor): Int = -1

    override fun decodeSequentially(): Boolean = false

    /**
     * This returns null without popping any tag.
     */
    final override fun decodeNull(): Nothing? = null

    abstract fun getEnumIndex(tag: Tag, enumDescriptor: SerialDescriptor): Int
}
