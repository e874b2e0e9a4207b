package app.talnolor

import android.content.Intent
import android.view.View
import androidx.annotation.StringRes

/**
 * A screen of the app: a fragment that the screen navigation shows on one of its stages. A screen
 * says which parts of the activity's navigation UI it supports.
 */
open class BaseScreenFragment : BaseFragment(), ActivityResultHost, PermissionRequester.Host {
    var title: String? = null
        private set

    private var pendingTitleId = 0

    /** Before the screen is attached (no resources yet), the title is taken on attach. */
    override fun setTitle(@StringRes titleId: Int) {
        if (context == null) {
            pendingTitleId = titleId
            return
        }
        title = getString(titleId)
        activity?.title = title
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (pendingTitleId != 0) setTitle(pendingTitleId)
    }

    /** True for a screen that opens sub-screens of its own. */
    @JvmField
    var hasSubItems = false

    /** Leaves the screen as the back button does. */
    open fun handleBackAction() {
        (requireActivity() as MainActivity).screenNavigation.goBack()
    }

    open fun supportsNavigationBanner(): Boolean = true

    open fun supportsNavigationDrawer(): Boolean = true

    open fun supportsBottomNavigation(): Boolean = true

    /** True while the screen shows a state of its own that the back button leaves first. */
    open fun hasInternalBackStates(): Boolean = false

    open fun showsDialogOnTablets(): Boolean = false

    open fun hidesAppBarOnShow(): Boolean = false

    // --- Location search: title text, close listener, navigation, action bar view, results ---
    private var onCloseListener: Runnable? = null
    private val activityResultListeners = ArrayList<ActivityResultHost.OnActivityResultListener>()

    /** Called with the granted state of the last permission request that this screen made. */
    override var permissionResultListener: ((granted: Boolean) -> Unit)? = null

    fun setTitle(text: String?) {
        title = text
        activity?.title = text
    }

    /** [listener] runs when the screen is closed: removed from the navigation for good. */
    fun setOnCloseListener(listener: Runnable?) {
        onCloseListener = listener
    }

    fun getNavigation(): NavigationState = (requireActivity() as MainActivity).screenNavigation

    /** A view for the app bar while this screen shows, or null for the plain title. */
    open fun onCreateActionBarView(): View? = null

    override fun addOnActivityResultListener(listener: ActivityResultHost.OnActivityResultListener) {
        activityResultListeners.add(listener)
    }

    override fun removeOnActivityResultListener(listener: ActivityResultHost.OnActivityResultListener) {
        activityResultListeners.remove(listener)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResultListeners.toList().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    @Suppress("DEPRECATION")
    override fun requestPermissionsCompat(permissions: Array<String>, requestCode: Int) = requestPermissions(permissions, requestCode)

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionResultListener?.invoke(grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED })
    }

    override fun onDestroy() {
        super.onDestroy()
        // isRemoving: the screen leaves the navigation, not just the activity being recreated.
        if (isRemoving) onCloseListener?.run()
    }

    /** Set once the screen has configured itself on attach (nearby stations). */
    @JvmField
    var screenConfigured = false

    // --- Journey details: kept view, sub-screens, work when visible, tracking ---
    /** True for a screen that keeps its view and shows it again when it comes back. */
    @JvmField
    var retainsView = false

    /** Child screens shown inside this one (such as a map) that are attached to it. */
    val subViews = ArrayList<BaseScreenFragment>()

    private val whenVisible = ArrayList<Runnable>()

    fun attachSubView(screen: BaseScreenFragment) {
        if (screen !in subViews) subViews.add(screen)
    }

    fun detachSubView(screen: BaseScreenFragment) {
        subViews.remove(screen)
    }

    /** Runs [runnable] now if the screen is resumed, else when it is resumed next. */
    fun runWhenVisible(runnable: Runnable) {
        if (isResumed) runnable.run() else whenVisible.add(runnable)
    }

    override fun onResume() {
        super.onResume()
        val pending = whenVisible.toList()
        whenVisible.clear()
        pending.forEach { it.run() }
    }

    /** What tracking reports about this screen, or null. */
    open fun getTrackingInfo(): ScreenTrackingInfo? = null
}
