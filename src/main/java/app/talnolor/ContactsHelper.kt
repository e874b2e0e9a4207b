package app.talnolor

import android.content.Context

/** Access to the device contacts for [ContactsReader]. */
class ContactsHelper(val context: Context)
