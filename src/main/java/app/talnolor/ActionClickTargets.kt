package app.talnolor

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talnolor.app.menu.navigationactions.NavigationAction
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.utils.AppUtils

/** The screen navigation, as the screens that open others call it. */
typealias Navigator = NavigationState

/** The navigation that shows this screen's successors. */
fun BaseScreenFragment.getNavigator(): Navigator = getNavigation()

/** Shows [screen] on top of the current one with [flags]. */
fun ScreenNavigation.pushScreen(screen: BaseScreenFragment, flags: Int) = navigate(screen, null, flags)

/** Switches a flag. */
fun LiveDataHelper.toggle(liveData: MutableLiveData<Boolean>) {
    liveData.value = liveData.value != true
}

/** Rounds this time up to the next full [minutes] (a time on such a step stays). */
fun DateTime.adjust(minutes: Int) {
    val step = minutes * 60_000L
    fields.millis = (fields.millis + step - 1) / step * step
}

/** The dismiss choice of a dialog (its back button). */
object BackButtonListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/** Cancelling a dialog dismisses it and nothing else. */
object CancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) = dialog.dismiss()
}

/** The planner's request screen: its date and time come from its view model's request. */
class ConnectionRequestFragment : BaseScreenFragment() {
    /** The request and whether its time is a departure. */
    class RequestParams(val dateTime: DateTime?, val isForward: Boolean)

    class DateTimeModel {
        val requestParams = MutableLiveData<RequestParams?>()
    }

    class ScreenViewModel : ViewModel() {
        val dateTime = DateTimeModel()
    }

    private val screenModel by lazy { androidx.lifecycle.ViewModelProvider(this)[ScreenViewModel::class.java] }

    fun getScreenViewModel(): ScreenViewModel = screenModel
}

/** Picked dates and times for a screen; [kind] 8 sets the request time of a [ConnectionRequestFragment]. */
class ResultCallback(private val target: Any, private val kind: Int) : DateTimeListener {
    override fun onDateTimeChanged(date: DateTime?, departure: Boolean) {
        when (kind) {
            8 -> (target as ConnectionRequestFragment).getScreenViewModel().dateTime.requestParams.value =
                ConnectionRequestFragment.RequestParams(date, departure)
        }
    }
}

/** A dialog to pick a date and time, [forward] for a departure; the pick goes to [listener]. */
class DateTimePickerDialog(
    private val activity: Activity,
    private val listener: DateTimeListener,
    private val dateTime: DateTime,
    private val forward: Boolean,
) {
    fun show() {
        val calendar = java.util.Calendar.getInstance().apply { timeInMillis = dateTime.fields.millis }
        android.app.DatePickerDialog(activity, { _, year, month, day ->
            android.app.TimePickerDialog(activity, { _, hour, minute ->
                calendar.set(year, month, day, hour, minute, 0)
                listener.onDateTimeChanged(DateTime(calendar.timeInMillis), forward)
            }, calendar.get(java.util.Calendar.HOUR_OF_DAY), calendar.get(java.util.Calendar.MINUTE), true).show()
        }, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH)).show()
    }
}

/** A date choice with a "now" button (ActionClickListener 12) and a [callback] told the picked day. */
class DatePickerDialog(context: Context, private val callback: DateTimeListener, var dateTime: DateTime?, private val forward: Boolean) {
    private val dialog = android.app.DatePickerDialog(context)

    init {
        dialog.setOnDateSetListener { _, year, month, day ->
            val calendar = java.util.Calendar.getInstance().apply { timeInMillis = (dateTime ?: DateTime()).fields.millis }
            calendar.set(year, month, day)
            dateTime = DateTime(calendar.timeInMillis)
            callback.onDateTimeChanged(dateTime, forward)
        }
        updateViews()
    }

    /** Shows [dateTime] (now when there is none) in the picker. */
    fun updateViews() {
        val calendar = java.util.Calendar.getInstance().apply { timeInMillis = (dateTime ?: DateTime()).fields.millis }
        dialog.updateDate(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH))
    }

    fun show() = dialog.show()
}

/** Two radio buttons of one option: [firstChecked] follows the first. */
class RadioOptionGroup(val firstButton: CompoundButton, val secondButton: CompoundButton) {
    var firstChecked = firstButton.isChecked
}

/** A list of [content] whose rows tell [listener] the picked value. */
class SelectionAdapter(val content: Content, val listener: OnItemClickListener) {
    class Item(val label: String, val value: Any?)

