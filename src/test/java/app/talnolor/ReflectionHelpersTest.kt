/*
 * Checks small reflection and throwable helpers. Wildcard types compare by their bounds and print
 * Java-style names, and projections print Kotlin variance. A throwable-constructor wrapper gives
 * null when it cannot build a throwable, and a suppressed error is attached to its target.
 */
package app.talnolor

import kotlin.reflect.KVariance
import kotlin.reflect.typeOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: kotlin.random.Random reads android.os.Build when it loads, which needs the Android runtime.
@RunWith(RobolectricTestRunner::class)
class ReflectionHelpersTest {
    @Test
    fun wildcardsCompareByBoundsAndNameThemselves() {
        // An upper bound of Any with no lower bound is equal to the shared unbounded wildcard.
        assertEquals(WildcardTypeImpl(Any::class.java, null), WildcardTypeImpl.UNBOUNDED)
        // Array bounds print with one bracket pair per dimension, not as JVM descriptors.
        assertEquals("? extends java.lang.String[][]", WildcardTypeImpl(Array<Array<String>>::class.java, null).typeName)
        assertEquals("? super java.lang.Integer", WildcardTypeImpl(null, Integer::class.java).typeName)
        assertNotEquals(WildcardTypeImpl(String::class.java, null), WildcardTypeImpl.UNBOUNDED)
        // Equal bounds must also give equal hash codes, so wildcards work as map keys.
        assertEquals(WildcardTypeImpl(String::class.java, null).hashCode(), WildcardTypeImpl(String::class.java, null).hashCode())
    }

    @Test
    fun projectionsPrintTheirVariance() {
        assertEquals("*", Projection.STAR.toString())
        assertEquals("out kotlin.String", Projection(KVariance.OUT, typeOf<String>()).toString())
        assertEquals("kotlin.Int", Projection(KVariance.INVARIANT, typeOf<Int>()).toString())
    }

    @Test
    fun throwableHelpersFailSoftly() {
        val wrap = ThrowableCreator(IllegalStateException::class.java.getConstructor(Throwable::class.java))
        val cause = RuntimeException("x")
        assertEquals(cause, wrap(cause)!!.cause)
        // String's constructor is called with a Throwable here, so it builds nothing; the creator
        // answers null instead of throwing.
        assertNull(ThrowableCreator(String::class.java.getConstructor(String::class.java))(cause))
        ThrowableStrategy().addSuppressedSafely(cause, Error("y"))
        assertEquals("y", cause.suppressed.single().message)
        // Only the range of one draw is checked: a value from 0 to 4.
        assertTrue(ThrowableStrategy().defaultPlatformRandom().nextInt(5) in 0 until 5)
    }
}
