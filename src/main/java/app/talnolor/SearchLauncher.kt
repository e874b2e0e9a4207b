package app.talnolor

import de.talnolor.app.MainConfig
import de.talnolor.data.Location
import de.talnolor.spf.R
import de.talnolor.utils.AppUtils
import de.talnolor.utils.SimpleCurrentPositionResolver

/** The request options of a search started from a one-field search: a connection request. */
typealias SearchOptionsState = ConnectionRequest

/** Starts connection searches. */
object SearchLauncher {
    /** Whether a launched search runs at once ([active]) or only becomes the planner's current request. */
    class Settings {
        var active = false
            private set

        fun setActive(active: Boolean) {
            this.active = active
        }
    }

    /**
     * A search of [options]; without a start (or with the current position as start) it starts at the
     * device's last known position. Launched active, it shows the connections (ConnectionOverviewFragment).
     */
    class Builder {
        var options: SearchOptionsState? = null
        val settings = Settings()

        fun launch(navigation: NavigationState) {
            val request = options ?: return
            val origin = request.origin
            if (origin != null && !(origin.type == CURRENT_POSITION && origin.x == 0 && origin.y == 0)) {
                show(navigation, request)
                return
            }
            val context = AppUtils.appContext
            SimpleCurrentPositionResolver(context).getLastPosition { position ->
                AppUtils.runOnUiThread(Runnable {
                    if (position == null) {
                        android.widget.Toast.makeText(context, R.string.haf_no_position, android.widget.Toast.LENGTH_LONG).show()
                    } else {
                        request.origin = Location(context.getString(R.string.haf_current_position), position.longitude, position.latitude).apply {
                            type = CURRENT_POSITION
                            wasCurrentPosition = true
                        }
                        show(navigation, request)
                    }
                })
            }
        }

        private fun show(navigation: NavigationState, request: ConnectionRequest) {
            if (!settings.active) {
                GlobalRequestStore.INSTANCE.setCurrentRequest(request)
                return
            }
            val groups = MainConfig.instance.getConnectionGroupMode() != 0
            navigation.navigate(ConnectionOverviewFragment.create(request, false, false, null, false, groups), null, 0)
        }
    }

    /** The location type of the device's position. */
    const val CURRENT_POSITION = 98
}
