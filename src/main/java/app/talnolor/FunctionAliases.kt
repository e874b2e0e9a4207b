package app.talnolor

/** A function of no arguments (Kotlin's Function0). */
typealias ZeroArgFunction<T> = () -> T

/** A value computed on first use (Kotlin's Lazy). */
typealias LazyValue<T> = Lazy<T>
