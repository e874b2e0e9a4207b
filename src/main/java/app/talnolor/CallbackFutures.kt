package app.talnolor

import androidx.concurrent.futures.CallbackToFutureAdapter

/** The names the code gives to the types of androidx.concurrent.futures.CallbackToFutureAdapter. */
object CallbackFutures {
    typealias Resolver = CallbackToFutureAdapter.Resolver<Any?>
    typealias Completer = CallbackToFutureAdapter.Completer<Any?>
}
