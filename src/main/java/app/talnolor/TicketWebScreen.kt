package app.talnolor

import android.content.Context

/** The web tickets: one holder per ticket; a holder can delete its ticket. */
class TicketWebScreen(val hostContext: Context) {
    val tickets = ArrayList<String>()

    inner class TicketViewHolder(val ticket: String) {
        val owner: TicketWebScreen get() = this@TicketWebScreen

        fun delete() {
            tickets.remove(ticket)
        }
    }
}
