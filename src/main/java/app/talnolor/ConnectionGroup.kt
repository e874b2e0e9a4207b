package app.talnolor

import de.talnolor.data.TalnolorDataTypes
import de.talnolor.hci.model.HCIResult

/** The connections found for [request], in departure order. */
open class ConnectionGroup(val request: ConnectionRequest, connections: List<Connection>) {
    protected val connections = ArrayList(connections)

    val connectionCount: Int get() = connections.size

    operator fun get(index: Int): Connection = connections[index]

    /** The date and time the connections were searched for. */
    val departureDate: DateTime get() = request.date

    /** The realtime state of the first connection that has realtime data, or null when none has. */
    fun realtimeInfo(): TalnolorDataTypes.ProblemState? =
        connections.map { it.getProblemState() }.firstOrNull { it != TalnolorDataTypes.ProblemState.NOINFO }

    fun findConnectionIndex(connection: Connection): Int = connections.indexOf(connection)

    fun containsConnection(index: Int): Boolean = index in connections.indices
}

/** A search result that can be scrolled to later ([forwardToken]) or earlier ([backwardToken]) connections. */
class ScrollableConnection(
    request: ConnectionRequest,
    connections: List<Connection>,
    var forwardToken: String?,
    var backwardToken: String?,
) : ConnectionGroup(request, connections) {
    val canScrollForward: Boolean get() = forwardToken != null
    val canScrollBackward: Boolean get() = backwardToken != null

    constructor(other: ScrollableConnection) : this(other.request, other.connections, other.forwardToken, other.backwardToken)

    /** Adds the connections of a scroll [result]: after the others when [forward], before them when [backward]. */
    fun update(result: HCIResult, forward: Boolean, backward: Boolean) {
        val more = HciConnectionParser().parse(result, request) as ScrollableConnection
        if (forward) {
            connections.addAll(more.connections)
            forwardToken = more.forwardToken
        }
        if (backward) {
            connections.addAll(0, more.connections)
            backwardToken = more.backwardToken
        }
    }
}
