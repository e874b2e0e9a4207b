package app.talnolor

/**
 * A growable primitive array (the library's base is internal): [position] elements are filled,
 * [ensureCapacity] makes room and [build] returns the filled part.
 */
abstract class PrimitiveArrayBuilder<Array> {
    abstract val position: Int
    abstract fun ensureCapacity(requestedSize: Int)
    abstract fun build(): Array
}
