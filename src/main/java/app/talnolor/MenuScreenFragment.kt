package app.talnolor

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

/**
 * A screen with a menu of actions (BaseFragment's [addMenuAction], [addSimpleMenuAction]) that can be
 * removed, hidden, disabled and given another icon or title while it shows.
 */
open class MenuScreenFragment : BaseScreenFragment() {
    /** What tracking reports about this screen, or null. */
    open fun getTrackingParams(): ScreenTrackingInfo? = null

    val navigation: NavigationState
        @JvmName("navigationState") get() = getNavigation()

    /** The screen that holds this one, if any. */
    val parentView: Any? get() = parentFragment

    fun addSimpleMenuAction(titleResId: Int, order: Int, action: () -> Unit): VisibilityTarget =
        addSimpleMenuAction(titleResId, 0, order, Runnable(action))

    fun addSimpleMenuAction(titleResId: Int, iconResId: Int, order: Int, action: () -> Unit): VisibilityTarget =
        addSimpleMenuAction(titleResId, iconResId, order, Runnable(action))

    /** Builds the menu again from the actions. */
    fun invalidateMenu() {
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        activity?.invalidateOptionsMenu()
    }
}

/**
 * A menu entry: its title, icon, position and what choosing it does. Its state (visible, enabled, icon,
 * title, shown in the app bar) goes to the menu item when the menu is built, and to the item while it shows.
 */
open class MenuAction(
    private var titleResId: Int,
    private var iconResId: Int,
    private val order: Int,
    private val action: Runnable,
    private var showAsAction: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM,
) : VisibilityTarget {
    private var visible = true
    private var enabled = true
    private var item: MenuItem? = null

    override fun setVisible(visible: Boolean) {
        this.visible = visible
        item?.isVisible = visible
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        item?.isEnabled = enabled
    }

    override fun setIconResId(iconResId: Int) {
        this.iconResId = iconResId
        item?.setIcon(iconResId)
    }

    override fun setTitleResId(titleResId: Int) {
        this.titleResId = titleResId
        item?.setTitle(titleResId)
    }

    fun isEnabled(): Boolean = enabled

    fun isVisible(): Boolean = visible

    override fun setShowAsActionIfRoom(ifRoom: Boolean): MenuAction = apply {
        showAsAction = if (ifRoom) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER
        item?.setShowAsAction(showAsAction)
    }

    fun addTo(menu: Menu): MenuItem = (if (titleResId != 0) menu.add(Menu.NONE, Menu.NONE, order, titleResId) else menu.add(Menu.NONE, Menu.NONE, order, "")).apply {
        if (iconResId != 0) setIcon(iconResId)
        setShowAsAction(showAsAction)
        isVisible = visible
        isEnabled = enabled
        setOnMenuItemClickListener { action.run(); true }
        item = this
    }

    /** Runs the action as choosing the entry does. */
    fun execute() = action.run()
}
