package app.talnolor

/** A screen that opens other screens through the activity's screen navigation. */
open class ListenerHolder : BaseScreenFragment() {
    val screenNavigation get() = (requireActivity() as MainActivity).screenNavigation
    val listeners = ArrayList<Listener<*>?>()
}
