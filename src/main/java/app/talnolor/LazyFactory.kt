/*
 * Exposes kotlin.lazy to Java callers as static methods, with nullable results so a null from the
 * initializer is cached like any value. lazy uses the default synchronized mode, and lazyWithMode
 * passes each mode through unchanged.
 */
package app.talnolor

object LazyFactory {
    @JvmStatic
    fun <T> lazy(initializer: () -> T?): Lazy<T?> {
        return kotlin.lazy(initializer)
    }

    @JvmStatic
    fun <T> lazyWithMode(mode: LazyThreadSafetyMode, initializer: () -> T?): Lazy<T?> =
        when (mode) {
            LazyThreadSafetyMode.SYNCHRONIZED -> kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)
            LazyThreadSafetyMode.PUBLICATION -> kotlin.lazy(LazyThreadSafetyMode.PUBLICATION, initializer)
            LazyThreadSafetyMode.NONE -> kotlin.lazy(LazyThreadSafetyMode.NONE, initializer)
        }
}
