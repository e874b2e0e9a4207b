package de.talnolor.ui.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import de.talnolor.data.Location

/** What a location row shows; by default the location's name and nothing else. */
open class LocationViewData(val location: Location?) {
    open fun getIcon(): Drawable? = null
    open fun getTitle(): CharSequence? = location?.name
    open fun getTitleMaxLines(): Int = 2
    open fun getTitleTypeface(): Typeface? = null
    open fun getSubtitle(): CharSequence? = null
    open fun showProducts(): Boolean = false
    open fun showFavorite(): Boolean = false
    open fun isExpandable(): Boolean = false
    open fun showIndicator(): Boolean = false
    open fun getIndicatorBackground(): Int = 0
    open fun showBadge(): Boolean = false
    open fun getFavoriteClickListener(view: FavoriteView): View.OnClickListener? = null
    open fun isViewFocusable(): Boolean = false
    open fun isViewClickable(): Boolean = true
    open fun getPrimaryAdapter(): EntryAdapter? = null
    open fun getSecondaryAdapter(): EntryAdapter? = null
    open fun getTertiaryAdapter(): EntryAdapter? = null
}

/** The entries listed under a location row. */
abstract class EntryAdapter : BaseAdapter() {
    fun entryCount(): Int = count
}

/** The favorite star of a location row. */
class FavoriteView(context: Context) : FrameLayout(context) {
    val favoriteButton = ImageButton(context).also(::addView)

    fun setFavorite(favorite: Boolean) {
        favoriteButton.isSelected = favorite
    }
}

/** The lines that serve the location shown. */
class ProductsView(context: Context) : TextView(context) {
    var location: Location? = null
        private set

    fun setLocation(location: Location?) {
        this.location = location
    }
}

/** A location row: icon, title and subtitle, products, favorite star, indicator, badge and up to three entry lists. */
class LocationView(context: Context, var data: LocationViewData) : LinearLayout(context) {
    val iconView: ImageView? = ImageView(context)
    val titleView = TextView(context)
    val subtitleView = TextView(context)
    val productsView = ProductsView(context)
    val favoriteView = FavoriteView(context)
    val expandIndicator = ArrowView(context)
    val indicatorView: View? = View(context)
    val badgeView = View(context)
    val primaryList = ListView(context)
    val secondaryList = ListView(context)
    val tertiaryList = ListView(context)
    var expandable = false
    var expanded = false
    var primaryAdapter: EntryAdapter? = null

    init {
        orientation = VERTICAL
        listOf(iconView, titleView, subtitleView, productsView, favoriteView, expandIndicator, indicatorView, badgeView,
            primaryList, secondaryList, tertiaryList).forEach(::addView)
    }

    /** The title sits in the middle while there is no subtitle. */
    fun updateLayout() {
        titleView.gravity = if (subtitleView.visibility == View.VISIBLE) Gravity.BOTTOM else Gravity.CENTER_VERTICAL
    }

    fun setFavoriteVisible(visible: Boolean) {
        favoriteView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** A collapsed expandable row shows its primary entries only. */
    fun applyState() {
        expandIndicator.expanded = expanded
        expandIndicator.updateArrow()
        if (expandable && !expanded) {
            secondaryList.visibility = View.GONE
            tertiaryList.visibility = View.GONE
        }
    }
}
