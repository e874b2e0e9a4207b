package app.talnolor

import android.graphics.Bitmap

/** A device contact with its first postal address and photo, where loaded. */
class ContactEntry(val id: Long, val displayName: String, val postalAddress: String?, val photo: Bitmap?)
