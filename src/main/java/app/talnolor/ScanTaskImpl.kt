package app.talnolor

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

/** The code's name for play-services-tasks' Task of a scan. */
typealias TaskResult = Task<Any?>

/** A listener queued on a [ScanTaskImpl]: [action] runs on [executor] once the task is complete. */
open class TaskListenerEntry(val executor: Executor, val action: (TaskResult) -> Unit)

/** A queued success listener: it runs only if the task succeeded. */
class SuccessListenerEntry(executor: Executor, listener: OnSuccessListener<Any?>) :
    TaskListenerEntry(executor, { if (it.isSuccessful) listener.onSuccess(it.result) })

/**
 * A scan's task, with the listener queue that the analyzer fills directly (play-services-tasks keeps
 * its Task implementation internal): completed once with [setResult] or [setException]; queued
 * listeners run in the order they were added, each on its executor.
 */
class ScanTaskImpl : Task<Any?>() {
    val listenerQueue = ConcurrentLinkedQueue<TaskListenerEntry>()
    @Volatile private var complete = false
    private var result: Any? = null
    private var failure: Exception? = null

    override fun isComplete() = complete

    override fun isCanceled() = false

    override fun isSuccessful() = complete && failure == null

    override fun getException(): Exception? = failure

    override fun getResult(): Any? {
        failure?.let { throw RuntimeExecutionException(it) }
        return result
    }

    override fun <X : Throwable> getResult(type: Class<X>): Any? {
        failure?.let { if (type.isInstance(it)) throw type.cast(it)!! }
        return getResult()
    }

    fun setResult(value: Any?) {
        result = value
        complete = true
        flushListeners()
    }

    fun setException(e: Exception) {
        failure = e
        complete = true
        flushListeners()
    }

    /** Hands the queued listeners to their executors once the task is complete. */
    @Synchronized
    fun flushListeners() {
        if (!complete) return
        while (true) {
            val entry = listenerQueue.poll() ?: break
            entry.executor.execute { entry.action(this) }
        }
    }

    private fun queue(executor: Executor, action: (TaskResult) -> Unit): ScanTaskImpl {
        listenerQueue.add(TaskListenerEntry(executor, action))
        flushListeners()
        return this
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<in Any?>) = addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener)

    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in Any?>) = addOnSuccessListener(listener)

    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in Any?>) =
        queue(executor) { if (it.isSuccessful) listener.onSuccess(result) }

    override fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(TaskExecutors.MAIN_THREAD, listener)

    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = addOnFailureListener(listener)

    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        queue(executor) { if (!it.isSuccessful) listener.onFailure(failure!!) }

    override fun addOnCompleteListener(listener: OnCompleteListener<Any?>) = queue(TaskExecutors.MAIN_THREAD, listener::onComplete)
}
