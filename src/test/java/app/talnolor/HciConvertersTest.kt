/*
 * normalizeJourneyFilters replaces a request's filter keys with keys built from the filter map. It
 * keeps them unchanged in filterMode 2 when keys are already set.
 */
package app.talnolor

import org.junit.Assert.assertEquals
import org.junit.Test

class HciConvertersTest {
    @Test
    fun journeyFilterKeysAreRebuiltUnlessModeTwoHasThem() {
        val request = ConnectionRequest()
        HciConverters.normalizeJourneyFilters(request, mapOf("PROD" to 5, "WALK" to null))
        // WALK has a null value and yields no key.
        assertEquals(listOf("PROD:INC:5:null:null"), request.filterKeys)

        request.filterMode = 2
        request.filterKeys = mutableListOf("kept")
        HciConverters.normalizeJourneyFilters(request, mapOf("PROD" to 7))
        assertEquals(listOf("kept"), request.filterKeys)
    }
}
