package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import de.talnolor.app.dataflow.FragmentResultManager
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.spf.R
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.OptionDescriptionView

/** The option views of the planner's connection options (the config's option definitions). */
class ConnectionOptionUiBuilder(context: android.content.Context, owner: LifecycleOwner, viewModel: ConnectionRequestViewModel) :
    OptionUiBuilder<ConnectionRequest>(context, owner, OptionUiGroup.forOptions(viewModel.state.value!!.getRequestOptions()), viewModel)

/**
 * The options of the planner's request: the connection options, the active request profile (its
 * button opens the profile list) and the extended options. It edits the request of the activity's
 * planner view model, which the next search takes.
 */
class RequestOptionsScreen : BaseScreenFragment() {
    var activeProfile: RequestProfile? = null
    var profileButton: ComplexButton? = null
    lateinit var extendedOptionsButton: View
    var optionDescriptionView: OptionDescriptionView? = null

    /** The profile picked in the profile list. */
    val pickedProfile = MutableLiveData<RequestProfile?>()
    val extendedOptionsActive = MutableLiveData(false)

    init {
        setTitle(R.string.haf_options)
    }

    // ActionClickListener 10: whether the request takes the options set here
    class OptionsUse {
        var excluded = false
    }

    val options = OptionsUse()
    lateinit var checkBox: CheckBox

    /** Excluded options are dropped from the request, and their views take no input. */
    fun applyOptions() {
        if (options.excluded) requestModel().update { it.optionValues.clear() }
        view?.findViewById<View>(R.id.options_container)?.isEnabled = !options.excluded
    }

    // TaskRunnable 15: the options back to their defaults
    /** Runs work on the screen after a delay; a new schedule replaces the one before, a null task only drops it. */
    class DelayedWork {
        private val main = android.os.Handler(android.os.Looper.getMainLooper())

        fun schedule(task: Runnable?, delayMillis: Int) {
            main.removeCallbacksAndMessages(null)
            task?.let { main.postDelayed(it, delayMillis.toLong()) }
        }
    }

    /** The option views: whether they take input, and who is told when one changes the request. */
    inner class OptionViews {
        private var listener: androidx.lifecycle.Observer<ConnectionRequest?>? = null

        fun setEnabled(enabled: Boolean) {
            view?.findViewById<View>(R.id.options_container)?.isEnabled = enabled
        }

        fun setListener(listener: androidx.lifecycle.Observer<ConnectionRequest?>?) {
            this.listener?.let { requestModel().state.removeObserver(it) }
            this.listener = listener?.also { requestModel().state.observe(viewLifecycleOwner, it) }
        }
    }

    val handler = DelayedWork()
    val optionsAdapter = OptionViews()

    /** Sets every option of the request back to its default. */
    fun resetOptions() {
        options.excluded = false
        requestModel().update { it.optionValues.clear() }
    }

    /** Shows the request's state: the use of the options. */
    fun updateView() {
        checkBox.isChecked = !options.excluded
    }

    fun requestModel(): ConnectionRequestViewModel = plannerRequestModel(requireActivity())

    fun currentRequestParams(): ConnectionRequest = requestModel().state.value!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        profileButton = ComplexButton(context, null).apply {
            id = R.id.button_options_profile
            setTitleText(getString(R.string.haf_option_profile_select))
            setOnClickListener { openProfiles() }
        }
        content.addView(profileButton)
        extendedOptionsButton = Button(context).apply {
            id = R.id.button_options_extended
            setText(R.string.haf_options_extended)
            setOnClickListener { extendedOptionsActive.value = extendedOptionsActive.value != true }
        }
        content.addView(extendedOptionsButton)
        checkBox = CheckBox(context).apply {
            setText(R.string.haf_options)
            isChecked = !options.excluded
            setOnClickListener(ActionClickListener(this@RequestOptionsScreen, 10))
        }
        content.addView(checkBox)
        optionDescriptionView = OptionDescriptionView(context, null)
        content.addView(optionDescriptionView)
        val options = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = R.id.options_container }
        val builder = ConnectionOptionUiBuilder(context, viewLifecycleOwner, requestModel())
        builder.addUiElement(options, builder.rootUiGroup)
        content.addView(options)

        FragmentResultManager.instance.setResultListener(PROFILE_REQUEST, this) { _, result ->
            val id = result.getString("de.talnolor.fragmentresults.profiles.ID")
            pickedProfile.value = TalnolorUtils.getProfileConfig().profiles.value.orEmpty().firstOrNull { it.id == id }
        }
        return ScrollView(context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pickedProfile.observe(viewLifecycleOwner, BindingObserver(this, 23))
        extendedOptionsActive.observe(viewLifecycleOwner, ObserverDispatcher(this, 10))
    }

    private fun openProfiles() {
        getNavigation().navigate(ProfileListFragment().apply {
            arguments = bundleOf("de.talnolor.fragmentarguments.profiles.REQ_CODE" to PROFILE_REQUEST)
        }, null, 0)
    }

    companion object {
        const val PROFILE_REQUEST = "RequestOptionsScreen.profile"

        /** The planner's request of [activity]: the one its options screen and its searches share. */
        @JvmStatic
        fun plannerRequestModel(activity: androidx.fragment.app.FragmentActivity): ConnectionRequestViewModel =
            ViewModelProvider(activity)[ConnectionRequestViewModel::class.java]
    }
}

typealias SearchOptionsScreen = RequestOptionsScreen

typealias OptionsScreen = RequestOptionsScreen

/** The stored options of a profile as request parameters. */
val RequestProfile.params: ConnectionRequest
    get() = ConnectionRequest().also { it.optionValues.putAll(optionValues) }

/** The planner's request parameters under the name of the options screens. */
typealias RequestParams = ConnectionRequest
