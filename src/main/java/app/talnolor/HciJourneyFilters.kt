package app.talnolor

import de.talnolor.hci.model.HCIJourneyFilter

/** Builds the HCI journey filters of a connection request. */
object HciJourneyFilters {
    /** The filters of the request itself: its attached journey (type JID). */
    @JvmStatic
    fun addRequestFilters(out: MutableList<HCIJourneyFilter>, request: ConnectionRequest) {
        request.journey?.let { out.add(HCIJourneyFilter("JID", "INC", it.id, null, null)) }
    }

    /** One filter per request option with a value, [defaults] first, [options] overriding them. */
    @JvmStatic
    fun addOptionFilters(out: MutableList<HCIJourneyFilter>, defaults: Map<*, *>?, @Suppress("UNUSED_PARAMETER") request: ConnectionRequest, options: Map<*, *>?) {
        for ((key, value) in defaults.orEmpty() + options.orEmpty()) {
            if (value != null) out.add(HCIJourneyFilter(key.toString(), "INC", value.toString(), null, null))
        }
    }
}

/** The keys of journey filters. */
object JourneyFilterKey {
    /** The key of a filter's text (type:mode:value:meta:locIdx); equal texts give one shared key. */
    @JvmStatic
    fun of(text: String): String = text.intern()
}
