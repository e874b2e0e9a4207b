/*
 * Serves as a dialog click listener that chooses its action by an integer kind and casts the
 * untyped target and argument to whatever that branch needs. Kind 0 applies a layer filter choice,
 * 1 registers a push channel, 2 switches the app theme, and any other value starts a partial
 * search on a product line view. A caller must pair each kind with matching target and argument
 * types, or the casts throw ClassCastException.
 */
package app.talnolor

import android.content.DialogInterface
import android.view.View
import android.widget.ArrayAdapter
import android.widget.NumberPicker
import android.widget.RadioButton
import de.talnolor.data.rss.RssChannel
import de.talnolor.spf.R
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.ProductLineView
import de.talnolor.utils.ConcurrencyUtils
import de.talnolor.utils.TrackingUtils

/**
 * Dialog click listener that runs one of several handlers, selected by [kind].
 */
internal class ClickHandler(
    private val target: Any,
    private val argument: Any?,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // The argument must be the adapter that fills the dialog, so that which indexes the
            // same list the user saw.
            0 -> (target as FilterDialog).let { filterDialog ->
                argument as ArrayAdapter<LayerState>
                filterDialog.viewModel.selection.postValue(argument.getItem(which)!!.value as Int?)
                // The position only moves forward, to one past the clicked row; for example, with
                // position 2 and which 3 it becomes 4, while which 1 leaves it at 2.
                if (filterDialog.viewModel.position.value!! <= which)
                    filterDialog.viewModel.position.postValue(which + 1)
                dialog.dismiss()
            }
            1 -> (target as ConnectionPushFragment).let { pushFragment ->
                val rssChannel = argument as RssChannel

                val trackingId = ConnectionPushFragment.PUSH_TRACKING_ID
                // Registration runs only for channels that have a push id, and its network work
                // goes to a background thread so the click returns at once.
                if (!rssChannel.pushId.isNullOrEmpty()) {
                    val httpRequestTask = HttpRequestTask(pushFragment.context)
                    TrackingUtils.trackNewsEvent(4)
                    ConcurrencyUtils.runOnBackgroundThread(
                        PushRegistrationRunnable(
                                pushFragment,
                                httpRequestTask, rssChannel,
                                6)
                    )
                }
            }
            2 -> (target as ThemePicker.Item).let { item ->
                argument as ThemePicker.Callback?

                dialog.dismiss()
                // The chosen mode is stored under "theme" before the activity is recreated.
                item.outer.settings.preferences.put("theme", item.modes[which].toString())
                item.outer.requireActivity().recreate()
                // A non-null argument must also implement ThemeChangeHandler, because it is cast
                // again before the callback is made.
                if (argument != null) {
                    (argument as ThemeChangeHandler).onThemeChanged()
                }

            }
            else -> (target as ProductLineView).let { productLineView ->
                val view = argument as View
                val time = ProductLineView.DEFAULT_TIME_INDEX
                // The earlier radio button decides the direction, and an unchecked button means a
                // later search.
                val backward = view.findViewById<RadioButton>(R.id.radio_ps_earlier).isChecked
                val defaultIndex = productLineView.searchState.selectedIndex
                // The NumberPicker value is used only when the PARTIAL_SEARCH_TIMECHOOSER flag is
                // on; otherwise the search state's selected index is used, and either one must lie
                // inside times.
                val timeIndex =
                    if (AppConfig.instance.getBoolean("PARTIAL_SEARCH_TIMECHOOSER", false)) {
                        view.findViewById<NumberPicker>(R.id.picker_ps_time).value
                    } else {
                        defaultIndex
                    }
                val searchTime = productLineView.searchState.times[timeIndex]

                Webbug.trackEvent(
                    "partialsearch-triggered",
                    Webbug.Param("type", if (backward) "earlier" else "later"),
                    Webbug.Param("value", searchTime.toString())
                )

                // Without a refresh listener, the click is tracked but no search runs.
                productLineView.refreshListener?.let { refreshController ->
                    refreshController.performRefresh(backward, searchTime)
                }
            }
        }
    }
}
