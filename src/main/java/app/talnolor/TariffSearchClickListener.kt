package app.talnolor

import android.view.View

/**
 * The clicks of the tariff search screen: 0 opens the location search for the start (result under
 * "tariffSearchInput", ResultId 0), 1 sets the time to now. The target's search is ActionClickListener 7,
 * the search ActionClickListener 5.
 */
class TariffSearchClickListener(private val fragment: TariffSearchFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val hint = fragment.getString(de.talnolor.spf.R.string.haf_hint_start)
                val options = LocationSearchConfiguration().apply {
                    initialText = fragment.viewModel.startLocation.value?.name
                    this.hint = hint
                }
                val input = LocationSearchFragment()
                input.setTitle(hint)
                input.setLocationSearchArgs(options, "tariffSearchInput", 0)
                fragment.getNavigation().navigate(input, null, 0)
            }
            1 -> fragment.viewModel.dateTime.postValue(null)
        }
    }
}

/** The buttons of the tariff search screen's dialogs: 2 leaves the screen (OK on the invalid-filter message), 3 cancels the taxi booking. */
class DialogButtonListener(private val target: Any, private val kind: Int) : android.content.DialogInterface.OnClickListener {
    override fun onClick(dialog: android.content.DialogInterface, which: Int) {
        when (kind) {
            2 -> (target as TariffSearchFragment).requireActivity().onBackPressedDispatcher.onBackPressed()
            3 -> (target as TaxiBookingDetailsFragment).viewModel.cancelBooking()
        }
    }
}
