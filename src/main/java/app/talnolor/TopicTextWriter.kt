package app.talnolor

/**
 * Puts numbers under the tag as unquoted literal elements.
 */
class TopicTextWriter(val owner: ElementTreeEncoder, val topic: String) : PrimitiveEncoder() {
    /**
     * Read once from the owner's format at construction. currentModule always returns this same
     * registry.
     */
    val moduleRegistry: ModuleRegistry = owner.format.module

    /**
     * Every encode method ends here, so each number becomes one literal element under topic,
     * written through owner.
     */
    fun putRawValue(s: String) {
        owner.putElement(
            topic,
            LiteralElement(s, false)
        )
    }

    override fun currentModule(): ModuleRegistry = moduleRegistry

    override fun encodeShort(value: Short) {
        putRawValue(ShortText.toText(value))
    }

    override fun encodeByte(value: Byte) {
        putRawValue(ByteText.toText(value))
    }

    override fun encodeInt(value: Int) {
        putRawValue(IntText.toText(value))
    }

    override fun encodeLong(value: Long) {
        putRawValue(LongText.toText(value))
    }
}
