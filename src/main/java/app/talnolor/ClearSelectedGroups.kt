package app.talnolor

/**
 * Single stateless instance: clears the given scope and always returns pt3.a.
 */
object ClearSelectedGroups : op0<GroupSelectionScope, pt3> {
    override fun invoke(scope: GroupSelectionScope): pt3 {
        scope.clear()
        return pt3.a
    }
}
