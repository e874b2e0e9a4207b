/*
 * Wraps a flow of entry sets as a SelectionState flow; each collect call collects the source and
 * maps every set through SelectionStateCollector.
 */
package de.talnolor.map.viewmodel

import app.talnolor.MapEntry
import app.talnolor.SelectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectionStateFlow(
    private val flow: Flow<Set<MapEntry>>,
) : Flow<SelectionState> {
    override suspend fun collect(collector: FlowCollector<SelectionState>) {
        flow.collect(SelectionStateCollector(collector))
    }
}
