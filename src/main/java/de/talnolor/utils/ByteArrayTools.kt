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
}
