/*
 * Builds a new throwable by passing the given cause to a reflected constructor, and any failure
 * yields null.
 */
package app.talnolor

import java.lang.reflect.Constructor

class ThrowableCreator(val constructor: Constructor<*>) : (Throwable) -> Throwable? {
    override fun invoke(throwable: Throwable): Throwable? {
        return runCatching {
            constructor.newInstance(throwable) as Throwable
        }.getOrNull()
    }
}
