package de.talnolor.utils

import java.io.Closeable

/** Stream helpers. */
object StreamUtils {
    /** Closes [stream] if there is one, ignoring failures. */
    @JvmStatic
    fun closeStream(stream: Closeable?) {
        try {
            stream?.close()
        } catch (ignored: Exception) {
        }
    }
}
