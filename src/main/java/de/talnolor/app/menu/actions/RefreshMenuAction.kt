package de.talnolor.app.menu.actions

import android.view.MenuItem
import app.talnolor.MenuAction
import de.talnolor.android.R

/** The "Refresh" entry of a screen's menu at position [order], in the overflow menu unless told; choosing it runs [action]. */
class RefreshMenuAction(order: Int, action: Runnable) :
    MenuAction(R.string.haf_refresh, 0, order, action, MenuItem.SHOW_AS_ACTION_NEVER)
