package app.talnolor

import android.content.Context
import android.widget.RemoteViews

/** A home-screen widget [widgetId] showing data for its [request]; [updateViews] fills its views. */
abstract class BaseWidget<T>(
    @JvmField protected val context: Context,
    @JvmField protected val widgetId: Int,
    @JvmField protected val request: T,
) {
    /** When the widget needs its next update, in milliseconds since the epoch. */
    @JvmField
    var nextUpdate = Long.MAX_VALUE

    @JvmField
    var connectionFound = false

    abstract fun getWidgetType(): Int

    abstract fun getLayoutId(): Int

    abstract fun clearCache()

    abstract fun updateViews(views: RemoteViews)

    /** The departure of the first connection still to come, when the list changes; without one, in 15 minutes. */
    fun getNextUpdateTime(connections: ConnectionGroup): Long {
        val now = System.currentTimeMillis()
        return (0 until connections.connectionCount).map { ConnectionHelper.departureMillis(connections[it]) }.firstOrNull { it > now }
            ?: (now + 15 * 60_000L)
    }
}
