package app.talnolor

/** The network-map settings screen; resetting the app's data recreates its activity. */
class NetworkMapSettingsFragment : BaseScreenFragment()

/** The downloaded network maps. */
class NetworkMapStore {
    val maps = ArrayList<NetworkMap>()

    fun clear() {
        maps.clear()
    }
}
