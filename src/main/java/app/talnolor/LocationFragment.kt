package app.talnolor

import androidx.lifecycle.ViewModelProvider
import de.talnolor.map.viewmodel.MapViewModel

/** A planner screen with a connection request whose start a picked station can set. */
open class LocationFragment : BaseScreenFragment(), RequestParamOwner {
    override fun getViewModel(): ConnectionRequestViewModel = ViewModelProvider(this).get(ConnectionRequestViewModel::class.java)

    /** The model of the screen's map, if it has one. */
    open val mapModel: MapViewModel? get() = null
}
