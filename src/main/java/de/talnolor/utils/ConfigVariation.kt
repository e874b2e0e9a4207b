package de.talnolor.utils

/** Gives a configured value as it is used. */
object ConfigVariation {
    @JvmStatic
    fun output(value: String?): String? = value
}
