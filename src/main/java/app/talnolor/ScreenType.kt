package app.talnolor

/** The kinds of screens, as names for arguments and tracking. */
enum class ScreenType { LOCATION_DETAILS, DEPARTURE_RESULTS, JOURNEY_DETAILS, CONNECTION_OVERVIEW }
