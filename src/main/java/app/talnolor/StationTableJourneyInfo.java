/*
 * Builds the text shown for one station-board entry, covering one or more journeys at a stop. Each
 * journey is rendered as its formatted time, message icons and attributes, and the selected
 * journey is shown in bold. The departure flag picks departure or arrival data throughout, and
 * useCountdown picks countdown or clock-time formatting in the shared RealtimeFormatter. The
 * platform, icon and description accessors all read the selected item, which falls back to the
 * first journey.
 */
package app.talnolor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.Stop;
import de.talnolor.utils.GeneralStationTableUtils;
import de.talnolor.utils.TalnolorTextUtils;
import de.talnolor.utils.ImageUtils;
import de.talnolor.utils.ProductResourceProvider;
import de.talnolor.utils.RealtimeFormatter;
import de.talnolor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StationTableJourneyInfo {

    public final Context context;
    public final RealtimeFormatter formatter;

    public List<JourneyDetails> journeys = new ArrayList<>();
    /**
     * May be out of range; see getSelectedItem and buildText for how each handles that.
     */
    public int selectedIndex;

    public int maxIconHeight;
    public final int attributeIconHeight;
    public boolean departure = true;
    public boolean useCountdown;
    public CharSequence label;
    /**
     * Set to true by buildText when any journey has message icons; nothing here sets it back to
     * false.
     */
    public boolean hasIcons = false;
    public boolean highlighted;
    public DateTime day;

    public StationTableJourneyInfo(Context context) {
        this.context = context;
        this.maxIconHeight = (context.getResources().getDimensionPixelSize(R.dimen.haf_stationtable_prodicon_maxheight));
        this.attributeIconHeight = GeneralStationTableUtils.getAttributIconHeight(context);

        formatter = new RealtimeFormatter(context);
        formatter.setShowCancelation(true);
        formatter.setRtIconResId(R.drawable.haf_rt_stboard);
    }

    public int getMaxLines() {
        return Integer.MAX_VALUE;
    }

    public TextUtils.TruncateAt getEllipsize() {
        return null;
    }

    public String getInfoName() {
        // buildText uses this name as the key when it looks up the stop message layout.
        return "StationBoardJourneyInfo";
    }

    public String getPlatform() {
        final JourneyDetails item = getSelectedItem();
        // Returns null when there is no item or the item has no stop; otherwise it formats the
        // departure or arrival platform.
        if (item == null) {
            return null;
        }
        Stop stop = item.getStop();
        if (stop == null) {
            return null;
        }
        String platform = departure ? stop.getDeparturePlatform() : stop.getArrivalPlatform();
        return StringUtils.formatPlatform(context, platform, R.string.haf_descr_platform);
    }

    public Bitmap getIcon() {
        final JourneyDetails item = getSelectedItem();
        if (item == null) {
            return null;
        }

        ProductResourceProvider prp = new ProductResourceProvider(context, item);

        // The icon is requested at maxIconHeight, which the constructor reads from a dimension
        // resource.
        return prp.getBitmap(maxIconHeight);
    }

    public JourneyDetails getSelectedItem() {
        if (journeys.isEmpty()) {
            return null;
        }
        final boolean validIndex = selectedIndex >= 0 && selectedIndex < journeys.size();
        // An out-of-range index, such as 5 with three journeys or -1, returns the first journey;
        // an empty list returns null.
        return validIndex ? journeys.get(selectedIndex) : journeys.get(0);
    }

    public String getStationDescription() {
        JourneyDetails j = getSelectedItem();
        if (j == null) {
            return null;
        }
        String stationName = j.getStop().getLocation().getName();
        int descrId = departure ? R.string.haf_descr_departure_station : R.string.haf_descr_arrival_station;
        // Inserts the station name into the departure or arrival description string.
        return context.getResources().getString(descrId, stationName);
    }

    /**
     * Appends journeys in list order until the next one would push the measured width past
     * maxWidth, then stops, and later journeys are dropped even if they would fit. With maxWidth
     * 300 and segments of 180 and 150 px, the second brings the total to 330, so only the first is
     * returned. A null textPaint disables measuring, and every journey is included.
     */
    public Spanned buildText(@Nullable TextPaint textPaint, int maxWidth) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        int totalWidth = 0;
        for (int i = 0; i < journeys.size(); i++) {
            SpannableStringBuilder journeyText = new SpannableStringBuilder();

            // put some room between multiple journeys
            if (i != 0) {
                // The spacer is part of the segment, so its width counts against maxWidth.
                journeyText.append("     ");
            }

            JourneyDetails d = journeys.get(i);

            // get layout of stationboard
            List<Message> messages = new StopMessages(LayoutCatalog.forContext(context).getLayout(getInfoName())).getMessages(d.getStop());

            List<Drawable> drawables = new ArrayList<>(messages.size());
            for (Message message : messages) {
                drawables.add(ImageUtils.getMessageIconByType(context, message));
            }
            for (Drawable drawable : drawables) {
                // Each message icon is sized to an attributeIconHeight square.
                drawable.setBounds(0, 0, attributeIconHeight, attributeIconHeight);
            }

            Stop stop = d.getStop();
            int time = departure ? stop.getDepartureTime() : stop.getArrivalTime();
            int rtTime = departure ? stop.getRtDepartureTime() : stop.getRtArrivalTime();

            boolean showDiffs = departure ? stop.hasDepartureApproxDelay() : stop.hasArrivalApproxDelay();
            boolean cancelled = departure ? stop.isDepartureCanceled() : stop.isArrivalCanceled();
            int delayColor = departure ? stop.getDepartureDelayColor() : stop.getArrivalDelayColor();

            // The countdown reference is reset for each journey to that journey's day.
            formatter.setCountdownReferenceDays(d.getDayDate().toDayNumber());

            Spannable formattedTime = useCountdown ? formatter.getFormattedCountdown(time, rtTime, showDiffs, cancelled, delayColor) : formatter.getFormattedTime(time, rtTime, showDiffs, cancelled, delayColor);
            SpannableStringBuilder timeSpannable = new SpannableStringBuilder(formattedTime);
            // The range check means an out-of-range selectedIndex bolds no journey, even though
            // getSelectedItem falls back to the first one.
            if (selectedIndex >= 0 && selectedIndex < journeys.size() && i == selectedIndex) {
                timeSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, timeSpannable.length(), 0);
            }

            boolean onDay = GeneralStationTableUtils.isOnDay(d, day, departure);
            String notOnDaySymbol = onDay ? "" : GeneralStationTableUtils.getIsNotOnDaySymbol(context);
            timeSpannable.append(notOnDaySymbol);
            journeyText.append(TalnolorTextUtils.getTextWithImages(timeSpannable, drawables));

            // carry information about icons with us
            if (drawables.size() != 0) {
                hasIcons = true;
            }

            CharSequence attributes = GeneralStationTableUtils.getAttributes(d, context, attributeIconHeight);
            if (attributes != null) {
                journeyText.append(attributes);
            }

            if (textPaint != null) {
                float width = totalWidth + StaticLayout.getDesiredWidth(journeyText, textPaint);
                // stop if max width exceeded
                if (!(width <= maxWidth)) {
                    break;
                }
                // The running total is truncated to whole pixels after each accepted journey.
                totalWidth = (int) width;
            }

            // add text
            result.append(journeyText);
        }

        return result;
    }

    public void setCountdownMode(boolean useCountdown) {
        // Formatter settings change only when the mode changes. Because useCountdown starts false,
        // a first call with false leaves the formatter untouched and never sets the delay color
        // resource.
        if (this.useCountdown != useCountdown) {
            this.useCountdown = useCountdown;
            if (useCountdown) {
                formatter.setDelayedTimeFormat(RealtimeFormatter.DelayedTimeFormat.REAL_ICON);
            }
            else {
                formatter.setDelayedTimeFormat(RealtimeFormatter.DelayedTimeFormat.REAL_TIME);
                formatter.setDelayColorResource("stationtable");
            }
        }
    }

    public void setJourneys(@NonNull List<JourneyDetails> journeys) {
        // Stores a copy, so later changes to the caller's list don't affect this entry.
        this.journeys = new ArrayList<>(journeys);
    }
}
