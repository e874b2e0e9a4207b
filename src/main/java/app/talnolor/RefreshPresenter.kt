package app.talnolor

/** Loads what a screen shows again, when told to; [forced] loads it even if it is recent. */
fun interface RefreshPresenter {
    fun refresh(forced: Boolean)
}
