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

    override fun ensureCapacity(i: Int) {
        if (buffer.size < i) {
            // Doubles the buffer, or grows to i when doubling is not enough: 10 with i 11 gives
            // 20, with i 25 gives 25.
            val i1 = 2 * buffer.size
            buffer = buffer.copyOf(if (i >= i1) i else i1)
        }
    }

    override val position: Int
        get() = size

    fun append(c: Long) {
        ensureCapacity(size + 1)
        buffer[size++] = c
    }
}
