package app.talnolor

import android.content.Context

/** A push subscription entry of the alerts list. */
class PushEntry(val title: String)

/** The list item of a push entry. */
class PushEntryItem(val context: Context, val entry: PushEntry?) : ListItem
