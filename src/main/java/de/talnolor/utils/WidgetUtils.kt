package de.talnolor.utils

import android.appwidget.AppWidgetManager
import android.content.Context

/** Sizes of home-screen widgets. */
object WidgetUtils {
    /** The height of widget [widgetId] in pixels, from the launcher's minimum height in dp; 0 when not told. */
    @JvmStatic
    fun getAppWidgetHeightInPixel(context: Context, widgetId: Int): Int {
        val dp = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
