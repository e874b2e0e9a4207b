package app.talnolor

/** The connection groups selected in the connection overview. */
class GroupSelectionScope {
    val selectedGroups = LinkedHashSet<ConnectionGroup>()

    fun clear() = selectedGroups.clear()
}
