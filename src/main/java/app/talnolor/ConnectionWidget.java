/*
 * Builds the contents of a home-screen widget that lists upcoming connections for a stored
 * request. updateViews drives the work: loadConnections decides whether cached results, recorded
 * in numbered JSON files per widget, are still usable; otherwise fetchConnections runs a fresh
 * search and pages until enough connections exist; fillConnectionList then renders one row per
 * connection still to depart. The row count maxLines, set from the widget's height, bounds both
 * paging and rendering. The loader field carries the last search listener so updateViews can show
 * its error.
 */
package app.talnolor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import de.talnolor.app.MainConfig;
import android.widget.RemoteViews;

import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.spf.R;
import de.talnolor.tracking.Webbug;
import de.talnolor.utils.ByteArrayTools;
import de.talnolor.utils.ErrorMessageFormatter;
import de.talnolor.utils.ProductResourceProvider;
import de.talnolor.utils.RealtimeFormatter;
import de.talnolor.utils.StringUtils;
import de.talnolor.utils.WidgetUtils;

import java.util.Calendar;
import java.util.Locale;

public class ConnectionWidget extends BaseWidget<ConnectionRequest> {

    public int maxLines;
    /**
     * Replaced on each fetchConnections call; updateViews reads its error to explain an empty
     * result.
     */
    public ConnectionLoadListener loader;

    /**
     * One line's minimum height is held back and at least two rows are kept: a 400 px widget with
     * 80 px lines gives 400/80 - 1 = 4 rows, while 100 px gives 0, raised to 2.
     */
    public ConnectionWidget(Context context, int widgetId, ConnectionRequest connValues) {
        super(context, widgetId, connValues);

        int widgetHeight = WidgetUtils.getAppWidgetHeightInPixel(context, widgetId);
        int lineHeight = context.getResources().getDimensionPixelSize(R.dimen.haf_widget_connection_line_min_height);
        maxLines = Math.max(2, (widgetHeight / lineHeight) - 1);
    }

    /**
     * Index 0 holds the first page of results and each further page the next index; the deletion
     * loops rely on the indices being consecutive.
     */
    public final String getCacheFileName(int index) {
        return "widget.connection." + widgetId + "_" + index + ".json";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return de.talnolor.android.R.layout.haf_widget_connection;
    }

    /**
     * Deletion stops at the first index with no file, so files after a gap are left behind.
     */
    @Override
    public void clearCache() {
        int i = 0;
        while (context.deleteFile(getCacheFileName(i))) {
            i++;
        }
    }

