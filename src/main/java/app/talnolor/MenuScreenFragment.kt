package app.talnolor

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import de.talnolor.app.menu.actions.RefreshMenuAction

/**
 * A screen with a menu of actions ([addMenuAction], [addSimpleMenuAction]) that can be removed,
 * hidden, disabled and given another icon or title while it shows.
 */
open class MenuScreenFragment : BaseScreenFragment() {
    private val actions = ArrayList<VisibilityTarget>()

    /** What tracking reports about this screen, or null. */
    open fun getTrackingParams(): ScreenTrackingInfo? = null

    val navigation: NavigationState
        @JvmName("navigationState") get() = getNavigation()

    /** The screen that holds this one, if any. */
    val parentView: Any? get() = parentFragment

    /** A refresh action stays in the fragment's menu (BaseFragment) and is shown again. */
    fun addMenuAction(action: VisibilityTarget): VisibilityTarget = action.also {
        if (it is RefreshMenuAction) it.setVisible(true) else if (it !in actions) actions.add(it)
        invalidateMenu()
    }

    /** A refresh action stays in the fragment's menu (BaseFragment) and is hidden. */
    fun removeMenuAction(action: VisibilityTarget) {
        if (action is RefreshMenuAction) action.setVisible(false) else actions.remove(action)
        invalidateMenu()
    }

    fun addSimpleMenuAction(titleResId: Int, order: Int, action: () -> Unit): VisibilityTarget =
        addMenuAction(MenuAction(titleResId, 0, order, action))

    fun addSimpleMenuAction(titleResId: Int, iconResId: Int, order: Int, action: () -> Unit): VisibilityTarget =
        addMenuAction(MenuAction(titleResId, iconResId, order, action))

    /** Builds the menu again from the actions. */
    fun invalidateMenu() {
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
        activity?.invalidateOptionsMenu()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        @Suppress("DEPRECATION")
        super.onCreateOptionsMenu(menu, inflater)
        actions.forEach { (it as? MenuAction)?.addTo(menu) }
    }
}

/** A menu entry: its title, icon, position and what choosing it does; its state goes to the menu when that is built. */
class MenuAction(private var titleResId: Int, private var iconResId: Int, private val order: Int, private val action: () -> Unit) : VisibilityTarget {
    private var visible = true
    private var enabled = true
    private var showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun setIconResId(iconResId: Int) {
        this.iconResId = iconResId
    }

    override fun setTitleResId(titleResId: Int) {
        this.titleResId = titleResId
    }

    fun isEnabled(): Boolean = enabled

    fun isVisible(): Boolean = visible

    override fun setShowAsActionIfRoom(ifRoom: Boolean): VisibilityTarget = apply {
        showAsAction = if (ifRoom) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER
    }

    fun addTo(menu: Menu): MenuItem = (if (titleResId != 0) menu.add(Menu.NONE, Menu.NONE, order, titleResId) else menu.add(Menu.NONE, Menu.NONE, order, "")).apply {
        if (iconResId != 0) setIcon(iconResId)
        setShowAsAction(showAsAction)
        isVisible = visible
        isEnabled = enabled
        setOnMenuItemClickListener { action(); true }
    }
}
