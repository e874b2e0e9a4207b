package app.talnolor

object LazyFactory {
    @JvmStatic
    fun <T> lazy(initializer: () -> T?): Lazy<T?> {
        return kotlin.lazy(initializer)
    }

    @JvmStatic
    fun <T> lazyWithMode(mode: LazyThreadSafetyMode, initializer: () -> T?): Lazy<T?> =
        when (mode.ordinal) {
            0 -> kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)
            1 -> kotlin.lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
            2 -> kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
            else -> throw NoWhenBranchMatchedException()
        }
}
