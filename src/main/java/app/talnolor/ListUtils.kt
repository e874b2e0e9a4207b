package app.talnolor

/** Helpers for lists. */
object ListUtils {
    /** The first element of [list], null for an empty list. */
    fun <T> firstOrNull(list: List<T>): T? = list.firstOrNull()
}
