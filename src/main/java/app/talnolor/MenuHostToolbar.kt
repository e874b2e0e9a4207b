package app.talnolor

import android.content.Context
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A toolbar whose menu also holds the items of [MenuProvider]s (the served appcompat 1.3.1 Toolbar is
 * no menu host): [mProvidedMenuItems] are the items the providers added last.
 */
class MenuHostToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    val mMenuHostHelper = MenuHostHelper()
    var mProvidedMenuItems = ArrayList<MenuItem>()

    /** The menu's items now. */
    val currentMenuItems: ArrayList<MenuItem>
        get() = ArrayList((0 until menu.size()).map { menu.getItem(it) })
}

/** Stand-in for core's MenuHostHelper (core 1.7; 1.6.0 is served): the menu providers of a menu host. */
class MenuHostHelper {
    val mMenuProviders = CopyOnWriteArrayList<MenuProvider>()
}

/** Stand-in for core's MenuProvider (core 1.7): adds its items to a menu. */
fun interface MenuProvider {
    fun onCreateMenu(menu: Menu, menuInflater: MenuInflater)
}
