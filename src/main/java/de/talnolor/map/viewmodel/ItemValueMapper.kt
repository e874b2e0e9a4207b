/*
 * Maps a walk circle state to its value, giving null for a null state.
 */
package de.talnolor.map.viewmodel

import androidx.arch.core.util.Function
import app.talnolor.WalkCircleState

class ItemValueMapper<I, O> : Function<WalkCircleState?, Any?> {
    override fun apply(state: WalkCircleState?): Any? = state?.value
}
