/*
 * Collects bytes into a growable buffer seeded with the given data and returns a copy trimmed to
 * size; buffer may hold spare capacity beyond size.
 */
package app.talnolor

class ByteArrayBuilder(bufferWithData: ByteArray) : PrimitiveArrayBuilder<ByteArray>() {
    var buffer: ByteArray = bufferWithData
    var size: Int = bufferWithData.size
    override fun build(): ByteArray {
        return buffer.copyOf(size)
    }

    override fun ensureCapacity(requestedSize: Int) {
        if (buffer.size < requestedSize) {
            // Doubles capacity unless the request is larger: a 10-slot buffer asked for 11 grows
            // to 20, and asked for 25 grows to 25.
            val newSize = if (requestedSize < 2 * buffer.size) {
                2 * buffer.size
            } else {
                requestedSize
            }
            buffer = buffer.copyOf(newSize)
        }
    }

    override val position: Int
        get() = size

    fun append(c: Byte) {
        ensureCapacity(size + 1)
        buffer[size++] = c
    }

    init {
        // Runs after the fields are set, so an empty seed gets 10 slots while size stays 0.
        ensureCapacity(10)
    }
}
