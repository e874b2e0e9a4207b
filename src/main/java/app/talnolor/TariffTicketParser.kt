/*
 * Turns tariff ticket content and optional booking data into a TicketInfo of the EOS library type.
 * buildTicket picks the content to match, which is either the raw text or the PATH field read
 * through queryJson. It then flattens the booking's group hierarchy with expandRecursively and
 * searches it for a group code or product code equal to that content. A product match yields a
 * detailed ticket whose stations, vias, validity time and price are resolved by index into the
 * fare group's entities. A group match or no match yields a ticket with only content, document
 * number and service.
 */
package app.talnolor

import de.talnolor.app.MainConfig
import de.talnolor.data.TalnolorDataTypes
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Date

/**
 * utility class to parse tariff_with_eos tickets
 */
class TariffTicketParser {

    companion object {

        /**
         * Returns all elements in a hierarchy recursively.
         * @param op: function to select the next level of items
         */
        fun expandRecursively(source: Iterable<BookingObjGroupData>,elements: ArrayList<BookingObjGroupData>,op: (BookingObjGroupData) -> Iterable<BookingObjGroupData>): List<BookingObjGroupData> {
            // Adds op's items for each source item to the caller's list, so with the call in
            // buildTicket the list starts as the root followed by its direct children.
            for (sourceCur in source) {
                elements.addAll(op(sourceCur))
            }
            val isLastIteration = elements.filter { !it.children.isNullOrEmpty() }
            // The next level is the children of every collected element that has any, read
            // directly rather than through op; when there are none, null stops the recursion.
            var nextLevel: Collection<BookingObjGroupData>? = isLastIteration.flatMap { it.children }.let { if (it.isNotEmpty()) it else null }
            if (nextLevel != null) {
                // Recurses with a fresh list, so each deeper level's results are appended after
                // the current level's.
                nextLevel = expandRecursively(nextLevel,ArrayList(),op).toList()
            }
            // Example: root G with children A and B, and A with child C. The first pass collects
            // G, A, B, and the next level is A, B, C, whose expansion gives only C, so the result
            // is G, A, B, C.
            return elements + (nextLevel ?: arrayListOf())
        }

        /**
         * parse json string and query data from [TripResultParser] (if possible)
         */
        fun queryJson(json: String,key: String): String? {
            return try {
                // getValue throws when the key is missing and jsonPrimitive throws when the value
                // is not a primitive; like malformed JSON or a non-object root, these end in null.
                Json.parseToJsonElement(json).jsonObject.getValue(key).jsonPrimitive.content
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Builds the ticket for the given content; data and docNr may be null, and kindOverride
         * decides how the content and service are read and how isMain is set.
         */
        fun buildTicket(data: BookingData?,tariffContent: String,docNr: String?,kindOverride: TariffKind?): TicketInfo {

            // Only the RELATION and PROD kinds match against the PATH field; the SERIAL kind
            // counts as an EOS ticket but matches the whole content.
            val useMainProduct = kindOverride == TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_RELATION || kindOverride == TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_PROD
            val isEOSTicket = kindOverride == TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_SERIAL || kindOverride == TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_RELATION ||
                kindOverride == TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_PROD

            // EOS kinds take the service from the SVC field, which may be null; other kinds use
            // the configured property, defaulting to "talnolor".
            val eosService = if (isEOSTicket) queryJson(tariffContent,"SVC") else MainConfig.instance.properties.getString("EOS\u005fSERVICE","talnolor")

            // If PATH is missing the content becomes null, which skips matching and leads to the
            // minimal ticket with null content.
            val econtent: String? = if (useMainProduct) queryJson(tariffContent,"PATH") else tariffContent

            if (econtent != null && data != null) {

                data.group?.let { group ->
                    for (entity in expandRecursively(listOf(group),arrayListOf(group)) { it.children }) {
                        val code = entity.code
                        if (code != null) {
                            // An entity whose code is not a prefix of the content is passed over
                            // along with its products; entities without a code are always searched
                            // for products.
                            if (!econtent.startsWith(code)) {
                                continue
                            }
                            if (code == econtent) {
                                // exact match of the group code: treat it like a simple single ticket
                                return TicketInfo(
                                    type = TalnolorDataTypes.TicketingLibraryType.EOS,
                                    content = econtent, // use modified content here
                                    docNr = docNr,
                                    eosService = eosService
                                )
                            }
                        }
                        // The first product whose code equals the content produces the detailed
                        // ticket and ends the search.
                        entity.products.find { it.code == econtent }?.let { product ->

                            val from = product.fromIndex?.toInt()?.takeIf { it >= 0 }?.let {
                                // The origin is looked up only for a non-negative index, as the
                                // first id of that fare-group entity.
                                data.fareGroup?.entities?.get(it)?.id?.firstOrNull()
                            }

                            // validity date is encoded as [yy]yyMMdd, validity time as dHHmmss (seconds are dropped)
                            val calendarTravelDate = DateTime()
                            calendarTravelDate.fields.millis = 0L
                            val validityDate = product.validity?.date
                            if (validityDate != null) {
                                val dateNumber = validityDate.toInt()
                                // Numbers below 10000 leave the date unchanged. For example,
                                // 250314 gives day 14, month 3 (set as index 2) and year 25,
                                // widened to 2025; a four-digit year, as in 20250314, is kept.
                                if (dateNumber >= 10000) {
                                    val day = dateNumber % 100
                                    val month = dateNumber % 10000 / 100
                                    val year = dateNumber / 10000
                                    val fullYear = if (year < 100) year + 2000 else year
                                    calendarTravelDate.set(5, day)
                                    calendarTravelDate.set(2, month - 1)
                                    calendarTravelDate.set(1, fullYear)
                                }
                            }
                            val encodedDate = calendarTravelDate.toDayNumber()
                            val validityTime = product.validity?.time
                            val encodedTime = if (validityTime == null) {
                                -1
                            } else {
                                val timeNumber = validityTime.toInt()
                                // Each leading day digit adds 2400 to an HHmm value: 1083000 gives
                                // 1*2400 + 8*100 + 30 = 3230. A missing time is passed on as -1.
                                timeNumber / 1000000 * 2400 + timeNumber % 1000000 / 10000 * 100 + timeNumber % 10000 / 100
                            }
                            val stationDatetime = DateTime(encodedDate,encodedTime).fields.millis
                            val dateModified = Date(stationDatetime)
                            // Destination and extra comment use getOrNull, so an out-of-range
                            // index gives null instead of failing.
                            val to = product.destIndex?.let {
                                data.fareGroup?.entities?.getOrNull(it.toInt())?.id?.firstOrNull()
                            }
                            val comment = product.label?.text
                            val starts = product.extraCommentIndex?.let {
                                data.fareGroup?.entities?.getOrNull(it.toInt())?.id?.firstOrNull()
                            }

                            val vias = arrayListOf<String>()
                            product.indices?.indices?.takeIf { it.isNotEmpty() }?.forEach {
                                // return@forEach skips an index whose entity or id is missing, so
                                // vias holds only resolved ids in index order.
                                vias.add(data.fareGroup?.entities?.get(it)?.id?.firstOrNull() ?: return@forEach)
                            }

                            // viaFrom is built from endIndex and viaTo from startIndex, each
                            // wrapping the whole fare-group entity.
                            val viaFrom = product.indices?.endIndex?.let {
                                data.fareGroup?.entities?.getOrNull(it.toInt())?.let { tariffEntity ->
                                    TariffLocationDataModel(tariffEntity)
                                }
                            }
                            val viaTo = product.indices?.startIndex?.let {
                                data.fareGroup?.entities?.getOrNull(it.toInt())?.let { tariffEntity ->
                                    TariffLocationDataModel(tariffEntity)
                                }
                            }
                            // The price defaults to 0 when price or amount is absent, while the
                            // currency stays null.
                            val priceEuroCent = product.price?.amount ?: 0
                            val priceCurrency = product.price?.currency

                            // For EOS kinds isMain is true only for the PROD kind; other kinds
                            // take the product's own flag.
                            return TicketInfo(
                                type = TalnolorDataTypes.TicketingLibraryType.EOS,
                                validityType = 1,
                                typeText = product.name,
                                from = from,
                                dateModified = dateModified,
                                stationName = to,
                                comment = comment,
                                extraComment = starts,
                                vias = vias,
                                viaFrom = viaFrom,
                                ticketNr = null,
                                viaTo = viaTo,
                                priceEuroCent = priceEuroCent,
                                priceCurrency = priceCurrency,
                                isMain = if (isEOSTicket) kindOverride == TariffKind.TARIFF_WITH_EOS_MOBILE_SHOP_PROD else product.isMain,
                                content = econtent, // use modified content here
                                docNr = docNr,
                                eosService = eosService
                            )
                        }
                    }
                }
            }

            // Reached when there is no data, no group, null content or no matching code; the
            // content may be null here.
            return TicketInfo(
                type = TalnolorDataTypes.TicketingLibraryType.EOS,
                content = econtent, // use modified content here
                docNr = docNr,
                eosService = eosService
            )
        }
    }
}
