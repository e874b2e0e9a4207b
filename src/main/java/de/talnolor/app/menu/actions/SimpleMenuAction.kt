package de.talnolor.app.menu.actions

import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.talnolor.VisibilityTarget

/** An entry of a screen's menu with a title and an icon at position [order]; choosing it runs [action]. */
class SimpleMenuAction(
    @StringRes private var titleId: Int,
    @DrawableRes private var iconId: Int,
    private val order: Int,
    private val action: Runnable
) : VisibilityTarget {
    var isVisible = true
        private set
    private var item: MenuItem? = null

    override fun setVisible(visible: Boolean) {
        isVisible = visible
        item?.isVisible = visible
    }

    override fun setEnabled(enabled: Boolean) {
        item?.isEnabled = enabled
    }

    override fun setIconResId(iconResId: Int) {
        iconId = iconResId
        item?.setIcon(iconResId)
    }

    override fun setTitleResId(titleResId: Int) {
        titleId = titleResId
        item?.setTitle(titleResId)
    }

    override fun setShowAsActionIfRoom(ifRoom: Boolean): VisibilityTarget = apply {
        item?.setShowAsAction(if (ifRoom) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER)
    }

    fun addTo(menu: Menu): MenuItem = menu.add(Menu.NONE, Menu.NONE, order, titleId).apply {
        if (iconId != 0) setIcon(iconId)
        setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        isVisible = this@SimpleMenuAction.isVisible
        setOnMenuItemClickListener { action.run(); true }
        item = this
    }

    /** Runs the action as choosing the entry does. */
    fun execute() = action.run()
}
