package app.talnolor

object SubscriberEventFilter : Function1<ExecutionContext.Element, TaskDispatcher?> {
    override fun invoke(it: ExecutionContext.Element): TaskDispatcher? {
        // TaskDispatcher elements pass through unchanged. Every other element maps to null.
        return if (it is TaskDispatcher) it else null
    }
}
