package app.talnolor

import java.io.Serializable

/** What a location search offers and how it starts; passed to the search screen in its arguments. */
class LocationSearchConfiguration : Serializable {
    @JvmField var contactsEnabled = false
    @JvmField var stationsOnly = false
    @JvmField var addressesOnly = false
    /** Location types to list, as a mask of [de.talnolor.data.Location.type] values; 0 lists all. */
    @JvmField var locationTypes = 0
    @JvmField var requestFilter: String? = null
    @JvmField var showCurrentPosition = true
    @JvmField var initialText: String? = null
    @JvmField var hint: String? = null
    /** The typed text itself may be taken (IME action GO) as a location to refine. */
    @JvmField var freeTextInput = false
    @JvmField var showSelectionHint = false
    @JvmField var targetSelected = false
}
