package app.talnolor

import java.lang.reflect.Constructor

class ThrowableCreator(val constructor: Constructor<*>) : (Throwable) -> Throwable? {
    /**
     * Returns null instead of throwing when construction or the cast fails.
     */
    override fun invoke(throwable: Throwable): Throwable? {
        val result = Result.runCatching {
            constructor.newInstance(throwable) as Throwable
        }
        return result.getOrNull()
    }
}
