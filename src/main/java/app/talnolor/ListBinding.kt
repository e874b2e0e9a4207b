package app.talnolor

/** A list screen binding that asks before going back; [onBack] goes back. */
class ListBinding(private val onBack: () -> Unit) {
    var backConfirmed = false

    fun handleBackAction() {
        if (backConfirmed) onBack()
    }
}
