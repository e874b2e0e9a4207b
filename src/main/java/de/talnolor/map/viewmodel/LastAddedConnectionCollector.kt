/*
 * Reduces each emitted set of map entries to its last entry, in iteration order, whose request
 * item is a Connection, and passes it on, or null if none.
 */
package de.talnolor.map.viewmodel

import app.talnolor.Connection
import app.talnolor.MapEntry
import kotlinx.coroutines.flow.FlowCollector

class LastAddedConnectionCollector(private val collector: FlowCollector<MapEntry?>) :
    FlowCollector<Set<MapEntry>> {
    override suspend fun emit(value: Set<MapEntry>) {
        val lastConnection = value.lastOrNull { it.request.item is Connection }
        collector.emit(lastConnection)
    }
}
