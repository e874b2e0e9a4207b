package app.talnolor

suspend fun SocketSession.close(reason: CloseCause = CloseCause(CloseCause.Code.NORMAL, "")) {
    // The close frame is sent and flushed. Any Throwable is swallowed, so close never throws.
    try {
        send(
            SocketFrame.Close(reason)
        )
        flush()
    } catch (cause: Throwable) {
        // failures while closing are ignored
    }
}
