package app.talnolor

import java.util.concurrent.CompletableFuture

/**
 * Stand-in for androidx.concurrent.futures.CallbackToFutureAdapter (concurrent-futures is not
 * served): a resolver is handed the completer of a future.
 */
object CallbackFutures {
    fun interface Resolver {
        fun attachCompleter(completer: Completer?): Any
    }

    class Completer {
        val future = CompletableFuture<Any?>()

        fun set(value: Any?): Boolean = future.complete(value)
    }
}
