package app.talnolor

import android.content.Context
import de.talnolor.utils.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Told the outcome of a connection request; each method does nothing unless overridden. */
open class ConnectionCallbackAdapter {
    open fun onResult(list1: Connection, list2: ConnectionGroup) {}

    open fun onError(errorCode: ConnectionError) {}

    open fun onCancel() {}
}

/** Refreshes a connection: gets it again from the server by its reconstruction key. */
interface ConnectionRefresher {
    fun refresh(connection: Connection, date: DateTime?, params: ReconstructionParams?)
}

/**
 * Connection requests to the HCI backend whose outcome goes to a listener (off the main thread).
 * [create]'s second argument is the recording mode, none here.
 */
open class ConnectionServices(private val context: Context) : ConnectionRefresher {
    private var listener: ConnectionCallbackAdapter? = null

    fun setListener(listener: ConnectionCallbackAdapter?) {
        this.listener = listener
    }

    /** The connection of the same key on its own day, with a group of just it. */
    override fun refresh(connection: Connection, date: DateTime?, params: ReconstructionParams?) {
        scope.launch {
            val result = HciConnectionDataSource(context).reconstructFromKey(connection, date ?: connection.date, params)
            val listener = listener ?: return@launch
            when (result) {
                is Result.Success -> listener.onResult(
                    result.data,
                    ConnectionGroup(ConnectionRequest.fromReconstructionKey(result.data.reconstructionKey), listOf(result.data)),
                )
                is Result.Failure -> listener.onError(
                    (result.exception as? ConnectionException)?.error ?: ConnectionError(ConnectionError.ErrorCode.CGI_FAIL, result.exception.message),
                )
            }
        }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmStatic
        fun create(context: Context, @Suppress("UNUSED_PARAMETER") recording: Any?): ConnectionServices = ConnectionServices(context)
    }
}

/** Sizes of home modules. */
object ModuleSizing {
    /** A module's content is half as high as it is wide. */
    @JvmStatic
    fun heightForWidth(@Suppress("UNUSED_PARAMETER") context: Context, width: Int): Int = width / 2
}
