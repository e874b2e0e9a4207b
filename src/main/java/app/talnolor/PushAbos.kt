package app.talnolor

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import de.talnolor.data.PushEvent
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

/** What the push screens need of a push alert: its id. */
interface ConnectionPushArgs {
    val id: String
}

/** A push alert with the events it got. */
abstract class ConnectionAboBase {
    abstract fun pushArgs(): ConnectionPushArgs

    abstract fun pushEvents(): List<PushEvent>
}

/** A push alert that is active on its [repeatDays] of the week. */
open class RepeatingPushAbo(id: String, connection: Connection?, var repeatDays: Set<DayOfWeek> = DayOfWeek.values().toSet()) :
    PushSubscription(id, connection) {
    /** The days in week order, short names joined by commas. */
    fun getOperationDaysText(locale: Locale = Locale.getDefault()): String =
        repeatDays.sorted().joinToString(", ") { it.getDisplayName(TextStyle.SHORT, locale) }

    /** The last day the abo repeats on (the end of the timetable), when known. */
    var timetableEndDate: DateTime? = null

    fun getTimetableEnd(): DateTime? = timetableEndDate
}

/**
 * The push alert the push screens edit ([aboLive]; [selected] in the alerts list) and its repeat days
 * while they are edited. The push server is not reachable, so accepted changes stay on the device.
 */
class PushViewModel : ViewModel() {
    var selected: PushSubscription? = null
        private set

    fun select(subscription: PushSubscription) {
        selected = subscription
    }

    val aboLive = MutableLiveData<PushSubscription?>()

    /** Whether the alerts are being loaded. */
    val loading = MutableLiveData(false)

    fun setLoading(loading: Boolean) {
        this.loading.value = loading
    }

    val repeatDays = MutableLiveData<Set<DayOfWeek>>(emptySet())

    fun setAbo(abo: PushSubscription?) {
        aboLive.value = abo
        repeatDays.value = (abo as? RepeatingPushAbo)?.repeatDays ?: emptySet()
    }

    fun setRepeatDay(day: DayOfWeek, on: Boolean) {
        val days = repeatDays.value.orEmpty()
        repeatDays.value = if (on) days + day else days - day
    }

    /** Whether each day of the week is a repeat day. */
    val selections: Map<DayOfWeek, LiveData<Boolean>> = DayOfWeek.values().associateWith { day -> repeatDays.map { day in it } }

    /** The names of the selected days, joined by ", " (ChangeObserver 0 keeps it current). */
    inner class SelectionSummary : MutableLiveData<String>() {
        val outer: PushViewModel get() = this@PushViewModel
    }

    /** Gives the edited days to the repeating abo. */
    fun acceptRepeatDays() {
        val abo = aboLive.value as? RepeatingPushAbo ?: return
        abo.repeatDays = repeatDays.value.orEmpty()
        aboLive.value = abo
    }
}

/** The accept button of the repeat-days screen: takes the days and leaves the screen. */
class PushRepeatClickListener(private val viewModel: PushViewModel, private val screen: BaseScreenFragment, private val case: Int) :
    android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        viewModel.acceptRepeatDays()
        screen.handleBackAction()
    }
}

/** A checkbox per day of the week, in step with the view model's repeat days. */
object CheckboxesBinder {
    @JvmStatic
    fun bind(context: Context, owner: LifecycleOwner, container: ViewGroup, viewModel: PushViewModel) {
        val boxes = DayOfWeek.values().associateWith { day ->
            CheckBox(context).apply {
                text = day.getDisplayName(TextStyle.FULL, Locale.getDefault())
                setOnClickListener { viewModel.setRepeatDay(day, isChecked) }
                container.addView(this)
            }
        }
        viewModel.repeatDays.observe(owner) { days -> boxes.forEach { (day, box) -> box.isChecked = day in days } }
    }
}
