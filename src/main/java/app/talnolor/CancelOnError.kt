package app.talnolor

class CancelOnError(val job: CompletableTask) : (Throwable?) -> Unit {
    /**
     * Cancels job on every completion, including a null cause.
     */
    override fun invoke(cause: Throwable?) {
        job.cancel()
    }
}
