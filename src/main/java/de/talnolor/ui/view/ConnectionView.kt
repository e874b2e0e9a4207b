package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.talnolor.Connection
import app.talnolor.ConnectionRequest
import app.talnolor.DateTime
import app.talnolor.JourneySection
import app.talnolor.StopTimeHelper
import app.talnolor.WalkSection
import de.talnolor.spf.R

/**
 * A connection as text: a line with departure, arrival, duration and changes, then a line per section
 * (walks only while walk info is visible), each "time place - line - time place".
 */
class ConnectionView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var connection: Connection? = null
    private var walkInfoVisible = true
    private var travelInfoLines = 0

    init {
        orientation = VERTICAL
    }

    /** Shows [connection]; [header] is the request it answers (unused by this plain row) and [trackingKey] names where it shows. */
    fun setConnection(
        header: ConnectionRequest?, connection: Connection, index: Int, selectable: Boolean, expanded: Boolean,
        listener: Any?, trackingKey: String, extra: Any?,
    ) {
        this.connection = connection
        update()
    }

    /** Shows [connection] as of [now]. */
    fun setData(connection: Connection, now: DateTime, showRealtime: Boolean, showTravelInfo: Boolean) {
        this.connection = connection
        update()
    }

    fun setWalkInfoVisible(visible: Boolean) {
        walkInfoVisible = visible
        update()
    }

    /** At most [count] section lines (0: all). */
    fun setTravelInfosFixLinesCount(count: Int) {
        travelInfoLines = count
        update()
    }

    private fun update() {
        removeAllViews()
        val connection = connection ?: return
        val changes = (0 until connection.sectionCount).count { connection.getSection(it) is JourneySection } - 1
        addLine(
            time(StopTimeHelper.getTime(connection.departure, true)) + " - " + time(StopTimeHelper.getTime(connection.arrival, false)) +
                "  " + context.getString(R.string.haf_details_duration_changes, connection.duration / 60, connection.duration % 60, maxOf(changes, 0))
        )
        var lines = 0
        for (i in 0 until connection.sectionCount) {
            val section = connection.getSection(i)
            if (section is WalkSection && !walkInfoVisible || travelInfoLines in 1..lines) continue
            val name = (section as? JourneySection)?.name ?: context.getString(R.string.haf_details_walk)
            addLine(
                time(StopTimeHelper.getTime(section.departure, true)) + " " + section.departure.location.name + " - " + name + " - " +
                    time(StopTimeHelper.getTime(section.arrival, false)) + " " + section.arrival.location.name
            )
            lines++
        }
    }

    private fun addLine(text: String) {
        addView(TextView(context).apply { this.text = text })
    }

    private fun time(minutes: Int) = if (minutes < 0) "" else String.format("%02d:%02d", minutes / 60 % 24, minutes % 60)
}
