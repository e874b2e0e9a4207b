/*
 * Shows the profile config's request profiles as swipeable rows, reading the live list on every
 * call so count and items follow its current value. Each row holds one text view with the profile
 * name and carries the profile as a tag, so one listener of each kind serves all rows.
 */
package app.talnolor

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import de.talnolor.spf.R
import de.talnolor.ui.view.HorizontalSwipeLayout

/** Rows of the request profiles of the profile config: the name, tagged with the profile; tap, swipe and long press go to the listeners. */
class ProfileListAdapter(
    private val context: Context,
    private val clickListener: View.OnClickListener,
    private val swipeListener: HorizontalSwipeLayout.OnSwipeListener,
    private val longClickListener: View.OnLongClickListener,
) : BaseAdapter() {
    /**
     * An unset live value counts as empty, so the list then shows no rows.
     */
    private val profiles get() = TalnolorUtils.getProfileConfig().profiles.value.orEmpty()

    override fun getCount() = profiles.size

    override fun getItem(position: Int): RequestProfile = profiles[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row, else builds one whose first child is the text view filled below.
        val row = convertView as? HorizontalSwipeLayout ?: HorizontalSwipeLayout(context).apply {
            addView(TextView(context).apply { setPadding(32, 32, 32, 32) })
        }
        val profile = getItem(position)
        (row.getChildAt(0) as TextView).text = profile.name
        // The listeners find the profile through this tag, not through the position.
        row.setTag(R.id.tag_profile, profile)
        row.setOnClickListener(clickListener)
        row.setOnLongClickListener(longClickListener)
        row.onSwipeListener = swipeListener
        return row
    }
}
