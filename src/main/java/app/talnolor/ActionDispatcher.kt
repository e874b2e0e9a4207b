package app.talnolor

/** Answers of confirmation dialogs; [kind] picks the case. */
class ActionDispatcher(val target: Any, val kind: Int) : ConfirmationDialog.Listener {
    override fun onRefreshRequested(confirmed: Boolean, which: Int) {
        when (kind) {
            // 16: the confirmed removal of a ticket.
            16 -> if (confirmed) (target as TicketWebScreen.TicketViewHolder).delete()
        }
    }
}
