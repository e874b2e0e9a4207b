package app.talnolor

import androidx.concurrent.futures.CallbackToFutureAdapter

/** Stand-in for a CameraX internal (CameraX is not served): the future of a capture session's start of streaming. */
class StartStreamingFuture {
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
}
