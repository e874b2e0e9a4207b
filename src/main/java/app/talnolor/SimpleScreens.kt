package app.talnolor

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.data.request.CancelableTask
import de.talnolor.tracking.Webbug

/** The events, on a map or as a list; [refreshList] fills the list with [events]. */
class EventOverviewScreen : BaseScreenFragment() {
    var mapView: View? = null
    var mapScreen: Fragment? = null
    var listLayout: View? = null
    var showingMap = true
    var events: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        mapView = FrameLayout(context).apply { id = View.generateViewId() }
        listLayout = ListView(context).apply { visibility = View.GONE }
        return FrameLayout(context).apply {
            addView(mapView)
            addView(listLayout)
        }
    }

    fun refreshList() {
        (listLayout as? ListView)?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, events)
    }
}

/** A screen whose content the user refreshes by pulling ([swipeRefreshLayout] calls [RefreshListener]). */
abstract class SwipeRefreshScreen : BaseScreenFragment() {
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    /** Loads the content again; the refresh indicator runs until it is done. */
    abstract fun onRefresh()

    class RefreshListener(val screen: SwipeRefreshScreen) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() = screen.onRefresh()
    }
}

/** Runs [action] at once when [refresh] is forced or the content shows, else when it shows next ([onShown]). */
class DeferredRefresher(private val action: Runnable) {
    var shown = false
        private set
    private var pending = false

    fun refresh(force: Boolean) {
        if (force || shown) {
            pending = false
            action.run()
        } else {
            pending = true
        }
    }

    fun onShown() {
        shown = true
        if (pending) refresh(true)
    }
}

/** A step of a job that shows its progress: its [state] and a [message] about it. */
class ProgressTask(val name: String) {
    enum class State { NOT_STARTED, RUNNING, DONE, FAILED }

    var state = State.NOT_STARTED
        private set
    var message: String? = null
        private set

    fun updateState(state: State, message: String?) {
        this.state = state
        this.message = message
    }
}

/** The steps of a job. */
class ProgressTaskGroup(val tasks: List<ProgressTask>)

/** The view model of a tariff screen: its tariff loader. */
class TariffScreenViewModel(tariffLoader: TariffLoader) : TariffViewModelBase(tariffLoader)

/** A screen over the current one that goes back by its [navigation]. */
class OverviewScreen : BaseScreenFragment() {
    fun navigation(): ScreenNavigation = (requireActivity() as MainActivity).screenNavigation
}

/** A screen that shows a progress dialog while its [task] runs; cancelling the dialog cancels the task. */
open class ProgressScreen : BaseScreenFragment() {
    var progressDialog: ProgressDialog? = null
    var task: CancelableTask? = null

    fun showProgress(show: Boolean) {
        if (show) progressDialog?.show() else progressDialog?.dismiss()
    }
}

/** The cancel listener of a progress dialog: kind 1 cancels the running task of a [ProgressScreen]. */
class DispatchCancelListener(private val target: Any?, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        when (kind) {
            1 -> (target as ProgressScreen).task?.cancel()
        }
    }
}

/** A screen of a connection that can load its content again. */
abstract class ConnectionScreen : BaseScreenFragment() {
    abstract fun reloadContent()
}

/** A screen whose content is brought up to date on request. */
abstract class DeferredUpdateScreen : BaseScreenFragment() {
    abstract fun refreshContent()
}

/** The settings: stored in the shared preferences "settings"; they can be reset to their defaults. */
class SettingsScreen : BaseScreenFragment() {
    /** Tracks a user action on the settings. */
    fun trackAction(action: String) = Webbug.trackEvent("settings-$action")

    /** Removes every setting, so each has its default again. */
    fun restoreDefaults() {
        requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().apply()
    }

    /** A setting of the list, stored under [key]. */
    class SettingItem(val key: String)

    /** Stores [item]'s setting as [button] shows it. */
    fun onSettingsButton(item: SettingItem, button: de.talnolor.ui.view.SettingsButton) {
        requireContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(item.key, button.isChecked).apply()
        trackAction(item.key)
    }
}

/** Answers of confirmation dialogs: kind 18 resets a [SettingsScreen]'s settings once confirmed. */
class DispatchCallback(private val target: Any?, private val kind: Int) : ConfirmationDialog.Listener {
    override fun onRefreshRequested(confirmed: Boolean, which: Int) {
        when (kind) {
            18 -> if (confirmed) (target as SettingsScreen).restoreDefaults()
        }
    }
}

/** The requests asked last; [setLastRequest] null forgets the last one. */
class RequestHistory private constructor() {
    var lastRequest: ConnectionRequest? = null
        private set

    fun setLastRequest(request: ConnectionRequest?) {
        lastRequest = request
    }

    companion object {
        private val instance = RequestHistory()

        @JvmStatic
        fun getInstance(): RequestHistory = instance
    }
}
