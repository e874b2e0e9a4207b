package app.talnolor

/** Lower-case hexadecimal digits by value. */
object HexChars {
    @JvmField
    val DIGITS = "0123456789abcdef".toCharArray()
}

/** A named marker object; its name is its text. */
class DecisionMarker(val name: String) {
    override fun toString() = "<$name>"
}