    class Content(val items: List<Item>)

    fun interface OnItemClickListener {
        fun onItemClick(value: Any?)
    }

    /** The row at [position]; a click picks its value (ActionClickListener 15). */
    inner class ItemViewHolder(private val position: Int) {
        val outer: SelectionAdapter get() = this@SelectionAdapter

        fun itemPosition(): Int = position
    }
}

/** The screen or activity that option dialogs report to. */
interface OptionsHost {
    /** Told the [selection] when a dialog's choice is taken. */
    fun interface Callback {
        fun onSelected(selection: Any?)
    }

    val callback: Callback?
    val selection: Any?
}

/** The dialogs of the request options. */
object OptionsDialogs {
    /** An options dialog; its OK (ActionClickListener 16) reports to the owner's callback. */
    class OptionsDialog : DialogFragment() {
        /** The fragment or activity this dialog belongs to. */
        fun findOwner(): Any? = parentFragment ?: activity
    }
}

/** A screen whose button runs an action that may open other screens. */
abstract class ActionScreen : BaseScreenFragment() {
    abstract fun performAction(activity: Activity, navigator: Navigator)
}

/** Asks [fragment]'s user for [permissions] and tells a callback the outcome. */
class PermissionHelper(private val fragment: Fragment, private val permissions: Array<String>) {
    fun interface ResultCallback {
        fun onResult(granted: Boolean)
    }

    private var callback: ResultCallback? = null

    /** Granted already: told at once; else the user is asked. */
    fun request(context: Context, callback: ResultCallback) {
        if (permissions.all { AppUtils.hasPermission(context, it) }) return callback.onResult(true)
        this.callback = callback
        @Suppress("DEPRECATION")
        fragment.requestPermissions(permissions, REQUEST_CODE)
    }

    fun onResult(granted: Boolean) {
        callback?.onResult(granted)
        callback = null
    }

    companion object {
        const val REQUEST_CODE = 7001
    }
}

/** A screen that needs [permissionHelper]'s permissions before it can go on. */
open class PermissionRequestScreen(permissions: Array<String>) : BaseScreenFragment() {
    val permissionHelper = PermissionHelper(this, permissions)

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            permissionHelper.onResult(grantResults.isNotEmpty() && grantResults.all { it == android.content.pm.PackageManager.PERMISSION_GRANTED })
        }
    }
}

/** Permission outcomes for a screen; [kind] 12: granted goes back from a [PermissionRequestScreen]. */
class NavigationResultCallback(private val target: Any, private val kind: Int) : PermissionHelper.ResultCallback {
    override fun onResult(granted: Boolean) {
        when (kind) {
            12 -> if (granted) (target as PermissionRequestScreen).handleBackAction()
        }
    }
}

/** The search of a request screen: [currentParams] is searched again on refresh (ActionClickListener 20). */
class RequestViewModel : ViewModel() {
    val currentParams = MutableLiveData<ConnectionRequest?>()
    val searches = MutableLiveData<Pair<ConnectionRequest, Boolean>>()

    /** Starts a search of [params]; [refresh] keeps the shown result until the new one is there. */
    fun search(params: ConnectionRequest, refresh: Boolean) {
        searches.value = params to refresh
    }
}

/** The header of a request screen: the options panel opens or closes. */
class HeaderActions(private val optionsView: View) {
    fun showOptions(show: Boolean) {
        optionsView.visibility = if (show) View.VISIBLE else View.GONE
    }
}

/** Tells that a permission is missing; its button opens the app's settings (ActionClickListener 23). */
class PermissionHintFragment : BaseScreenFragment()

/** A shortcut to the train search (ActionClickListener 24). */
class TrainSearchShortcutScreen : BaseScreenFragment()

/** A request to open a screen by its navigation action. */
class ScreenRequest private constructor(private val action: NavigationAction?) {
    class Builder {
        private var action: NavigationAction? = null

        fun setAction(action: NavigationAction): Builder = apply { this.action = action }

        /** Opens the action's screen, or the app's start without one. */
        fun open(navigator: Navigator) = ScreenRequest(action).open(navigator)
    }

    private fun open(navigator: Navigator) {
        (navigator as ScreenNavigation).navigate(action ?: de.talnolor.app.menu.navigationactions.Home)
    }
}

/** The event details; its map button shows the event on a map (ActionClickListener 1). */
class EventDetailsFragment : BaseScreenFragment()
