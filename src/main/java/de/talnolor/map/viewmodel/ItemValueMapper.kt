package de.talnolor.map.viewmodel

import app.talnolor.Transformation
import app.talnolor.WalkCircleState

class ItemValueMapper<I, O> : Transformation<WalkCircleState?, Any?> {
    /**
     * A null state maps to null instead of failing.
     */
    override fun apply(o: WalkCircleState?): Any? = o?.value
}
