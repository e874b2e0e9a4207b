/*
 * Sends a close frame, NORMAL with an empty message by default, then flushes; any exception from
 * either call is swallowed.
 */
package app.talnolor

import io.ktor.http.cio.websocket.CloseReason
import io.ktor.http.cio.websocket.Frame
import io.ktor.http.cio.websocket.WebSocketSession

suspend fun WebSocketSession.close(reason: CloseReason = CloseReason(CloseReason.Codes.NORMAL, "")) {
    try {
        send(
            Frame.Close(reason)
        )
        flush()
    } catch (cause: Throwable) {
        // failures while closing are ignored
    }
}
