package de.talnolor.app.menu.actions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.talnolor.MenuAction

/** An entry of a screen's menu with a title and an icon at position [order]; choosing it runs [action]. */
class SimpleMenuAction(@StringRes titleId: Int, @DrawableRes iconId: Int, order: Int, action: Runnable) :
    MenuAction(titleId, iconId, order, action)
