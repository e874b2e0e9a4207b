package de.talnolor.utils

/** String and byte helpers. */
object ByteArrayTools {
    /** Joins [parts] with [separator]. */
    @JvmStatic
    fun toString(parts: Array<String>, separator: String): String = parts.joinToString(separator)

    /** Splits [s] at every [separator]; empty pieces are kept. */
    @JvmStatic
    fun toArray(s: String, separator: String): Array<String> = s.split(separator).toTypedArray()

    /** One byte per char (its low 8 bits). */
    @JvmStatic
    fun codeStringToByteArray(s: String): ByteArray = ByteArray(s.length) { s[it].code.toByte() }

    /** A time difference in minutes, taken across midnight when that is shorter: 23:58 to 00:03 gives 5, not -1435. */
    @JvmStatic
    fun calculateDelay(minutes: Int): Int = (minutes % 1440 + 1440 + 720) % 1440 - 720
}
