package app.talnolor

/** A [value] with the [label] that the user sees for it. */
data class LabeledValue<L, V>(val label: L, val value: V)
