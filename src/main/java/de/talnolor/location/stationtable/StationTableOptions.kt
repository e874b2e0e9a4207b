package de.talnolor.location.stationtable

import android.view.View
import de.talnolor.utils.ViewUtils

/** The options bar of a station board; [refresh] shows it while [active]. */
class StationTableOptions(private val view: () -> View?) {
    var active = false

    fun refresh() = ViewUtils.setVisible(view(), active)
}
