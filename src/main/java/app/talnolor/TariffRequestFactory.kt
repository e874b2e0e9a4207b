package app.talnolor

import de.talnolor.hci.model.HCIRequest

/** Builds the base of an HCI tariff request: protocol version, language, client, auth and extension. */
class TariffRequestFactory(
    private val ver: String,
    private val lang: String,
    private val client: String?,
    private val auth: String?,
    private val ext: String?,
) {
    /** Reads the responses of the requests built here. */
    val parser: HciJson by lazy { HciJson }

    fun createBaseRequest(): HCIRequest = HCIRequest().apply {
        setVer(ver)
        setLang(lang)
        setClient(client)
        setAuth(auth)
        setExt(ext)
    }
}
