/*
 * Wraps a flow of entry sets so that each collect call receives, per set, the last Connection
 * entry or null.
 */
package de.talnolor.map.viewmodel

import app.talnolor.MapEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastAddedConnectionFlow(
    private val flow: Flow<Set<MapEntry>>,
) : Flow<MapEntry?> {
    override suspend fun collect(collector: FlowCollector<MapEntry?>) {
        flow.collect(LastAddedConnectionCollector(collector))
    }
}
