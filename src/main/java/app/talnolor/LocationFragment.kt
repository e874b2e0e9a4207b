package app.talnolor

import androidx.lifecycle.ViewModelProvider

/** A planner screen with a connection request whose start a picked station can set. */
open class LocationFragment : BaseScreenFragment(), RequestParamOwner {
    override fun getViewModel(): ConnectionRequestViewModel = ViewModelProvider(this).get(ConnectionRequestViewModel::class.java)
}
