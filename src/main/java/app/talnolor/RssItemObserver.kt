package app.talnolor

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import de.talnolor.data.rss.RssItem

/**
 * Shows the newest news item of [items] to the user once, in a dialog over [host], after [task] has
 * refreshed the feeds; an item shown before (by id) is not shown again.
 */
class RssItemObserver(
    private val items: LiveData<RssItem?>,
    val task: RssSyncTask,
    private val host: LifecycleOwner,
) : Observer<RssItem?> {
    override fun onChanged(item: RssItem?) {
        if (item == null) return
        items.removeObserver(this)
        val context = host as Context
        val shown = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (shown.getString(KEY_SHOWN, null) == item.id) return
        shown.edit().putString(KEY_SHOWN, item.id).apply()
        AlertDialog.Builder(context)
            .setTitle(item.title)
            .setMessage(item.description)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private companion object {
        const val PREFERENCES = "rss"
        const val KEY_SHOWN = "autoDisplayedItem"
    }
}
