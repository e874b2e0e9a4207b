/*
 * Builds a JsonElement tree out of kotlinx.serialization's tagged encoding. Each primitive, null
 * or enum value becomes a JSON element and is handed to the subclass's putElement under its
 * element name. A nested structure gets a fresh encoder, and that encoder's finished element is
 * put under the current tag. The outermost structure hands its result straight to nodeConsumer.
 * Subclasses decide how put elements are collected and what toJsonElement returns.
 */
package app.talnolor

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.NamedValueEncoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.modules.SerializersModule

/**
 * Base of the JSON tree encoders (the library keeps its own private): every value is put under
 * its tag with [putElement], and [toJsonElement] goes to [nodeConsumer] when the structure ends.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
abstract class ElementTreeEncoder(val format: Json, val nodeConsumer: (JsonElement) -> Unit) :
    NamedValueEncoder(), JsonEncoder {

    /**
     * The Json instance given to the constructor; serializers look up contextual and polymorphic
     * serializers in its serializersModule below.
     */
    override val json: Json get() = format
    override val serializersModule: SerializersModule get() = format.serializersModule

    /**
     * Called once per tagged value, with the key being the element name as composeName leaves it.
     */
    abstract fun putElement(key: String, element: JsonElement)
    /**
     * Read in endEncode, so it must hold every element put up to that point.
     */
    abstract fun toJsonElement(): JsonElement

    /** Tags are the plain element names: nested values go to their own encoder. */
    override fun composeName(parentName: String, childName: String): String = childName

    /**
     * The element is written through its own serializer, like any other value, rather than being
     * put whole under a tag.
     */
    override fun encodeJsonElement(element: JsonElement) {
        encodeSerializableValue(JsonElement.serializer(), element)
    }

    /**
     * Null becomes JsonNull under the tag, so the key stays present in the tree.
     */
    override fun encodeTaggedNull(tag: String) = putElement(tag, JsonNull)
    override fun encodeTaggedInt(tag: String, value: Int) = putElement(tag, JsonPrimitive(value))
    override fun encodeTaggedByte(tag: String, value: Byte) = putElement(tag, JsonPrimitive(value))
    override fun encodeTaggedShort(tag: String, value: Short) = putElement(tag, JsonPrimitive(value))
    override fun encodeTaggedLong(tag: String, value: Long) = putElement(tag, JsonPrimitive(value))
    override fun encodeTaggedFloat(tag: String, value: Float) = putElement(tag, JsonPrimitive(value))
    override fun encodeTaggedDouble(tag: String, value: Double) = putElement(tag, JsonPrimitive(value))
    override fun encodeTaggedBoolean(tag: String, value: Boolean) = putElement(tag, JsonPrimitive(value))
    /**
     * A Char becomes a one-character JSON string: 'x' gives "x".
     */
    override fun encodeTaggedChar(tag: String, value: Char) = putElement(tag, JsonPrimitive(value.toString()))
    override fun encodeTaggedString(tag: String, value: String) = putElement(tag, JsonPrimitive(value))
    /**
     * Enums are written by name: ordinal 1 of an enum with entries A, B gives "B".
     */
    override fun encodeTaggedEnum(tag: String, enumDescriptor: SerialDescriptor, ordinal: Int) =
        putElement(tag, JsonPrimitive(enumDescriptor.getElementName(ordinal)))

    /** Unsigned numbers are written unquoted through [TopicTextWriter]. */
    override fun encodeTaggedInline(tag: String, inlineDescriptor: SerialDescriptor): Encoder =
        if (inlineDescriptor in unsignedDescriptors) TopicTextWriter(this, tag)
        else super.encodeTaggedInline(tag, inlineDescriptor)

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        // With no tag yet, the structure is the root and its result goes out through nodeConsumer;
        // inside another structure it lands under the tag of the element being written.
        val consumer: (JsonElement) -> Unit =
            if (currentTagOrNull == null) nodeConsumer else { node -> putElement(currentTag, node) }
        // Only map descriptors take JsonTreeObjectEncoder; every other kind goes to
        // JsonObjectEncoder.
        return if (descriptor.kind == StructureKind.MAP) JsonTreeObjectEncoder(format, consumer)
        else JsonObjectEncoder(format, consumer)
    }

    /**
     * Closes this encoder's structure by handing the collected element to nodeConsumer.
     */
    override fun endEncode(descriptor: SerialDescriptor) {
        nodeConsumer(toJsonElement())
    }

    private companion object {
        /**
         * Descriptors of the four unsigned types, matched by equality against the inline
         * descriptor in encodeTaggedInline.
         */
        val unsignedDescriptors = setOf(
            UInt.serializer().descriptor, ULong.serializer().descriptor,
            UByte.serializer().descriptor, UShort.serializer().descriptor,
        )
    }
}
