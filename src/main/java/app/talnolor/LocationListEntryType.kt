package app.talnolor

/** The notice rows of the location search list. */
enum class LocationListEntryType { LOCATION_TARGET_SET, LOCATION_START_SET, CONTACT_PERMISSION }
