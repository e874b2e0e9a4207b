/*
 * Gives the platform helpers for attaching suppressed exceptions and supplying a default Random.
 * Throwable.addSuppressed is looked up once by reflection, when the holder class is first used. If
 * the method is missing, addSuppressedSafely does nothing.
 */
package app.talnolor

import java.lang.reflect.Method
import kotlin.random.Random

open class ThrowableStrategy {
    /**
     * When the holder found no addSuppressed method, the exception is not attached and no error is
     * raised.
     */
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        val method = SuppressedMethodHolder.addSuppressedMethod
        if (method != null) {
            method.invoke(cause, exception)
        }
    }

    open fun defaultPlatformRandom(): Random {
        return ThreadLocalRandomSource()
    }

    class SuppressedMethodHolder private constructor() {
        companion object {
            @JvmField
            val addSuppressedMethod: Method?

            private val getSuppressedMethod: Method?

            init {
                val methods = Throwable::class.java.methods
                // Matches only an addSuppressed overload whose single parameter is exactly
                // Throwable.
                addSuppressedMethod = methods.firstOrNull { method ->
                    method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
                }
                getSuppressedMethod = methods.firstOrNull { method -> method.name == "getSuppressed" }
            }
        }
    }
}
