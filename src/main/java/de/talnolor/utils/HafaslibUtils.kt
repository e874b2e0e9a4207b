/*
 * Turns board and connection results into plain lists and emptiness checks.
 */
package de.talnolor.utils

import app.talnolor.Connection
import app.talnolor.ConnectionGroup
import app.talnolor.EntryList
import app.talnolor.JourneyDetails

/** Helpers over board data. */
object HafaslibUtils {
    /** The entries of a board. */
    fun entries(list: EntryList): List<JourneyDetails>? = list.entries

    fun isEmpty(result: ConnectionGroup): Boolean = result.connectionCount == 0

    /**
     * Builds a new list by indexing the group from 0 to connectionCount - 1; an empty group gives
     * an empty list.
     */
    fun connections(result: ConnectionGroup): List<Connection> = List(result.connectionCount) { result[it] }
}
