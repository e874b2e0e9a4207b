package app.talnolor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

// Stand-ins for play-services-tasks (not served): Task, its listeners and the main-thread executor,
// with the members the app calls.

/** Stand-in for Task: a result that arrives later. */
abstract class TaskResult {
    abstract fun isSuccessful(): Boolean

    abstract fun getResult(): Any?
}

/** Stand-in for OnSuccessListener. */
fun interface TaskSuccessListener {
    fun onSuccess(result: Any?)
}

/** Stand-in for OnFailureListener. */
fun interface TaskFailureListener {
    fun onFailure(e: Exception)
}

/** Stand-in for OnCompleteListener (the first commit names its method closeImage). */
fun interface TaskCompleteListener {
    fun closeImage(task: TaskResult)
}

/** A listener queued on a [ScanTaskImpl]: [action] runs on [executor] once the task is complete. */
open class TaskListenerEntry(val executor: Executor, val action: (TaskResult) -> Unit)

/** A queued success listener: it runs only if the task succeeded. */
class SuccessListenerEntry(executor: Executor, listener: TaskSuccessListener) :
    TaskListenerEntry(executor, { if (it.isSuccessful()) listener.onSuccess(it.getResult()) })

/**
 * Stand-in for the Task implementation: completed once with [setResult] or [setException]; queued
 * listeners run in the order they were added, each on its executor.
 */
class ScanTaskImpl : TaskResult() {
    val listenerQueue = ConcurrentLinkedQueue<TaskListenerEntry>()
    @Volatile private var complete = false
    private var result: Any? = null
    private var exception: Exception? = null

    override fun isSuccessful() = complete && exception == null

    override fun getResult() = result

    fun setResult(value: Any?) {
        result = value
        complete = true
        flushListeners()
    }

    fun setException(e: Exception) {
        exception = e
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

    fun addOnFailureListener(listener: TaskFailureListener) {
        listenerQueue.add(TaskListenerEntry(MainThreadExecutors.MAIN) { if (!it.isSuccessful()) listener.onFailure(exception!!) })
        flushListeners()
    }

    fun addOnCompleteListener(listener: TaskCompleteListener) {
        listenerQueue.add(TaskListenerEntry(MainThreadExecutors.MAIN, listener::closeImage))
        flushListeners()
    }
}

/** Stand-in for TaskExecutors: [MAIN] runs work on the main thread. */
object MainThreadExecutors {
    val MAIN = Executor { Handler(Looper.getMainLooper()).post(it) }
}
