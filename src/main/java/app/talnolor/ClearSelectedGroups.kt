package app.talnolor

/**
 * Single stateless instance: clears the given scope and always returns Unit.
 */
object ClearSelectedGroups : (GroupSelectionScope) -> Unit {
    override fun invoke(scope: GroupSelectionScope) {
        scope.clear()
    }
}
