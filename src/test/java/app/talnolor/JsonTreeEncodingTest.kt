/*
 * Checks an encoder that builds a JsonElement tree from serializable values instead of a string,
 * along with two growable primitive array builders and the descriptor of a polymorphic class
 * serializer. Each encoding test goes through the tree helper. That helper runs JsonObjectEncoder
 * with a callback that captures the finished element. The test then inspects that element directly
 * or round-trips it through its string form.
 */
package app.talnolor

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class JsonTreeEncodingTest {
    @Serializable
    data class Stop(val name: String, val platforms: Map<String, UInt>, val note: String?)

    /**
     * The encoder does not return the tree; it hands the finished element to the callback. If the
     * callback is never called, the final non-null assertion fails the test.
     */
    private fun <T> tree(json: Json, serializer: SerializationStrategy<T>, value: T): JsonElement {
        var result: JsonElement? = null
        JsonObjectEncoder(json) { result = it }.encodeSerializableValue(serializer, value)
        return result!!
    }

    @Test
    fun encodesObjectAndMapIntoTree() {
        // 4294967295u is the largest UInt, above Int's range. The test expects it as an unquoted
        // literal so its digits survive unchanged rather than being read back as a signed number.
        val tree = tree(Json, Stop.serializer(), Stop("Hbf", mapOf("1" to 4u, "2" to 4294967295u), null))
        val platforms = tree.jsonObject["platforms"]!!.jsonObject
        assertEquals(JsonPrimitive("Hbf"), tree.jsonObject["name"])
        assertEquals(JsonUnquotedLiteral("4294967295"), platforms["2"])
        assertEquals(JsonNull, tree.jsonObject["note"])
        // Round trip: the tree printed as text and decoded again with JsonObjectSerializer must
        // equal the tree itself.
        assertEquals(tree, Json.decodeFromString(JsonObjectSerializer, tree.toString()))
    }

    @Test
    fun nullsAreLeftOutWithoutExplicitNulls() {
        // With explicitNulls off, a null property is expected to be missing from the object
        // altogether, not present as JsonNull as in the first test.
        val tree = tree(Json { explicitNulls = false }, Stop.serializer(), Stop("A", emptyMap(), null))
        assertFalse("note" in tree.jsonObject)
    }

    @Test
    fun structuredMapKeyIsRejected() {
        // A map whose keys are whole objects has no single primitive key to become a JSON field
        // name, so encoding must throw.
        val serializer = MapSerializer(Stop.serializer(), Int.serializer())
        assertThrows(SerializationException::class.java) { tree(Json, serializer, mapOf(Stop("A", emptyMap(), null) to 1)) }
    }

    @Test
    fun arrayBuildersGrowAsTheyAppend() {
        // The long builder starts with one element and receives eleven more (2 through 12), giving
        // the twelve values 1..12. The byte builder starts empty, so both must grow beyond their
        // starting arrays.
        val longs = LongArrayBuilder(longArrayOf(1))
        val bytes = ByteArrayBuilder(byteArrayOf())
        for (i in 2L..12L) longs.append(i)
        for (i in 0 until 3) bytes.append(i.toByte())
        assertArrayEquals(LongArray(12) { it + 1L }, longs.build())
        assertArrayEquals(byteArrayOf(0, 1, 2), bytes.build())
    }

    @Test
    fun polymorphicDescriptorNamesItsBaseClass() {
        val descriptor = PolymorphicClassSerializer(Stop::class).descriptor
        // The serial name wraps the simple name of the base class, and the descriptor has exactly
        // two elements, type and value, in that order.
        assertEquals("kotlinx.serialization.Polymorphic<Stop>", descriptor.serialName)
        assertEquals(PolymorphicKind.OPEN, descriptor.kind)
        assertEquals(listOf("type", "value"), List(descriptor.elementsCount) { descriptor.getElementName(it) })
    }
}
