/*
 * Decodes GeoJSON with kotlinx Json through GeoJson.serializer() and encodes it back. A LineString
 * must reproduce the input text exactly, and an unmapped type such as Polygon throws.
 */
package app.talnolor

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class GeoJsonTest {
    @Test
    fun lineStringRoundTripsAsGeoJson() {
        val text = """{"type":"LineString","coordinates":[[10.05,50.03],[10.1,50.2]]}"""
        val line = Json.decodeFromString(GeoJson.serializer(), text) as LineString
        // Pairs are [longitude, latitude], so 50.03 becomes 50,030,000 millionths of a degree.
        assertEquals(50_030_000, line.coordinates[0].latitudeE6)
        assertEquals(10_050_000, line.coordinates[0].longitudeE6)
        assertEquals(text, Json.encodeToString(GeoJson.serializer(), line))
    }

    @Test
    fun unknownGeometryTypeFails() {
        assertThrows(SerializationException::class.java) {
            Json.decodeFromString(GeoJson.serializer(), """{"type":"Polygon","coordinates":[]}""")
        }
    }
}
