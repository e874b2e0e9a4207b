package app.talnolor

/** A call of [dispatcher] with its two arguments, kept until it is run. */
class PendingCallback(val dispatcher: Dispatcher, val argument1: Any?, val argument2: Any?) {
    fun interface Dispatcher {
        fun dispatch(argument1: Any?, argument2: Any?)
    }
}
