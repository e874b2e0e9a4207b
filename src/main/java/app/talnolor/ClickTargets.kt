package app.talnolor

import android.content.Context
import android.content.DialogInterface
import android.app.ProgressDialog
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.material.textfield.TextInputLayout
import de.talnolor.app.menu.actions.SimpleMenuAction
import de.talnolor.data.Journey
import de.talnolor.data.Location
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.tracking.Webbug
import de.talnolor.utils.AppUtils

/** A screen whose content can be loaded again. */
fun interface ScreenController {
    fun reload()
}

/** A search screen; its [searchHandler] runs the searches. */
open class SearchFragment : BaseScreenFragment() {
    fun interface SearchHandler {
        fun start(mode: TalnolorDataTypes.SearchMode)
    }

    var searchHandler: SearchHandler? = null

    /** Runs the search again, online. */
    fun refreshSearch() {
        searchHandler?.start(TalnolorDataTypes.SearchMode.ONLINE)
    }
}

/** A search for a mobility service, shown inside a host screen whose [Host.controller] loads the results. */
class ServiceSearchFragment : BaseScreenFragment() {
    interface Host {
        val controller: Controller
    }

    fun interface Controller {
        fun refresh()
    }

    fun host(): Host = (parentFragment ?: requireActivity()) as Host
}

/** Something in progress; [callback] is told when it is complete. */
class ProgressHolder(var callback: Callback? = null) {
    fun interface Callback {
        fun onComplete()
    }
}

/** Tracks how the user goes on with a paused usage. */
class ResumeViewModel : ViewModel() {
    fun track(event: String, value: String?) = Webbug.trackEvent(event, Webbug.Param("value", value))
}

/** The screen that offers to resume a paused usage. */
class ResumeFragment : BaseScreenFragment() {
    private val model = ResumeViewModel()

    override fun model(): ResumeViewModel = model
}

/** The time settings of a request: a time, and whether its date and its time are set. */
class TimeSettings {
    var time: DateTime = DateTime()
        private set
    var departure = true
        private set
    var dateEnabled = true
    var timeEnabled = true

    fun setTime(time: DateTime, departure: Boolean) {
        this.time = time
        this.departure = departure
    }
}

/** The screen that edits [settings]; [applyChanges] hands them on to [onApply]. */
class TimeSettingsFragment : BaseScreenFragment() {
    val settings = TimeSettings()
    var hasDate = true
    var hasTime = true
    var onApply: ((TimeSettings) -> Unit)? = null

    fun applyChanges() {
        onApply?.invoke(settings)
    }
}

/** The sign-in screen: user name and password, with their error texts. */
class LoginFragment : BaseScreenFragment() {
    lateinit var usernameField: EditText
    lateinit var passwordField: EditText
    var usernameLayout: TextInputLayout? = null
    var passwordLayout: TextInputLayout? = null
    var progressDialog: ProgressDialog? = null
}

/**
 * Signs [user] in. Stand-in: there is no sign-in service here, so it answers that signing in is not
 * available.
 */
class LoginTask(private val fragment: LoginFragment, private val user: String, private val password: String, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    override fun run() {
        AppUtils.runOnUiThread {
            fragment.progressDialog?.dismiss()
            val context = fragment.context ?: return@runOnUiThread
            Toast.makeText(context, de.talnolor.spf.R.string.haf_login_unavailable, Toast.LENGTH_LONG).show()
        }
    }
}

/** A row of a trip list; a pick goes to its [listener] with its [entry]. */
class TripListItem(val entry: Any?, var listener: Listener? = null) {
    fun interface Listener {
        fun onItemSelected(entry: Any?)
    }
}

/** The trip list. */
class TripListFragment : BaseScreenFragment() {
    /** A row's view holder with the item it shows. */
    class Holder(var currentItem: Any?)
}

/** The start of a push alert: the stop of the alert's journey from which it alerts. */
class PushStartModel : ViewModel() {
    val journey = MutableLiveData<Journey?>()
    val startIndex = MutableLiveData<Int>()
}

/** Asks for the stop from which a push alert alerts. */
class PushStartSelector(val context: Context, val model: PushStartModel) {
    fun createAdapter(items: List<LabeledValue<Location, Int>>): ArrayAdapter<LabeledValue<Location, Int>> =
        object : ArrayAdapter<LabeledValue<Location, Int>>(context, android.R.layout.simple_list_item_1, items) {
            override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup) =
                super.getView(position, convertView, parent).also { (it as android.widget.TextView).text = getItem(position)!!.label.name }
        }
}

/**
 * The choice in a list dialog, picked by [kind]: 0 sets the start stop of a push alert; the other
 * kinds are ClickHandler's.
 */
class DialogChoiceListener(private val target: Any, private val argument: Any?, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val item = (argument as ArrayAdapter<LabeledValue<Location, Int>>).getItem(which)!!
                (target as PushStartSelector).model.startIndex.value = item.value
                dialog.dismiss()
            }
            else -> ClickHandler(target, argument, kind).onClick(dialog, which)
        }
    }
}

/** Takes a picked date and time into the error screen's time. */
class DateTimeCallback(private val presenter: ErrorPresenter, @Suppress("UNUSED_PARAMETER") kind: Int) : DateTimeListener {
    override fun onDateTimeChanged(date: DateTime?, departure: Boolean) {
        presenter.state.dateTime.value = date
    }
}

/** How long before its time a push alert alerts: one of [leadTimes] (minutes). */
class LeadTimeFragment : BaseScreenFragment() {
    val leadTimes = listOf(0, 5, 10, 15, 30)
    val leadTime = MutableLiveData<Int>()
}

/** Takes the picked lead time. */
class LeadTimeClickListener(private val fragment: LeadTimeFragment, @Suppress("UNUSED_PARAMETER") kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.leadTime.value = fragment.leadTimes[which]
    }
}

/** The reminder to leave for a connection, some minutes before it. */
class ReminderFragment : BaseScreenFragment() {
    val reminderMinutes = MutableLiveData<Int>()

    /** Lets the user pick one of the numbers of [values]; the pick goes to [callback]. */
    fun showPicker(@ArrayRes values: Int, @StringRes title: Int, callback: ReminderCallback) {
        val items = resources.getStringArray(values)
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setItems(items) { _, which -> callback.onPicked(items[which].toInt()) }
            .show()
    }
}

/** Takes the picked minutes of a reminder. */
class ReminderCallback(private val fragment: ReminderFragment, @Suppress("UNUSED_PARAMETER") kind: Int) {
    fun onPicked(minutes: Int) {
        fragment.reminderMinutes.value = minutes
    }
}

/** A dialog that a screen's model asks to show. */
class DialogModel(val dialog: AlertDialog)

/** A list of journeys with its refresh action, which runs [onRefresh]. */
class JourneyListScreen : BaseScreenFragment() {
    var onRefresh: Runnable? = null
    val refreshAction: SimpleMenuAction = addSimpleMenuAction(de.talnolor.android.R.string.haf_refresh, 0, 0) { onRefresh?.run() }
}

/** A screen with one main action. */
interface ScreenWithAction {
    val action: SimpleMenuAction
}
