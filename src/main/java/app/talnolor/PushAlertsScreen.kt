package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.switchmaterial.SwitchMaterial
import de.talnolor.data.ConnectionPushAbo
import de.talnolor.data.IntervalPushAbo
import de.talnolor.data.PushEvent
import de.talnolor.notification.registration.PushRegistrationHandler
import de.talnolor.spf.R
import de.talnolor.utils.UiUtils
import kotlinx.coroutines.launch

/** The events that the push alerts got, by abo id. */
object PushEventStore {
    val events = HashMap<String, MutableList<PushEvent>>()
}

/**
 * The push alerts (the Push navigation action): the device's abos with their events, the switch that
 * pauses all of them at the push server, and the setup of an interval alert.
 */
class PushAlertsScreen : BaseScreenFragment() {
    /** Whether the alerts are paused; null while there is none to pause. */
    val paused = MutableLiveData<Boolean?>()

    /** Runs the screen's deferred work on the main thread. */
    val handler = android.os.Handler(android.os.Looper.getMainLooper())

    init {
        setTitle(R.string.haf_nav_title_push)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val pauseSwitch = SwitchMaterial(context).apply { id = R.id.switch_push_pause; setText(R.string.haf_push_pause) }
        root.addView(pauseSwitch)
        root.addView(Button(context).apply {
            id = R.id.button_push_interval_setup
            setText(R.string.haf_push_setup_interval)
            setOnClickListener { IntervalPushScreens.showSetup(this@PushAlertsScreen, RequestOptionsScreen.plannerRequestModel(requireActivity()).state.value!!) }
        })
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = R.id.list_push_alerts }
        root.addView(list)
        val abos = PushManager.instance().store.values.filterIsInstance<RepeatingPushAbo>()
        if (abos.isEmpty()) list.addView(TextView(context).apply { setText(R.string.haf_push_alerts_empty) })
        for (abo in abos) {
            val events = PushEventStore.events[abo.id].orEmpty()
            val item: ConnectionAboBase? = if (abo is ConnectionPushAbo) ConnectionAboWithEvents(abo, events) else null
            val lines = listOf("${abo.id}: ${abo.getOperationDaysText()}") + (item?.pushEvents() ?: events).map { "  ${it.text}" }
            list.addView(TextView(context).apply { text = lines.joinToString("\n") })
        }

        paused.observe(viewLifecycleOwner, BindingObserver(pauseSwitch, 25))
        val registration = PushRegistrationHandler.getInstance().getUserId(context)
        if (paused.value == null && registration != null && abos.isNotEmpty()) paused.value = false
        pauseSwitch.setOnCheckedChangeListener { _, checked ->
            if (registration == null || paused.value == null || paused.value == checked) return@setOnCheckedChangeListener
            val manager = PushPauseManager(context.applicationContext, registration, abos.first().id)
            lifecycleScope.launch { pauseSubscriptions(PauseTask(pauseSwitch, checked), manager, checked) }
        }
        return ScrollView(context).apply { addView(root) }
    }

    /** The switch is off while the pause call runs; it then shows the server's state, or the old one. */
    private inner class PauseTask(private val pauseSwitch: View, private val checked: Boolean) : CompletionTask {
        override fun onStart() {
            pauseSwitch.isEnabled = false
        }

        override fun onSuccess(result: Boolean?) {
            pauseSwitch.isEnabled = true
            paused.value = result
        }

        override fun onFailure() {
            pauseSwitch.isEnabled = true
            paused.value = !checked
        }
    }
}

/** The screens that set up a push alert. */
object IntervalPushScreens {
    /** Opens the setup of an interval alert for the connections of [params]. */
    @JvmStatic
    fun showSetup(screen: BaseScreenFragment, params: ConnectionRequest) {
        screen.getNavigation().navigate(IntervalPushSetupScreen(), null, 0)
    }
}

/**
 * The setup of an interval alert: its repeat days (PushRepeatFragment, sharing the PushViewModel of
 * this screen's scope) and the button that subscribes it at the push server.
 */
class IntervalPushSetupScreen : BaseScreenFragment() {
    private val scopeName get() = "IntervalPushSetup." + identityHashHex()

    init {
        setTitle(R.string.haf_push_setup_interval)
    }

    /** Kept by the activity, so the repeat-days screen edits the same abo while this screen is away. */
    fun pushViewModel(): PushViewModel = requireActivity().scopedViewModelProvider(requireActivity(), scopeName)[PushViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val model = pushViewModel()
        if (model.aboLive.value == null) model.setAbo(IntervalPushAbo("interval-" + System.currentTimeMillis()))
        val days = TextView(context)
        model.aboLive.observe(viewLifecycleOwner) { abo -> days.text = (abo as? RepeatingPushAbo)?.getOperationDaysText() }
        val repeat = Button(context).apply {
            id = R.id.button_push_repeat
            setText(R.string.haf_push_repeat)
            val scope = scopeName
            setOnClickListener { getNavigation().navigate(PushRepeatFragment().apply { arguments = bundleOf("ScopedViewModels.scopeName" to scope) }, null, 0) }
        }
        val subscribe = Button(context).apply {
            id = R.id.accept_button
            setText(R.string.haf_accept)
            setOnClickListener { subscribe(model.aboLive.value ?: return@setOnClickListener) }
        }
        return LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(days); addView(repeat); addView(subscribe) }
    }

    private fun subscribe(abo: PushSubscription) {
        val context = requireContext().applicationContext
        lifecycleScope.launch {
            try {
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val registration = PushRegistrationHandler.getInstance().register(context)
                    PushServerClient.addSubscription(context, registration, abo.id)
                }
            } catch (e: NetworkException) {
                UiUtils.showToast(context, R.string.haf_error_push)
                return@launch
            }
            PushManager.instance().store[abo.id] = abo
            handleBackAction()
        }
    }
}
