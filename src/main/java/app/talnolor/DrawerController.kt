package app.talnolor

import android.view.View
import androidx.appcompat.app.ActionBar

/** Shows a screen's view in the activity's app bar in place of the title. */
class DrawerController(private val actionBar: ActionBar) {
    class LayoutParams(width: Int, height: Int) : ActionBar.LayoutParams(width, height)

    fun getCustomView(): View? = actionBar.customView

    fun setCustomView(view: View, params: LayoutParams) = actionBar.setCustomView(view, params)

    fun setShowCustomView(show: Boolean) = actionBar.setDisplayShowCustomEnabled(show)

    fun setShowTitle(show: Boolean) = actionBar.setDisplayShowTitleEnabled(show)
}
