package app.talnolor

/** Told after each navigation, to bring the activity's navigation UI in step with the new screen. */
fun interface NavigationListener {
    fun updateNavigationUi()
}
