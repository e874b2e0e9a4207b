package app.talnolor

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import de.talnolor.data.Location

/** The connection widgets of the home screen: each shows the next connections between the start and target stored for it. */
class ConnectionWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, manager: AppWidgetManager, widgetIds: IntArray) {
        widgetIds.forEach { update(context, manager, it) }
    }

    companion object {
        private const val PREFERENCES = "widget.connection"

        /** Stores the [start] and [target] picked for widget [widgetId] and shows its connections. */
        @JvmStatic
        fun configure(context: Context, widgetId: Int, start: Location, target: Location) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("$widgetId.start", start.locationAsString).putString("$widgetId.target", target.locationAsString).commit()
            update(context, AppWidgetManager.getInstance(context), widgetId)
        }

        /** Fills widget [widgetId] with the connections of its stored request; one not yet configured stays as it is. */
        fun update(context: Context, manager: AppWidgetManager, widgetId: Int) {
            val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val start = Location.createLocation(prefs.getString("$widgetId.start", null)) ?: return
            val target = Location.createLocation(prefs.getString("$widgetId.target", null)) ?: return
            val widget = ConnectionWidget(context, widgetId, ConnectionRequest(start, target))
            val views = RemoteViews(context.packageName, widget.getLayoutId())
            widget.updateViews(views)
            manager.updateAppWidget(widgetId, views)
        }
    }
}
