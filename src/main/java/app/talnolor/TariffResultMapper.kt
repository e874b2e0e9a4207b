/*
 * Turns an HCI tariff result into the app's TariffData tree. Nested mapIndexed passes walk the
 * fare sets, then their fares, then each fare's tickets, carrying the indices down so that tariff
 * references can mark entries. Messages, info boxes and icons are resolved against the shared
 * HCICommon and are skipped when it is null. Info boxes are built after the fare sets because they
 * point back into that finished list by index. Prices go through tariffPrice, external content
 * goes through ExternalContentMapper, and the Base64 additional data and the booking data are
 * converted last.
 */
package app.talnolor

import android.util.Base64
import androidx.arch.core.util.Function
import de.talnolor.hci.model.HCICommon
import de.talnolor.hci.model.HCIIcon
import de.talnolor.hci.model.HCITariffPrice
import de.talnolor.hci.model.HCITariffRef
import de.talnolor.hci.model.HCITariffRefType
import de.talnolor.hci.model.HCITariffResult
import java.util.HashMap

/**
 * Maps an HCI tariff result into TariffData. As a Function, apply only casts its input.
 */
object TariffResultMapper : Function<Any?, Any?>
{
    /**
     * Builds the result top-down. When tariffRefs is null, every reference flag comes out false.
     * customConfig is passed through unchanged.
     */
    @JvmStatic
    fun buildTariffResult(
        tariffResult: HCITariffResult,
        tariffRefs: List<HCITariffRef>?,
        customConfig: String?,
        common: HCICommon?
    ): TariffData
    {
        // messages
        val list = ArrayList<IJourneyMessage>()

        // Without common, no message can be resolved, so every message list in this method stays
        // empty when common is null.
        if (common != null)
        {
            HciUtils.addMessagesDefault(list, tariffResult.msgL, common, false, offset = 0)
        }

        // hcitariffresult.fareset
        val fareSets: List<TariffFareSet> = tariffResult.fareSetL.mapIndexed { fareSetX, fareSet ->
            val fareSetRef = tariffRefs?.any {
                // A fare set counts as referenced when any ref of type FS carries its index.
                // Example: refs [FS with fareSetX 1] mark set 1 and, through fareRef and ticketRef
                // below, every fare and ticket inside it.
                ref -> ref.type == HCITariffRefType.FS && ref.fareSetX == fareSetX
            } ?: false
            // The refs are narrowed to this set's index, so the F and T checks below only match
            // refs that belong to this set. The result is null when tariffRefs is null.
            val tariffRefsOfSet = tariffRefs?.filter { ref -> ref.fareSetX == fareSetX }

            // messages
            val msgs = ArrayList<IJourneyMessage>()
            if (common != null)
            {
                HciUtils.addMessagesDefault(msgs, fareSet.msgL, common, false, offset = 0)
            }

            // hcitariffresult.fareset.fare
            val fares: List<TariffFare> = fareSet.fareL.mapIndexed { fareX, fare ->
                var fareRef = fareSetRef || (tariffRefsOfSet?.any {
                    // A fare is referenced if its set is, or if a ref of type F in this set has
                    // its fareX.
                    ref -> ref.type == HCITariffRefType.F && ref.fareX == fareX
                } ?: false)

                // messages
                val msgs = ArrayList<IJourneyMessage>()
                if (common != null)
                {
                    HciUtils.addMessagesDefault(msgs, fare.msgL, common, false, offset = 0)
                }

                // filter
                val filter = HashMap<String, List<String?>?>()
                // Filter keys are filled only when filterProps exist. Each value is that property
                // list as strings, or null when the list itself is absent.
                if (fare.filterProps != null)
                {
                    filter["REDUCTION"] = fare.filterProps?.cardL?.map { el -> el.toString() }
                    filter["TRAVELLER"] = fare.filterProps?.typePersL?.map { el -> el.toString() }
                    filter["USAGE"] = fare.filterProps?.usageL?.map { el -> el.toString() }
                    filter["COMFORT"] = fare.filterProps?.classL?.map { el -> el.toString() }
                }

                // hcitariffresult.fareset.fare.tariffTicket
                val tickets: List<TariffTicket> = fare.ticketL.mapIndexed { ticketX, ticket ->
                    val ticketRef = fareRef || (tariffRefsOfSet?.any {
                        // Tickets inherit fareRef, so a reference on a set or on a fare marks all
                        // of its tickets.
                        ref -> ref.type == HCITariffRefType.T && ref.ticketX == ticketX
                    } ?: false)

                    // Tickets from the ticket list get null for the extra text and filter fields,
                    // which only the fallback ticket below fills.
                    TariffTicket(
                        null,
                        ticket.name,
                        ticket.desc,
                        tariffPrice(ticket.price),
                        ExternalContentMapper.map(ticket.extCont, common),
                        ticket.dtl,
                        null,
                        ticketRef,
                        null
                    )
                }

                // if no tickets, create ticket from this fare
                val vtickets = if (tickets.isEmpty())
                {
                    // A fare with no tickets still yields one ticket built from the fare itself,
                    // so vtickets is never empty. That ticket reuses the fare's reference flag and
                    // its filter.
                    arrayListOf(TariffTicket(
                        null,
                        fare.name,
                        fare.desc,
                        tariffPrice(fare.price),
                        ExternalContentMapper.map(fare.extCont, common),
                        fare.dtl,
                        fare.extCont?.text,
                        fareRef,
                        filter
                    ))
                } else
                {
                    tickets
                }

                // this
                TariffFare(
                    msgs,
                    fare.name,
                    fare.desc,
                    fare.dtl,
                    common?.icoL?.getListItemOrNull(fare.icoX)?.res,
                    vtickets,
                    tariffPrice(fare.price),
                    ExternalContentMapper.map(fare.extCont, common),
                    ExternalContentMapper.map(fare.infoExt, common),
                    filter,
                    fare.isFromPrice,
                    fare.fSecRefX?.toInt() ?: -1,
                    fare.tSecRefX?.toInt() ?: -1
                )
            }

            // this
            TariffFareSet(
                msgs,
                fareSet.name,
                fareSet.desc,
                fares,
                LazyFactory.lazy(FareSetValueSupplier(fareSet, common)).value,
                fareSet.fSecRefX?.toInt() ?: -1,
                fareSet.tSecRefX?.toInt() ?: -1
            )
        }

        // hcitariffresult.tariffinfoboxgroup
        val tariffInfoBoxes = ArrayList<TariffInfoBoxGroupData>()
        if (common != null)
        {
            // No info boxes are built without common, and a null tariffInfoBoxGroupL also leaves
            // the list empty.
            tariffResult.tariffInfoBoxGroupL?.forEach { infoboxgroup ->
                val msgs = ArrayList<IJourneyMessage>()
                HciUtils.addMessagesDefault(msgs, infoboxgroup.msgL, common!!, false, offset = 0)

                // hcitariffresult.tariffinfoboxgroup.tariffinfobox
                val tariffinfoboxes = ArrayList<TariffInfoBoxData>()
                infoboxgroup.tariffInfoBoxL.forEach { infobox ->
                    val infoboxmsgs = ArrayList<IJourneyMessage>()
                    HciUtils.addMessagesDefault(infoboxmsgs, infobox.msgL, common!!, false, offset = 0)

                    var icon: HCIIcon? = infobox.icoX?.let { idx -> common!!.icoL.getOrNull(idx) }

                    tariffinfoboxes.add(TariffInfoBoxData(
                        infoboxmsgs,
                        infobox.fareSetRefL.map { idx -> fareSets[idx] },
                        infobox.title,
                        ExternalContentMapper.map(infobox.extCont, common!!),
                        infobox.subline,
                        infobox.description,
                        icon?.res,
                        tariffPrice(infobox.price),
                        infobox.fSecRefX?.toInt() ?: -1,
                        infobox.tSecRefX?.toInt() ?: -1
                    ))
                }

                tariffInfoBoxes.add(TariffInfoBoxGroupData(
                    msgs,
                    infoboxgroup.caption,
                    tariffinfoboxes
                ))
            }
        }

        // additional data is Base64 encoded; kept as is when it cannot be decoded
        val decodedAdditionalData = tariffResult.addData?.let {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // turns that into keeping the raw string.
            try {
                // For example, "SGk=" decodes to the bytes of "Hi".
                val encodedBytes = Base64.decode(it, Base64.DEFAULT)
                String(encodedBytes, Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                it
            }
        }

        // Booking data is built only when bkgData exists, and its bog and common parts are mapped
        // only when present. Inside the common lambda, the name common refers to bkgData's block,
        // not to the HCICommon parameter.
        return TariffData(
            list,
            tariffPrice(tariffResult.totalPrice),
            ExternalContentMapper.map(tariffResult.extCont, common),
            ExternalContentMapper.map(tariffResult.extContActionBar, common),
            ExternalContentMapper.map(tariffResult.extContConSum, common),
            ExternalContentMapper.map(tariffResult.extContOverview, common),
            ExternalContentMapper.map(tariffResult.extContSticky, common),
            tariffInfoBoxes,
            fareSets,
            customConfig,
            tariffResult.variantL?.map { v -> TariffVariantData(v?.text, v?.trfCtx) },
            decodedAdditionalData,
            if (tariffResult.bkgData == null) null else BookingData(
                tariffResult.bkgData!!.bog?.let { bog -> BookingObjGroupMapper.map(bog) },
                tariffResult.bkgData!!.common?.let { common -> FareEntityGroup(
                    common.fel.map { fel -> TariffFareEntity(fel.id, fel.on) }.toList()
                )},
                tariffResult.bkgData!!.fv
            )
        )
    }

    /**
     * A null price maps to null, and a missing amount or upper bound becomes -1.
     */
    private fun tariffPrice(price: HCITariffPrice?): TariffPrice?
    {
        return if (price != null)
        {
            TariffPrice(
                price.amount?.toInt() ?: -1,
                price.prefix,
                price.suffix,
                price.currency,
                price.upperBound?.toInt() ?: -1
            )
        } else
        {
            null
        }
    }

    override fun apply(value: Any?): Any?
    {
        // A non-null value that is not a ByteArray makes this cast throw ClassCastException.
        return value as ByteArray?
    }
}
