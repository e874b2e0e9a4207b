package app.talnolor

/** Told the course of a task: its start, then its success with a result or its failure. */
interface CompletionTask {
    fun onStart()

    fun onSuccess(result: Boolean?)

    fun onFailure()
}
