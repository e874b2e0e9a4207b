package app.talnolor

import de.talnolor.data.IntervalPushAbo

/** The screens that set up a push alert. */
object IntervalPushScreens {
    /** Sets up an interval alert for the connections of [params] (kept on the device: no push server here) and shows it with the overview. */
    @JvmStatic
    fun showSetup(screen: BaseScreenFragment, params: ConnectionRequest) {
        val abo = IntervalPushAbo("interval-" + System.currentTimeMillis())
        PushManager.instance().store[abo.id] = abo
        screen.getNavigation().navigate(ConnectionOverviewFragment.create(params, false, false, abo, true, false), null, 0)
    }
}
