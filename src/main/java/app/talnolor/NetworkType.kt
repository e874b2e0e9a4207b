package app.talnolor

/** The network a piece of work needs (WorkManager is not among the app's libraries). */
enum class NetworkType {
    NOT_REQUIRED,
}

/** The content URIs whose changes start a piece of work; equal when they hold the same URIs. */
class ContentUriTriggers {
    private val triggers = LinkedHashSet<Pair<android.net.Uri, Boolean>>()

    /** Adds [uri]; with [triggerForDescendants] changes below it count too. */
    fun add(uri: android.net.Uri, triggerForDescendants: Boolean) {
        triggers.add(uri to triggerForDescendants)
    }

    fun size(): Int = triggers.size

    override fun equals(other: Any?) = other is ContentUriTriggers && other.triggers == triggers
    override fun hashCode() = triggers.hashCode()
}
