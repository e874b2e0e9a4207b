/*
 * Maps each notice type to its text and link string ids; the when covers every enum value, so a
 * new type needs a branch here.
 */
package app.talnolor

import de.talnolor.spf.R

/** Makes the notice rows of the location search list with their texts. */
object LocationListEntryFactory {
    @JvmStatic
    fun create(type: LocationListEntryType): LocationListEntry = when (type) {
        LocationListEntryType.LOCATION_TARGET_SET -> LocationListEntry(type, R.string.haf_location_search_target_set, R.string.haf_location_search_target_set_link)
        // A link id of 0 makes the adapter hide the link.
        LocationListEntryType.LOCATION_START_SET -> LocationListEntry(type, R.string.haf_location_search_start_set, 0)
        LocationListEntryType.CONTACT_PERMISSION -> LocationListEntry(type, R.string.haf_location_search_contact_permission, R.string.haf_location_search_contact_permission_link)
    }
}
