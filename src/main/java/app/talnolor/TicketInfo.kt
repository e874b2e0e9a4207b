package app.talnolor

import de.talnolor.data.TalnolorDataTypes
import java.util.Date

/**
 * A ticket for a ticketing library: its content and document number, and, for a product found in
 * the booking data, its name, places, validity and price.
 */
data class TicketInfo(
    val type: TalnolorDataTypes.TicketingLibraryType,
    val content: String?,
    val docNr: String?,
    val eosService: String?,
    val validityType: Int = 0,
    val typeText: String? = null,
    val from: String? = null,
    val dateModified: Date? = null,
    val stationName: String? = null,
    val comment: String? = null,
    val extraComment: String? = null,
    val vias: List<String> = emptyList(),
    val viaFrom: TariffLocationDataModel? = null,
    val ticketNr: String? = null,
    val viaTo: TariffLocationDataModel? = null,
    val priceEuroCent: Int = 0,
    val priceCurrency: String? = null,
    val isMain: Boolean = false,
)
