package app.talnolor

import de.talnolor.data.GeoPoint
import de.talnolor.hci.model.HCICoord
import de.talnolor.hci.model.HCIGeoRing
import de.talnolor.hci.model.HCILocation
import de.talnolor.hci.model.HCILocationInput
import de.talnolor.hci.model.HCIRequest
import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest
import de.talnolor.hci.model.HCIServiceRequestFrame
import de.talnolor.hci.model.HCIServiceRequest_LocGeoPos
import de.talnolor.hci.model.HCIServiceRequest_LocMatch

/** Builds the HCI location requests. A null or negative count or radius leaves it to the server. */
object HciLocationRequests {

    /** Places whose names match [text], of HCI location [type]. */
    fun locMatch(text: String, maxResults: Int?, type: String = "ALL"): HCIRequest {
        val req = HCIServiceRequest_LocMatch()
        req.setInput(HCILocationInput().apply {
            setLoc(HCILocation().apply { name = text; this.type = type })
            setMaxLoc(maxResults?.takeIf { it >= 0 })
        })
        return request(HCIServiceMethod.LOC_MATCH, req)
    }

    /** Places within [radius] metres of [point], nearest first. */
    fun locGeoPos(point: GeoPoint, radius: Int?, maxResults: Int?): HCIRequest {
        val req = HCIServiceRequest_LocGeoPos()
        req.setRing(HCIGeoRing().apply {
            setCCrd(HCICoord().apply { x = point.longitudeE6; y = point.latitudeE6 })
            setMaxDist(radius?.takeIf { it > 0 })
        })
        req.setMaxLoc(maxResults?.takeIf { it >= 0 })
        return request(HCIServiceMethod.LOC_GEO_POS, req)
    }

    private fun request(method: HCIServiceMethod, req: HCIServiceRequest) = HCIRequest().apply {
        setSvcReqL(listOf(HCIServiceRequestFrame().apply { setMeth(method); setReq(req) }))
    }
}
