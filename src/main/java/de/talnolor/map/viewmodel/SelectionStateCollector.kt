/*
 * Turns each emitted set of map entries into a SelectionState pairing the last Connection and the
 * last eligible Journey with weak references to their map data. Either half is null when no entry
 * matches.
 */
package de.talnolor.map.viewmodel

import de.talnolor.data.Journey
import app.talnolor.Connection
import app.talnolor.MapEntry
import app.talnolor.SelectionState
import kotlinx.coroutines.flow.FlowCollector
import java.lang.ref.WeakReference

class SelectionStateCollector(private val collector: FlowCollector<SelectionState>) :
    FlowCollector<Set<MapEntry>> {
    override suspend fun emit(value: Set<MapEntry>) {
        val connection = value.lastOrNull { it.request.item is Connection }
        // Journey entries with the options flag set never count, even when they come last.
        val journey = value.lastOrNull { it.request.item is Journey && !it.request.options.flag }
        collector.emit(
            SelectionState(
                connection?.request?.item as? Connection,
                connection?.let { WeakReference(it.data) },
                journey?.request?.item as? Journey,
                journey?.let { WeakReference(it.data) },
            )
        )
    }
}
