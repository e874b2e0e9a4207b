package app.talnolor

/** An enum whose constants carry a fixed code, read through [getValue] rather than the ordinal. */
interface ValueEnum {
    fun getValue(): Int
}
