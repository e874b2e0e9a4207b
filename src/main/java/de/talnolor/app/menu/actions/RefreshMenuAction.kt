package de.talnolor.app.menu.actions

import android.view.Menu
import android.view.MenuItem
import app.talnolor.VisibilityTarget
import de.talnolor.android.R

/** The "Refresh" entry of a screen's menu at position [order]; choosing it runs [action]. */
class RefreshMenuAction(private val order: Int, private val action: Runnable) : VisibilityTarget {
    private var showAsAction = MenuItem.SHOW_AS_ACTION_NEVER
    var isVisible = true
        private set
    private var isEnabled = true
    private var titleResId = R.string.haf_refresh
    private var iconResId = 0
    private var item: MenuItem? = null

    override fun setVisible(visible: Boolean) {
        isVisible = visible
        item?.isVisible = visible
    }

    override fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
        item?.isEnabled = enabled
    }

    override fun setIconResId(iconResId: Int) {
        this.iconResId = iconResId
    }

    override fun setTitleResId(titleResId: Int) {
        this.titleResId = titleResId
    }

    /** [ifRoom]: the entry shows in the app bar when there is room, else only in the overflow menu. */
    override fun setShowAsActionIfRoom(ifRoom: Boolean): RefreshMenuAction = apply {
        showAsAction = if (ifRoom) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER
    }

    fun addTo(menu: Menu): MenuItem = menu.add(Menu.NONE, Menu.NONE, order, titleResId).apply {
        setShowAsAction(showAsAction)
        if (iconResId != 0) setIcon(iconResId)
        isVisible = this@RefreshMenuAction.isVisible
        isEnabled = this@RefreshMenuAction.isEnabled
        setOnMenuItemClickListener { action.run(); true }
        item = this
    }
}
