package app.talnolor

import de.talnolor.hci.model.HCIBookingObjGroup
import de.talnolor.hci.model.HCICommon
import de.talnolor.hci.model.HCIExternalContent
import de.talnolor.hci.model.HCIFareSet

/** Maps HCI external content to the text the app shows or hands on. */
object ExternalContentMapper {
    fun map(extCont: HCIExternalContent?, common: HCICommon?): String? = extCont?.text
}

/** Maps the HCI booking object tree to the app's. */
object BookingObjGroupMapper {
    fun map(bog: HCIBookingObjGroup): BookingObjGroupData = BookingObjGroupData(
        bog.code,
        bog.prodL.map { p ->
            BookingProductData(
                p.code, p.name, p.fromX, p.destX, p.extraCommentX,
                BookingProductData.Validity(p.validDate, p.validTime),
                p.label?.let { BookingProductData.Label(it) },
                BookingProductData.Indices(p.idxL, p.startX, p.endX),
                p.price?.let { BookingProductData.Price(it.amount, it.currency) },
                p.isMain
            )
        },
        bog.childL?.map { map(it) }.orEmpty()
    )
}

/** The icon of a fare set, looked up in the response's common data. */
class FareSetValueSupplier(private val fareSet: HCIFareSet, private val common: HCICommon?) : () -> String? {
    override fun invoke(): String? = common?.icoL?.getListItemOrNull(fareSet.icoX)?.res
}

/** The element at [index], or null for a null or out-of-range index. */
fun <T> List<T>.getListItemOrNull(index: Int?): T? = index?.let { getOrNull(it) }
