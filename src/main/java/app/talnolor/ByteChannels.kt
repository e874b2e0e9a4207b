/*
 * Reads everything still left in a Ktor byte channel into one array.
 */
package app.talnolor

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readBytes

suspend fun ByteReadChannel.toByteArray(): ByteArray {
    return readRemaining(Long.MAX_VALUE, 0).readBytes()
}
