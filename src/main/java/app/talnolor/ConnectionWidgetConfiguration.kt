package app.talnolor

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import de.talnolor.data.Location

/**
 * The configuration step of a placed connection widget: MainActivity, started by the launcher with the
 * widget's id, asks for the start and then the target in the location search, stores them for the widget
 * and ends.
 */
class ConnectionWidgetConfiguration(private val activity: MainActivity, private val widgetId: Int) {
    private val start = LocationPickerLauncher(activity, activity.screenNavigation, "widget.start")
    private val target = LocationPickerLauncher(activity, activity.screenNavigation, "widget.target")

    init {
        start.observeLocation { from ->
            if (from != null) {
                target.observeLocation { to -> if (to != null) done(from, to) }
                target.openLocationSearch(LocationSearchConfiguration().apply { hint = activity.getString(de.talnolor.android.R.string.haf_widget_target) }, null)
            }
        }
        start.openLocationSearch(LocationSearchConfiguration().apply { hint = activity.getString(de.talnolor.android.R.string.haf_widget_start) }, null)
    }

    private fun done(from: Location, to: Location) {
        ConnectionWidgetProvider.configure(activity, widgetId, from, to)
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        activity.finish()
    }

    companion object {
        /** Starts the step when [activity] was started to configure a widget. */
        @JvmStatic
        fun start(activity: MainActivity) {
            val id = activity.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            if (activity.intent.action != AppWidgetManager.ACTION_APPWIDGET_CONFIGURE || id == AppWidgetManager.INVALID_APPWIDGET_ID) return
            // Leaving without both places removes the widget again.
            activity.setResult(Activity.RESULT_CANCELED)
            ConnectionWidgetConfiguration(activity, id)
        }
    }
}
