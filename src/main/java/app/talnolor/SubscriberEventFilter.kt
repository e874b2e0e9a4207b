package app.talnolor

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

object SubscriberEventFilter : Function1<CoroutineContext.Element, CoroutineDispatcher?> {
    override fun invoke(it: CoroutineContext.Element): CoroutineDispatcher? {
        // CoroutineDispatcher elements pass through unchanged. Every other element maps to null.
        return if (it is CoroutineDispatcher) it else null
    }
}
