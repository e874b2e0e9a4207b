package de.talnolor.utils

/** Helpers for arrays. */
object ByteArrayTools {
    /** Joins [parts] with [separator]. */
    @JvmStatic
    fun toString(parts: Array<String>, separator: String): String = parts.joinToString(separator)
}
