package app.talnolor

/** On a granted location permission, the location search asks for the current position. */
class PermissionResultListener(private val fragment: LocationSearchFragment) : PermissionRequester.ResultListener {
    override fun onPermissionResult(granted: Boolean) {
        if (granted && fragment.isAdded) fragment.requestCurrentLocation()
    }
}
