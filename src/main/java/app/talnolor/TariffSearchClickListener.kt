package app.talnolor

import android.view.View

/**
 * The clicks of the tariff search screen: 0 and 7 open the location search for the start and the
 * target (results under "tariffSearchInput", ResultId 0 and 1), 1 sets the time to now, 2 searches.
 */
class TariffSearchClickListener(private val fragment: TariffSearchFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 7 -> {
                val start = kind == 0
                val hint = fragment.getString(if (start) de.talnolor.spf.R.string.haf_hint_start else de.talnolor.spf.R.string.haf_hint_target)
                val options = LocationSearchConfiguration().apply {
                    initialText = (if (start) fragment.viewModel.startLocation else fragment.viewModel.targetLocation).value?.name
                    this.hint = hint
                }
                val input = LocationSearchFragment()
                input.setTitle(hint)
                input.setLocationSearchArgs(options, "tariffSearchInput", if (start) 0 else 1)
                fragment.getNavigation().navigate(input, null, 0)
            }
            1 -> fragment.viewModel.dateTime.postValue(null)
            2 -> fragment.startSearch(false)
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
