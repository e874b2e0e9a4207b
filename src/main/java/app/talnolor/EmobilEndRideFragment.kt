/*
 * Shows the end-ride screen for an e-mobility booking: it inflates the layout, wires a click
 * listener to the end-ride button and binds the view model's return places, button state, text and
 * errors to the views. The view model is fetched lazily from a store picked by scopeName, so
 * screens opening this fragment with the same scope name get the same instance. Observers are tied
 * to viewLifecycleOwner, so they stop when the view is torn down.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelLazy

open class EmobilEndRideFragment : BaseFragment() {
    @StringRes
    var textRes = de.talnolor.spf.R.string.haf_xbook_emobil_car_end_ride_dialog_text

    /** The key of the view-model store that this fragment shares with the screen that opened it. */
    val scopeName: String
        get() = arguments?.getString("ScopedViewModels.scopeName") ?: identityHashHex()

    var returnPlaces: List<LabeledValue<String, String>>? = null

    /**
     * Created on first access to value, which model() triggers; the store lambda calls
     * requireActivity, so the fragment must be attached by then.
     */
    val viewModel: Lazy<EndRideViewModel> = ViewModelLazy(
        EndRideViewModel::class,
        { requireActivity().scopedViewModelHost(this, scopeName) },
        FactoryProducer(this, 2),
    )

    override fun clearViews() {
        returnPlaces = null
    }

    override fun model(): EndRideViewModel {
        return viewModel.value
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle(de.talnolor.spf.R.string.haf_xbook_emobil_end_ride_title)
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // setupViews runs before the layout is inflated.
        setupViews()
        val view = inflater.inflate(de.talnolor.android.R.layout.haf_screen_emobil_end_ride, container, false)

        val text = view.findViewById<TextView>(de.talnolor.android.R.id.text_emobil_end_ride)
        val returnPlaces = view.findViewById<RadioGroup>(de.talnolor.android.R.id.list_emobil_return_places)
        val button = view.findViewById<Button>(de.talnolor.android.R.id.button_emobil_end_ride)
        val helpButton = view.findViewById<Button>(de.talnolor.spf.R.id.button_msp_support)

        setupSupportButton(helpButton)

        button.setOnClickListener(FragmentClickListener(this, 14))

        // The local returnPlaces here is the radio group; it shadows the field of the same name,
        // which this method leaves untouched.
        model().returnPlaces.observe(viewLifecycleOwner, TextViewObserver(this, returnPlaces, 1))

        model().buttonEnabled.observe(viewLifecycleOwner, ButtonObserver(button, 0))

        model().text.observe(viewLifecycleOwner, TextViewObserver(this, text, 4))

        model().error.observe(viewLifecycleOwner, ErrorObserver(this, 20))

        return view
    }
}
