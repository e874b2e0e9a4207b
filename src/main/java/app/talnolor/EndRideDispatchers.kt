package app.talnolor

import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

/** Makes the view-model factory of a fragment; case 2: the end-ride screen's, for the ride its arguments name. */
class FactoryProducer(private val target: Any, private val type: Int) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = when (type) {
        2 -> {
            val fragment = target as EmobilEndRideFragment
            EndRideViewModel.Factory(fragment.requireActivity().application,
                requireNotNull(fragment.arguments?.getString(EndRideViewModel.ARG_RIDE_ID)) { "no ride" })
        }
        else -> throw IllegalArgumentException("FactoryProducer case $type")
    }
}

/** A fragment's click handler; case 14: the end-ride button ends the ride. */
class FragmentClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            14 -> (target as EmobilEndRideFragment).model().endRide()
        }
    }
}

/** Binds a button; case 0: enabled while the value is true. */
class ButtonObserver(private val button: Button, private val type: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        when (type) {
            0 -> button.isEnabled = value == true
        }
    }
}

/**
 * Binds a view of a fragment: case 1 lists the end-ride screen's return places as radio buttons
 * (checking one selects it), case 4 sets a text.
 */
class TextViewObserver(private val target: Any, private val view: View, private val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            1 -> {
                val model = (target as EmobilEndRideFragment).model()
                val group = view as RadioGroup
                group.setOnCheckedChangeListener(null)
                group.removeAllViews()
                @Suppress("UNCHECKED_CAST")
                (value as List<LabeledValue<String, String>>?).orEmpty().forEach { place ->
                    group.addView(RadioButton(group.context).apply {
                        id = View.generateViewId()
                        text = place.label
                        tag = place.value
                        isChecked = place.value == model.selectedPlace.value
                    })
                }
                group.setOnCheckedChangeListener { g, checkedId -> model.selectedPlace.value = g.findViewById<View>(checkedId)?.tag as String? }
            }
            4 -> (view as TextView).text = value as CharSequence?
        }
    }
}

/**
 * Observes a screen's state; case 5: the profile list redraws when the profiles change; case 20: the
 * end-ride screen shows its error in a dialog, then clears it.
 */
class ErrorObserver(private val target: Any, private val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            5 -> (target as ProfileListFragment).adapter?.notifyDataSetChanged()
            20 -> if (value != null) {
                val fragment = target as EmobilEndRideFragment
                AlertDialog.Builder(fragment.requireActivity()).setMessage(value as String).setPositiveButton(de.talnolor.spf.R.string.haf_ok, null).show()
                fragment.model().error.value = null
            }
        }
    }
}
