/*
 * Collects the locations of every service frame of an HCI result into one list, converting each
 * through toLocation. Frames whose result is neither kind add nothing.
 */
package app.talnolor

import de.talnolor.data.Location
import de.talnolor.data.Product
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCIResult
import de.talnolor.hci.model.HCIServiceResult_LocGeoPos
import de.talnolor.hci.model.HCIServiceResult_LocMatch

/** Reads the locations of LocMatch and LocGeoPos results, in the order the server gives them. */
class HciLocationParser {

    /** Frames with an error code are skipped when [ignoreErrors], else they throw [HciException]. */
    fun parse(result: HCIResult, ignoreErrors: Boolean): List<Location> {
        // With ignoreErrors, the overall error code is not checked at all.
        if (!ignoreErrors && result.err != null && result.err != OK) throw HciException(result.err, result.err)
        val locations = ArrayList<Location>()
        for (frame in result.svcResL.orEmpty()) {
            if (frame.err != null && frame.err != OK) {
                if (ignoreErrors) continue
                throw HciException(frame.err, frame.errTxt ?: frame.err)
            }
            val found = when (val res = frame.res) {
                is HCIServiceResult_LocMatch -> res.match?.locL
                is HCIServiceResult_LocGeoPos -> res.locL
                else -> null
            }
            found?.mapTo(locations) { toLocation(it) }
        }
        return locations
    }

    private fun toLocation(loc: HCILocation) = Location().apply {
        name = loc.name.orEmpty()
        // Unknown or missing type codes give 0.
        type = when (loc.type) {
            "S" -> 1
            "A" -> 2
            "P" -> 4
            else -> 0
        }
        // A missing coordinate becomes 0.
        x = loc.crd?.x ?: 0
        y = loc.crd?.y ?: 0
        id = loc.extId ?: loc.lid
        // Each set bit of pCls from 0 to 30 becomes one product, e.g. pCls 5 gives Product(1) and
        // Product(4), and a missing pCls gives none.
        products = (0 until 31).filter { (loc.pCls ?: 0) and (1 shl it) != 0 }.map { Product(1 shl it) }
    }

    private companion object {
        const val OK = "OK"
    }
}
