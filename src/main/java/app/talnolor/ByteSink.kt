package app.talnolor

/** Receives a response body byte by byte. */
fun interface ByteSink {
    fun write(b: Byte)
}
