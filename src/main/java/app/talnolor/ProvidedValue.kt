package app.talnolor

/** A value made by a [Factory], as [ProviderLambda] hands it out. */
class ProvidedValue(val value: Any?) {
    /** Makes the values. */
    fun interface Factory {
        fun create(): Any?
    }
}

/** The value [SharedValueLambda] reads on every call. */
object SharedState {
    @Volatile
    @JvmField
    var value: Any? = null
}
