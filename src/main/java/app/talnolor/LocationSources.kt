package app.talnolor

/** The kinds of sources a location search asks. */
object LocationSources {
    enum class Type { HCI, CONTACTS }
}
