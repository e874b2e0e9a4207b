/*
 * True only when the state's quick selection item is enabled and the index is not negative; a null
 * index counts as 0 and passes.
 */
package de.talnolor.map.viewmodel

import app.talnolor.WalkCircleState

object QuickSelectionEnabledFilter : (Int?, WalkCircleState?) -> Boolean {
    override fun invoke(index: Int?, state: WalkCircleState?): Boolean =
        (state?.quickSelectionItem()?.isEnabled ?: false) && (index ?: 0) > -1
}
