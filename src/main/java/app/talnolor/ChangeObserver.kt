/*
 * Routes LiveData change notifications to one of several screen or adapter updates, chosen by the
 * action code given at construction. Each branch casts the target and the emitted value to the
 * types that branch expects, so a mismatched pairing fails at the cast. Codes 0 to 5 each have
 * their own branch, and every other code refreshes an ImageScreen.
 */
package app.talnolor

import android.graphics.drawable.Drawable

import androidx.lifecycle.Observer
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.ErrorMessageFormatter
import de.talnolor.utils.UiUtils
import de.talnolor.utils.ViewUtils

class ChangeObserver(val target: Any?, val action: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (this.action) {
            0 -> {
                val summary = this.target as PushViewModel.SelectionSummary
                val selected = value as Boolean?
                val values = StringBuilder()
                // Builds a comma-separated list of the names of every selection whose LiveData
                // currently holds true, in the map's iteration order. Example: A true, B false and
                // C true give "A, C"; no true entries give an empty string.
                for (entry in summary.outer.selections.entries) {
                    // Comparing with true treats a null value as not selected.
                    if (entry.value.value == true) {
                        if (values.length > 0) {
                            values.append(", ")
                        }

                        values.append(entry.key.name)
                    }
                }
                summary.setValue(values.toString())
            }

            1 -> {
                val adapter = this.target as ConnectionAdapter
                val refreshing = value as Boolean?
                val item = adapter.selectedItem
                if (item != null) {
                    // Stores the refresh flag on the selected item and redraws only that row,
                    // skipping the redraw when the item is no longer in the list.
                    item.refreshing = refreshing
                    val index = adapter.items.indexOf(item)
                    if (index >= 0) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            2 -> {
                val screen = this.target as ConnectionDetailsScreen
                val throwable = value as Throwable
                UiUtils.showToast(screen.requireContext(),
                    ErrorMessageFormatter.formatErrorForOutput(screen.requireContext(), throwable))
            }

            3 -> {
                val screen = this.target as ConnectionListScreen
                val connectionError = value as ConnectionError?
                if (connectionError != null) {
                    UiUtils.showToast(screen.context,
                        ErrorMessageFormatter.formatErrorForOutput(screen.context, connectionError))
                }
            }

            4 -> {
                val fragment = this.target as ConnectionOverviewFragment
                val loading = value as Boolean?
                val refreshAction = fragment.refreshAction
                if (refreshAction != null) {
                    // Needs a non-null emission whenever a refresh action exists: true disables
                    // the action and false enables it.
                    refreshAction.setEnabled(!loading!!)
                }
            }

            5 -> {
                val iconView = this.target as HeaderScreen
                val cs = value as CharSequence?
                ViewUtils.setTextAndVisibility(iconView.titleView, cs)
            }

            else -> {
                val screen = this.target as ImageScreen
                val drawable = value as Drawable?
                screen.updateImage()
            }

        }
    }
}
