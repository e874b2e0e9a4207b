package de.talnolor.map.viewmodel

import app.talnolor.WalkCircleState

object QuickSelectionEnabledFilter : (Int?, WalkCircleState?) -> Boolean {
    /**
     * A null index counts as 0 and passes; negatives fail.
     */
    override fun invoke(t: Int?, u: WalkCircleState?): Boolean =
        (u?.quickSelectionItem()?.isEnabled ?: false) && (t ?: 0) > -1
}
