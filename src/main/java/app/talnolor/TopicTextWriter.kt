/*
 * Writes each short, byte, int or long as an unquoted JSON literal under the topic through the
 * owner's putElement, after first reading the value as unsigned.
 */
package app.talnolor

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.modules.SerializersModule

/**
 * Puts numbers under the tag as unquoted literal elements.
 */
@OptIn(ExperimentalSerializationApi::class)
class TopicTextWriter(val owner: ElementTreeEncoder, val topic: String) : AbstractEncoder() {
    fun putRawValue(s: String) {
        owner.putElement(
            topic,
            JsonUnquotedLiteral(s)
        )
    }

    /**
     * Read once from the owner's format at construction.
     */
    override val serializersModule: SerializersModule = owner.format.serializersModule

    /**
     * The bits are read as unsigned, so Short -1 is written as 65535 and Byte -1 as 255; int and
     * long follow the same rule.
     */
    override fun encodeShort(value: Short) {
        putRawValue(value.toUShort().toString())
    }

    override fun encodeByte(value: Byte) {
        putRawValue(value.toUByte().toString())
    }

    override fun encodeInt(value: Int) {
        putRawValue(value.toUInt().toString())
    }

    override fun encodeLong(value: Long) {
        putRawValue(value.toULong().toString())
    }
}