    /**
     * The request is moved to the current time before loading. Any exception is logged and
     * swallowed, leaving the views as far as they were filled. nextUpdate is only ever lowered
     * here.
     */
    @Override
    public void updateViews(RemoteViews views) {

        DateTime now = new DateTime();
        request.applyDate(now, false);
        try {
            ConnectionGroup connections = loadConnections(now, views);
            views.setTextViewText(de.talnolor.android.R.id.widget_top_location, request.getOrigin().getName() + "\n" + request.getDestination().getName());
            // A non-null result always rebuilds the list; the fallback text appears only when
            // nothing was loaded, preferring the loader's error message over the generic text.
            if (connections != null && connections.getConnectionCount() >= 0) {
                views.removeAllViews(de.talnolor.android.R.id.widget_member_layout);
                fillConnectionList(views, connections);
            } else {
                CharSequence msg = context.getString(R.string.haf_no_connection);
                if (loader != null && loader.error != null) {
                    msg = ErrorMessageFormatter.formatErrorForOutput(context, loader.error);
                }
                views.setTextViewText(de.talnolor.android.R.id.widget_default_text, msg);
            }
            if (connections != null) {
                nextUpdate = Math.min(nextUpdate, getNextUpdateTime(connections));
            }
        } catch (Exception e) {
            Log.w("WIDGET LOG", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

    }

    /**
     * Returns cached or fresh connections, possibly null; only a successful fresh load updates the
     * timestamp text, sets connectionFound and sends the tracking event.
     */
    public final ConnectionGroup loadConnections(DateTime now, RemoteViews views) {
        boolean loadData = false;
        boolean updated = false;
        // cached results are only used within five minutes after the app was last online
        long lastForgroundTime = (context.getSharedPreferences("prefer",
                Context.MODE_PRIVATE).getLong("lastonline", 0) + (60 * 5 * 1000)) / (60 * 1000) * (60 * 1000);
        // The deadline is last-online plus five minutes, floored to a whole minute: last online at
        // 10:02:30 gives 10:07:00, and from then on a fresh load is forced.
        if (System.currentTimeMillis() >= lastForgroundTime) {
            loadData = true;
        }
        ConnectionGroup connections = null;
        if (!loadData) {
            connections = fetchConnections(AbstractLoader.RecordingMode.LOAD);
            int before = -1;
            if (connections != null) {
                // When the next connection is the first one it is checked again: it counts only if
                // its day is after today, or it is today and departs at or after the current
                // minute; otherwise before becomes -1 and the cache is discarded.
                before = ConnectionHelper.indexOfNextConnection(connections, now);
                if (before == 0) {
                    int hourNow = now.toDayNumber();
                    int minuteNow = (int) ((now.getFields().getMillis() - new DateTime(hourNow, 0).getFields().getMillis()) / 60000);
                    int tstamp = connections.get(0).getDate().toDayNumber();
                    if (tstamp > hourNow || (tstamp == hourNow && connections.get(0).getDeparture().getDepartureTime() >= minuteNow)) {
                        before = 0;
                    } else {
                        before = -1;
                    }
                }
            }
            // The cache is also dropped if fewer than maxLines connections remain from the next
            // one: before 3, maxLines 4 and 6 connections give 3 + 4 > 6, so data is reloaded.
            if (before == -1 || connections == null || before + maxLines > connections.getConnectionCount()) {
                loadData = true;
            }
        }
        if (loadData) {
            // Old page files are removed first, so stale higher-index pages cannot be read back
            // alongside the new first page.
            for (int i = 0; context.deleteFile(getCacheFileName(i)); i++) {
            }
            connections = fetchConnections(AbstractLoader.RecordingMode.STORE);
            if (connections != null) {
                connectionFound = true;
                Webbug.trackEvent("connection-request");
                updated = true;
            }
        }
        if (updated) {
            views.setTextViewText(de.talnolor.android.R.id.widget_top_update, StringUtils.getNiceTime(context, now));
        }
        return connections;
    }

    /**
     * A fresh listener is attached and the first page is recorded under cache index 0, stored or
     * read back depending on recordingMode. On failure the job is cancelled, but whatever result
     * the listener holds is still used.
     */
    public final ConnectionGroup fetchConnections(AbstractLoader.RecordingMode recordingMode) {
        ConnectionSearchTask task = new ConnectionSearchTask(RequestServices.get(context), request);
        task.setListener(loader = new ConnectionLoadListener());
        int i = 0;
        task.setRecording(recordingMode, getCacheFileName(i));
        task.search();
        if (!loader.isSuccessful()) {
            task.job.cancel(null);
        }
        ConnectionGroup connections = loader.result;
        if (connections == null) {
            return null;
        }
        int oldCount;
        // Pages are requested until there are maxLines + 2 connections, e.g. 6 for 4 rows, each
        // recorded under the next cache index. Paging runs as a background job that this thread
        // waits for. The loop ends when paging fails or adds nothing, which also covers a task
        // with no connections to page from.
        while (connections.getConnectionCount() < maxLines + 2) {
            oldCount = connections.getConnectionCount();
            task.setRecording(recordingMode, getCacheFileName(++i));
            ConnectionGroup loaded = task.connections;
            if (loaded != null) {
                // requests further connections in the background
                SearchTask.ResultHandler handler = task.new ResultHandler(true);
                PagingRequest pagingRequest = new PagingRequest(loaded, null);
                Coroutines.join(Coroutines.launch(BackgroundScope.INSTANCE, null, 0, new PagingJob(task, handler, pagingRequest, null), 3, null));
                connections = loader.result;
            }
            if (!loader.isSuccessful() || connections.getConnectionCount() <= oldCount) {
                break;
            }
        }
        return connections;
    }

    /**
     * Adds up to maxLines rows, scanning in order and skipping departed connections, so fewer rows
     * appear when most have left.
     */
    public final void fillConnectionList(RemoteViews views, ConnectionGroup connections) {
        int connectionCount = connections.getConnectionCount();
        int coutToShow = Math.min(connectionCount, maxLines);
        int c = 0;
        DateTime now = new DateTime();
        // curTime is the minutes between now and DateTime(today's day number, 0), the scale
        // departure times are compared on.
        int curTime = (int) ((now.getFields().getMillis() - new DateTime(now.toDayNumber(), 0).getFields().getMillis()) / 60000);
        // i is incremented at the top of the body, so continue still advances it; the loop also
        // ends after the last connection when fewer than coutToShow were shown.
        for (int i = -1; c < coutToShow && i < connectionCount - 1; ) {
            i++;
            Connection conn = connections.get(i);
            int startTime = conn.getDeparture().getDepartureTime();
            int hour = conn.getDate().toDayNumber();
            int rtTime = conn.getDeparture().getRtDepartureTime();
            // Only a positive delay shifts the effective start. If the computed delay is 7, a 595
            // departure counts as 602, so with curTime 600 it is still shown.
            int startTimeInMinutes = startTime;
            if (rtTime >= 0) {
                int delay = ByteArrayTools.calculateDelay(ConnectionHelper.timeDifference(rtTime, startTimeInMinutes));
                startTimeInMinutes += Math.max(0, delay);
            }
            // skip connections that have already departed
            if (hour >= now.toDayNumber() && !(startTimeInMinutes < curTime && hour == now.toDayNumber())) {
                c++;
            } else {
                continue;
            }
            String pkg = context.getPackageName();
            RemoteViews connectionView = new RemoteViews(pkg, de.talnolor.android.R.layout.haf_widget_entry_conn);
            boolean trainNamed = false;
            boolean trainVisible = true;
            try {
                // A walk section directly after any non-journey section is left out; other
                // sections each get an icon row. Only the first journey section is named and
                // supplies the entry's platform.
                for (int k = 0; k < conn.getSectionCount(); k++) {
                    Section cs = conn.getSection(k);
                    if (!trainVisible && cs instanceof WalkSection) {
                        continue;
                    }
                    if (cs instanceof JourneySection) {
                        trainVisible = true;
                    } else {
                        trainVisible = false;
                    }
                    pkg = context.getPackageName();
                    RemoteViews connectionElemView = new RemoteViews(pkg, de.talnolor.android.R.layout.haf_widget_entry_conn_elem);

                    connectionElemView.setImageViewResource(de.talnolor.android.R.id.widget_line_haf_icon, new ProductResourceProvider(context, conn.getSection(k)).getDrawableResourceId());
                    if (cs instanceof JourneySection) {
                        if (!trainNamed) {
                            connectionElemView.setTextViewText(de.talnolor.android.R.id.widget_train_name, ((JourneySection) cs).getJourney().getName());

                            String trainPlatform = cs.getDeparture().getDeparturePlatform();
                            if (trainPlatform != null && !TextUtils.isEmpty(trainPlatform)) {
                                connectionView.setTextViewText(de.talnolor.android.R.id.widget_gleis,
                                        StringUtils.formatPlatform(context, trainPlatform, R.string.haf_platform_format));
                            }
                            trainNamed = true;
                        }
                    } else {
                        connectionElemView.setTextViewText(de.talnolor.android.R.id.widget_train_name, "");
                    }
                    connectionView.addView(de.talnolor.android.R.id.widget_conn_list, connectionElemView);
                }
                String infoText = null;
                int icnResId = de.talnolor.android.R.drawable.haf_ic_rt_info;
                // The first matching case wins: cancellation with alternative, then any
                // alternative, then cancellation, then delay; with none of them the realtime icon
                // is hidden.
                if (conn.getProblemState() == TalnolorDataTypes.ProblemState.CANCEL && conn.getAlternatives() == TalnolorDataTypes.Alternatives.HAS_ALTERNATIVE) {
                    infoText = context.getResources().getString(R.string.haf_has_rtinfo);
                    icnResId = R.drawable.haf_ic_rt_cancel;
                } else if (conn.getAlternatives() == TalnolorDataTypes.Alternatives.HAS_ALTERNATIVE) {
                    infoText = context.getResources().getString(R.string.haf_rt_hasalt);
                    icnResId = R.drawable.haf_ic_rt_cancel;
                } else if (conn.getProblemState() == TalnolorDataTypes.ProblemState.CANCEL) {
                    infoText = context.getResources().getString(R.string.haf_rt_cancel);
                    icnResId = R.drawable.haf_ic_rt_cancel;
                } else if (conn.getProblemState() == TalnolorDataTypes.ProblemState.DELAY) {
                    infoText = context.getResources().getString(R.string.haf_rt_delay);
                    icnResId = R.drawable.haf_ic_rt_warn;
                }
                if (infoText != null) {
                    connectionView.setTextViewText(de.talnolor.android.R.id.widget_rt_text, infoText);
                    connectionView.setImageViewResource(de.talnolor.android.R.id.widget_rt_icon, icnResId);
                    connectionView.setViewVisibility(de.talnolor.android.R.id.widget_rt_icon, View.VISIBLE);
                } else {
                    connectionView.setViewVisibility(de.talnolor.android.R.id.widget_rt_icon, View.GONE);
                }
                int j = ConnectionHelper.getFirstJourneyIndex(conn);
                // Integer.MIN_VALUE marks that there is no journey section or it has no realtime
                // departure, and the delay field is then blanked. A delay of 0 shows as +0;
                // negative values carry their own sign.
                int delay = Integer.MIN_VALUE;
                if (j < conn.getSectionCount()) {
                    int rtTime2 = conn.getSection(j).getDeparture().getRtDepartureTime();
                    if (rtTime2 >= 0) {
                        delay = ByteArrayTools.calculateDelay(ConnectionHelper.timeDifference(rtTime2, conn.getSection(j).getDeparture().getDepartureTime()));
                    }
                }
                if (delay != Integer.MIN_VALUE) {
                    if (delay >= 0) {
                        connectionView.setTextViewText(de.talnolor.android.R.id.widget_start_delay, "+" + delay);
                    } else {
                        connectionView.setTextViewText(de.talnolor.android.R.id.widget_start_delay, "" + delay);
                    }
                    RealtimeFormatter formatter = new RealtimeFormatter(context);
                    connectionView.setTextColor(de.talnolor.android.R.id.widget_start_delay, formatter.getDelayColor(conn.getSection(j).getDeparture().getDepartureDelayColor(), delay, "connection"));
                } else {
                    connectionView.setTextViewText(de.talnolor.android.R.id.widget_start_delay, "");
                }
                // without the setting, or without a ride, the start time is taken from the first section
                if (!MainConfig.instance.useTransportTimes() || j >= conn.getSectionCount())
                    j = 0;

                int time = conn.getSection(j).getDeparture().getDepartureTime();
                // Hours wrap at 24, so a next-day 1530 (25:30) shows as 01:30.
                connectionView.setTextViewText(de.talnolor.android.R.id.widget_start_time, String.format(Locale.getDefault(), "%02d:%02d", (time / 60) % 24, (time % 60)));
                // without the setting, the end time is taken from the last section
                int lastTransport = ConnectionHelper.getLastJourneyIndex(conn);
                if (!MainConfig.instance.useTransportTimes())
                    lastTransport = conn.getSectionCount() - 1;
                time = conn.getSection(lastTransport).getArrival().getArrivalTime();
                connectionView.setTextViewText(de.talnolor.android.R.id.widget_end_time, String.format(Locale.getDefault(), "%02d:%02d", (time / 60) % 24, (time % 60)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            views.addView(de.talnolor.android.R.id.widget_member_layout, connectionView);
        }
    }

}
