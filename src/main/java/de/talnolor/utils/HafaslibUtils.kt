package de.talnolor.utils

import app.talnolor.EntryList
import app.talnolor.JourneyDetails

/** Helpers over board data. */
object HafaslibUtils {
    /** The entries of a board. */
    fun entries(list: EntryList): List<JourneyDetails>? = list.entries
}
