package app.talnolor

import de.talnolor.hci.model.HCIServiceMethod
import de.talnolor.hci.model.HCIServiceRequest_Reconstruction
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Builds HCI reconstructions of a connection from its context (a request's journeyKey); [reconstructionParser] reads them. */
class ReconstructionHandler(
    clientId: String?,
    language: String,
    authConfig: String?,
    clientConfig: String?,
    mapConfig: String?,
    extra: Any?,
) {
    private val builder = RequestBuilder(clientId, language, authConfig, clientConfig, mapConfig, null, extra)

    val reconstructionParser = HciConnectionParser()

    /** The connection of [request]'s journeyKey; with [includeSections] on the request's day and with the passed stops. */
    fun buildReconstruction(request: ConnectionRequest, includeSections: Boolean, @Suppress("UNUSED_PARAMETER") params: ReconstructionParams?) =
        builder.request(HCIServiceMethod.RECONSTRUCTION, HCIServiceRequest_Reconstruction().apply {
            setCtxRecon(request.journeyKey)
            if (includeSections) {
                setOutDate(Instant.ofEpochMilli(request.date.fields.millis).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.BASIC_ISO_DATE).take(8))
                setGetPasslist(true)
            }
        })
}
