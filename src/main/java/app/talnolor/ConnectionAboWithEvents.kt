/*
 * Pairs a ConnectionPushAbo with a list of PushEvent values and returns both unchanged through the
 * two ConnectionAboBase overrides.
 */
package app.talnolor

import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.PushEvent

data class ConnectionAboWithEvents(
        val abo: ConnectionPushAbo,
        val events: List<PushEvent>
) : ConnectionAboBase() {

    override fun pushArgs(): ConnectionPushArgs {
        return abo
    }

    override fun pushEvents(): List<PushEvent> {
        return events
    }

}
