package app.talnolor

import androidx.annotation.StringRes

/**
 * A screen of the app: a fragment that the screen navigation shows on one of its stages. A screen
 * says which parts of the activity's navigation UI it supports.
 */
open class BaseScreenFragment : BaseFragment() {
    var title: String? = null
        private set

    fun setTitle(@StringRes titleId: Int) {
        title = getString(titleId)
        activity?.title = title
    }

    open fun supportsNavigationBanner(): Boolean = true

    open fun supportsNavigationDrawer(): Boolean = true

    open fun supportsBottomNavigation(): Boolean = true

    /** True while the screen shows a state of its own that the back button leaves first. */
    open fun hasInternalBackStates(): Boolean = false

    open fun showsDialogOnTablets(): Boolean = false

    open fun hidesAppBarOnShow(): Boolean = false

    /** Set once the screen has configured itself on attach (nearby stations, C2). */
    @JvmField
    var screenConfigured = false
}
