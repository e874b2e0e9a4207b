@file:UseSerializers(JourneyMessageSerializer::class)

package app.talnolor

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** A tariff search result: fare sets with fares and tickets, info boxes, variants and booking data. */
@Serializable
class TariffData(
    val messages: List<IJourneyMessage>,
    val totalPrice: TariffPrice?,
    val externalContent: String?,
    val externalContentActionBar: String?,
    val externalContentConSum: String?,
    val externalContentOverview: String?,
    val externalContentSticky: String?,
    val infoBoxGroups: List<TariffInfoBoxGroupData>,
    val fareSets: List<TariffFareSet>,
    val customConfig: String?,
    val variants: List<TariffVariantData>?,
    val additionalData: String?,
    val bookingData: BookingData?,
)

/** A set of fares, e.g. the single tickets. */
@Serializable
class TariffFareSet(
    val messages: List<IJourneyMessage>,
    val name: String?,
    val description: String?,
    val fares: List<TariffFare>,
    val icon: String?,
    val fareSectionFrom: Int,
    val fareSectionTo: Int,
)

/** A fare of a fare set; [tickets] holds at least one ticket (the fare itself when it lists none). */
@Serializable
class TariffFare(
    val messages: List<IJourneyMessage>,
    val name: String?,
    val description: String?,
    val details: String?,
    val icon: String?,
    val tickets: List<TariffTicket>,
    val price: TariffPrice?,
    val externalContent: String?,
    val infoContent: String?,
    val filter: Map<String, List<String?>?>,
    val isFromPrice: Boolean,
    val fareSectionFrom: Int,
    val fareSectionTo: Int,
)

/** A ticket of a fare; [isReferenced] when a tariff reference names it, its fare or its fare set. */
@Serializable
class TariffTicket(
    val id: String?,
    val name: String?,
    val description: String?,
    val price: TariffPrice?,
    val externalContent: String?,
    val details: String?,
    val text: String?,
    val isReferenced: Boolean,
    val filter: Map<String, List<String?>?>?,
)

/** A price in cents (-1: none), with text before and after it; [upperBound] -1 when it has none. */
@Serializable
class TariffPrice(val amount: Int, val prefix: String?, val suffix: String?, val currency: String?, val upperBound: Int)

/** A captioned group of tariff info boxes. */
@Serializable
class TariffInfoBoxGroupData(val messages: List<IJourneyMessage>, val caption: String?, val infoBoxes: List<TariffInfoBoxData>)

/** A tariff info box and the fare sets it refers to. */
@Serializable
class TariffInfoBoxData(
    val messages: List<IJourneyMessage>,
    val fareSets: List<TariffFareSet>,
    val title: String?,
    val externalContent: String?,
    val subline: String?,
    val description: String?,
    val icon: String?,
    val price: TariffPrice?,
    val fareSectionFrom: Int,
    val fareSectionTo: Int,
)

/** A variant of a tariff search, searched again by its tariff context. */
@Serializable
class TariffVariantData(val text: String?, val trfCtx: String?)

/** A message attached to a tariff element. */
interface IJourneyMessage {
    val text: String
}

/** The booking data of a tariff: the booking object tree, the fare entities its products index and the fare version. */
@Serializable
class BookingData(val group: BookingObjGroupData?, val fareGroup: FareEntityGroup?, val fv: String?)

/** The fare entities (places, zones) of the booking data. */
@Serializable
class FareEntityGroup(val entities: List<TariffFareEntity>)

/** A booking object group: its code, its products and its child groups. */
@Serializable
class BookingObjGroupData(val code: String?, val products: List<BookingProductData>, val children: List<BookingObjGroupData>)

/**
 * A bookable product; the indices point into [FareEntityGroup.entities]. Validity date is [yy]yyMMdd,
 * time dHHmmss.
 */
@Serializable
class BookingProductData(
    val code: String?,
    val name: String?,
    val fromIndex: Int?,
    val destIndex: Int?,
    val extraCommentIndex: Int?,
    val validity: Validity?,
    val label: Label?,
    val indices: Indices?,
    val price: Price?,
    val isMain: Boolean,
) {
    @Serializable
    class Validity(val date: String?, val time: String?)
    @Serializable
    class Label(val text: String?)
    @Serializable
    class Indices(val indices: List<Int>?, val startIndex: Int?, val endIndex: Int?)
    @Serializable
    class Price(val amount: Int?, val currency: String?)
}

/** Writes a tariff message as its text and reads it back as one. */
object JourneyMessageSerializer : KSerializer<IJourneyMessage> {
    override val descriptor = PrimitiveSerialDescriptor("app.talnolor.IJourneyMessage", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: IJourneyMessage) = encoder.encodeString(value.text)

    override fun deserialize(decoder: Decoder): IJourneyMessage = decoder.decodeString().let { object : IJourneyMessage { override val text = it } }
}
