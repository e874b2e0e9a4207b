package app.talnolor

internal class LongArrayBuilder(bufferWithData: LongArray) : PrimitiveArrayBuilder<LongArray>() {
    internal var buffer: LongArray = bufferWithData
    private var size: Int = bufferWithData.size

    /**
     * Even an empty starting array gets room for 10 elements.
     */
    init {
        ensureCapacity(10)
    }

    /**
     * The result holds only the first size elements, never the spare capacity.
     */
    override fun build(): LongArray = buffer.copyOf(size)

    override fun ensureCapacity(requestedSize: Int) {
        if (buffer.size < requestedSize) {
            // Doubles the buffer, or grows to requestedSize when doubling is not enough: 10 with
            // 11 gives 20, with 25 gives 25.
            val doubled = 2 * buffer.size
            buffer = buffer.copyOf(if (requestedSize >= doubled) requestedSize else doubled)
        }
    }

    override val position: Int
        get() = size

    fun append(c: Long) {
        ensureCapacity(size + 1)
        buffer[size++] = c
    }
}
