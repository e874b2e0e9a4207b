/*
 * A bottom sheet that shares a location's name as plain text through the system share chooser,
 * with a date and time added when one is chosen. The constructor inflates the layout, proposes a
 * default time from the given one and wires the buttons. updateTime is the one place that stores
 * selectedTime and refreshes the time label and the delete button. The pickers and the delete
 * button both go through it. The share button reads selectedTime only when tapped, so it always
 * shares the last value updateTime stored.
 */
package app.talnolor

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.talnolor.data.Location
import de.talnolor.spf.R
import de.talnolor.utils.StringUtils
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.material.BottomSheetUtils
import java.util.Calendar

@SuppressLint("InflateParams")
public class LocationShareDialog(
    context: Context,
    val location: Location,
    dateTime: DateTime?
) :
    BottomSheetDialog(context, R.style.HaConTheme_BottomSheet) {
    public var selectedTime: DateTime? = null
    init {
        val inflater = LayoutInflater.from(getContext())
        var defaultTime: DateTime? = null
        val view = inflater.inflate(de.talnolor.android.R.layout.haf_share_location_dialog, null)
        val txtLocationName = view.findViewById<TextView>(R.id.location_name)
        txtLocationName?.let {
            it.text = location.name
        }
        val btnInputTime = view.findViewById<TextView>(R.id.input_time)
        val btnDelete = view.findViewById<View>(R.id.button_delete)
        if (dateTime != null) {
            // round up to the next full half hour
            val offset = +30 // minutes
            // Whole minutes since the epoch; integer division drops seconds and milliseconds.
            val currentTime = dateTime.fields.millis / (60 * 1000)
            // Subtracting one before flooring keeps an exact half hour unchanged and lifts
            // anything later to the next one. For example, 600 gives 599/30*30+30 = 600, and 601
            // gives 600/30*30+30 = 630.
            val currentTimeWithOffset = (currentTime - 1) / 30 * 30 + offset
            defaultTime = DateTime()
            defaultTime.fields.millis = currentTimeWithOffset * (60 * 1000)
        }

        // Also runs when defaultTime is null, so the label starts empty and the delete button
        // starts hidden.
        updateTime(defaultTime, btnInputTime, btnDelete)
        btnInputTime?.setOnClickListener { v: View? -> showDatePickerDialog(btnInputTime, btnDelete) }
        btnDelete?.setOnClickListener { v: View? -> updateTime(null, btnInputTime, btnDelete) }

        val btnCancel = view.findViewById<View>(R.id.button_close)
        btnCancel?.setOnClickListener { v: View? -> dismiss() }
        val btnShare = view.findViewById<View>(R.id.button_share)
        // The lambda reads the property at tap time rather than capturing the value at
        // construction.
        btnShare?.setOnClickListener { v: View? -> sendShareIntent(view, location, selectedTime) }
        BottomSheetUtils.setContentViewAndAdjustHeight(this, view)
    }

    /**
     * Stores the time and mirrors it in the UI. With null, the label is set to an empty string and
     * the delete button is hidden. Otherwise the label shows the formatted date and time, and the
     * delete button is shown.
     */
    public fun updateTime(dateTime: DateTime?, btnInputTime: TextView?, btnDelete: View?) {
        selectedTime = dateTime
        btnInputTime?.let {
            val dateText: String? = if (dateTime == null) null else it.getContext().getString(
                R.string.haf_datetime_format,
                StringUtils.getNiceDate(it.getContext(), dateTime),
                StringUtils.getNiceTime(it.getContext(), dateTime)
            )
            it.setText(dateText ?: "")
        }
        btnDelete?.let {
            ViewUtils.setVisible(it, dateTime != null)
        }
    }

    /** Lets the user pick a date, then a time; the picked moment becomes the selected time. */
    private fun showDatePickerDialog(btnInputTime: TextView, btnDelete: View?) {
        // The pickers start from the current selection, or from a fresh DateTime when nothing is
        // selected.
        val calendar = Calendar.getInstance().apply { timeInMillis = (selectedTime ?: DateTime()).fields.millis }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            TimePickerDialog(context, { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                // Only hour and minute are replaced, so seconds and milliseconds carry over from
                // the starting time.
                updateTime(DateTime(calendar.timeInMillis), btnInputTime, btnDelete)
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** Shares the location's name, with the time where one is selected, through the share sheet. */
    private fun sendShareIntent(view: View, location: Location, time: DateTime?) {
        val text = if (time == null) location.name else view.context.getString(
            R.string.haf_share_location_at, location.name,
            StringUtils.getNiceDate(view.context, time), StringUtils.getNiceTime(view.context, time)
        )
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // A null chooser title lets the platform use its default.
        view.context.startActivity(Intent.createChooser(send, null))
        dismiss()
    }

    public companion object {
        @JvmField
        val DEFAULT_OFFSET = 0
    }
}
