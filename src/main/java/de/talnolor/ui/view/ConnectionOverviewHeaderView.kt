package de.talnolor.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.talnolor.ConnectionRequest
import de.talnolor.utils.StringUtils

/** The head of a connection list: "start - target", and the request's date and time. */
class ConnectionOverviewHeaderView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** As an overlay over a map the header has a background; in a list it has none. */
    fun setOverlay(overlay: Boolean) {
        if (!overlay) background = null
    }

    fun setData(request: ConnectionRequest) {
        text = (request.origin?.name ?: "") + " - " + (request.destination?.name ?: "") + "\n" +
            StringUtils.getNiceDate(context, request.date) + ", " + StringUtils.getNiceTime(context, request.date)
    }

    /** The head of the connections of [request]. */
    fun setLegHeader(request: ConnectionRequest) = setData(request)
}
