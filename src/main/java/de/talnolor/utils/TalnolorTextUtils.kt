package de.talnolor.utils

/** Text helpers. */
object TalnolorTextUtils {
    @JvmStatic
    fun nullToEmpty(text: CharSequence?): String = text?.toString() ?: ""
}
