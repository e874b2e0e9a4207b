package app.talnolor

object LazyFactory {
    @JvmStatic
    fun <T> lazy(initializer: ZeroArgFunction<T?>): LazyValue<T?> {
        return kotlin.lazy(initializer)
    }

    @JvmStatic
    fun <T> lazyWithMode(mode: LazyThreadSafetyMode, initializer: ZeroArgFunction<T?>): LazyValue<T?> =
        when (mode.ordinal) {
            0 -> kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)
            1 -> kotlin.lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
            2 -> kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
            else -> throw NoWhenBranchMatchedException()
        }
}
