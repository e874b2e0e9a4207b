package app.talnolor

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import de.talnolor.utils.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Searches the connections of a dial [request] over HCI for the screen [owner]. */
class DialRequestProducer(
    private val context: Context,
    private val background: Boolean,
    private val owner: LifecycleOwner,
    private val navigation: NavigationState,
    private val host: BaseScreenFragment,
    private val request: ConnectionRequest,
    private val listener: Any?,
) {
    suspend fun produce(): Result<ConnectionGroup> = HciConnectionDataSource(context).search(request)
}

/** The results of a [DialRequestProducer] as a flow: one result per collection. */
class RequestFlow(producer: DialRequestProducer) : Flow<Result<ConnectionGroup>> by flow({ emit(producer.produce()) })
