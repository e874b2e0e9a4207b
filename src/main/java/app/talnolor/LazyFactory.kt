package app.talnolor

object LazyFactory {
    @JvmStatic
    fun <T> lazy(initializer: ZeroArgFunction<T?>): LazyValue<T?> {
        return ResolvedValue(
            initializer,
            null,
            2)
    }

    @JvmStatic
    fun <T> lazyWithMode(mode: LazyMode, initializer: ZeroArgFunction<T?>): LazyValue<T?> =
        when (mode.ordinal) {
            0 -> ResolvedValue(
                initializer,
                null,
                2)
            1 -> SynchronizedValue(initializer)
            2 -> UnsafeValue(initializer)
            else -> throw UnexpectedModeException()
        }
}
