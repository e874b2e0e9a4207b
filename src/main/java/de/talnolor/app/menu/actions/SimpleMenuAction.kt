package de.talnolor.app.menu.actions

import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.talnolor.VisibilityTarget

/** An entry of a screen's menu with a title and an icon at position [order]; choosing it runs [action]. */
class SimpleMenuAction(
    @StringRes private val titleId: Int,
    @DrawableRes private val iconId: Int,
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
