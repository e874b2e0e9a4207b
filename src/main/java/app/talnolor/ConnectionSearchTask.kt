package app.talnolor

import android.content.Context
import de.talnolor.utils.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The services a search runs on: the app [context] and its connection [source] (the HCI backend). */
class RequestServices(val context: Context, val source: ConnectionDataSource) {
    companion object {
        @JvmStatic
        fun get(context: Context) = RequestServices(context, HciConnectionDataSource(context))
    }
}

/** Told the outcome of a connection search: the connections found so far, or the [error] of the last request. */
class ConnectionLoadListener {
    @JvmField
    var result: ConnectionGroup? = null

    @JvmField
    var error: Exception? = null

    fun isSuccessful() = error == null && result != null
}

/** A search whose results come back through [ResultHandler]s. */
abstract class SearchTask {
    abstract fun onResult(result: Result<ConnectionGroup>, forward: Boolean)

    /** Takes a result: a later page when [forward], else a new search. */
    inner class ResultHandler(private val forward: Boolean) {
        fun handle(result: Result<ConnectionGroup>) = onResult(result, forward)
    }
}

/** A connection search for [request] over the services' data source; [search] waits for its result. */
class ConnectionSearchTask(private val services: RequestServices, private val request: ConnectionRequest) : SearchTask() {
    private var listener: ConnectionLoadListener? = null

    /** The running (or last) search. */
    @JvmField
    var job: Job = Job()

    /** The connections found so far. */
    @JvmField
    var connections: ConnectionGroup? = null

    val source: ConnectionDataSource get() = services.source

    fun setListener(listener: ConnectionLoadListener) {
        this.listener = listener
    }

    /** STORE records the responses of the following requests in the app file [fileName]; LOAD records none. */
    fun setRecording(mode: AbstractLoader.RecordingMode, fileName: String) {
        if (mode == AbstractLoader.RecordingMode.STORE) {
            source.startRecording(mode, services.context.getFileStreamPath(fileName).path)
        }
    }

    fun search() {
        job = BackgroundScope.launch { ResultHandler(false).handle(source.search(request)) }
        runBlocking { job.join() }
    }

    override fun onResult(result: Result<ConnectionGroup>, forward: Boolean) {
        when (result) {
            is Result.Success -> {
                connections = result.data
                listener?.result = result.data
                listener?.error = null
            }
            is Result.Failure -> listener?.error = result.exception
        }
    }
}

/** A page request: the connections to continue after, and the caller's [tag]. */
class PagingRequest(val connections: ConnectionGroup, val tag: Any?)

/** The background job that loads the page after the request's connections and hands it to [handler]. */
class PagingJob(
    private val task: ConnectionSearchTask,
    private val handler: SearchTask.ResultHandler,
    private val request: PagingRequest,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    private val work: suspend () -> Unit = { handler.handle(task.source.scrollForward(request.connections)) }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? = work.startCoroutineUninterceptedOrReturn(continuation)
}

/** The scope of the app's background work. */
object BackgroundScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
}

/** Java entry to kotlinx.coroutines' launch. */
object Coroutines {
    /** Launches [block] in [scope]; [mask] bits 1 and 2 take the default [context] and [start]. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: Int, block: Function2<*, *, *>, mask: Int, marker: Any?): Job {
        @Suppress("UNCHECKED_CAST")
        val body = block as Any as suspend CoroutineScope.() -> Unit
        return scope.launch(if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context, block = body)
    }

    /** Waits for [job] to end. */
    @JvmStatic
    fun join(job: Job) = runBlocking { job.join() }
}

/** Reading of connections by their departure times. */
object ConnectionHelper {
    /** When [connection] departs, in milliseconds since the epoch. */
    fun departureMillis(connection: Connection) = connection.date.fields.millis + connection.departure.departureTime * 60_000L

    /** The index of the first connection that departs at [now] or later; -1 when none does. */
    @JvmStatic
    fun indexOfNextConnection(connections: ConnectionGroup, now: DateTime): Int =
        (0 until connections.connectionCount).firstOrNull { departureMillis(connections[it]) >= now.fields.millis / 60_000 * 60_000 } ?: -1

    /** Minutes from [b] to [a], both minutes. */
    @JvmStatic
    fun timeDifference(a: Int, b: Int) = a - b

    /** The first ride of [connection]; its section count when it has none. */
    @JvmStatic
    fun getFirstJourneyIndex(connection: Connection): Int =
        (0 until connection.sectionCount).firstOrNull { connection.getSection(it) is JourneySection } ?: connection.sectionCount

    /** The last ride of [connection]; its last section when it has none. */
    @JvmStatic
    fun getLastJourneyIndex(connection: Connection): Int =
        (0 until connection.sectionCount).lastOrNull { connection.getSection(it) is JourneySection } ?: (connection.sectionCount - 1)
}
