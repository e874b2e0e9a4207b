package app.talnolor

import android.view.View
import androidx.annotation.StringRes

/** A notice row of the location search list: a text, and an optional link and close button. */
class LocationListEntry(@JvmField val type: LocationListEntryType, @param:StringRes val textId: Int, @param:StringRes val linkTextId: Int) {
    @JvmField var linkClickListener: View.OnClickListener? = null
    @JvmField var closeClickListener: View.OnClickListener? = null

    /** One row per type: an entry equals another of its type. */
    override fun equals(other: Any?): Boolean = other is LocationListEntry && other.type == type

    override fun hashCode(): Int = type.hashCode()
}
