package app.talnolor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import de.talnolor.map.screen.MapScreen
import de.talnolor.map.viewmodel.MapViewModel

/** Opens a map screen that shows the start of a connection request. */
class MapLauncher {
    class Builder {
        var request: ConnectionRequest? = null
        private var requestCode = 0

        /** The code under which the map screen answers. */
        fun setRequestCode(code: Int) = apply { requestCode = code }

        /** Shows the map on [navigation] with the request's origin on it. */
        fun show(navigation: NavigationState) {
            val screen = MapScreen()
            screen.arguments = MapScreen.createBundle("default").apply { putInt("MapLauncher.requestCode", requestCode) }
            val origin = request?.origin
            screen.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_CREATE && origin != null) {
                    MapViewModel.forScreen(screen.requireActivity(), screen).addToMapAsync(origin)
                }
            })
            navigation.navigate(screen, null, 0)
        }
    }
}
