package app.talnolor

import java.io.Closeable
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlinx.coroutines.CoroutineDispatcher

abstract class KeyedCloseable : CoroutineDispatcher(), Closeable {

    /** Finds a KeyedCloseable in a context under the dispatcher key. */
    @OptIn(ExperimentalStdlibApi::class)
    companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, KeyedCloseable>(
        CoroutineDispatcher,
        { it as? KeyedCloseable }
    )

}
