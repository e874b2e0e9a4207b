/*
 * Routes one observer callback to one of three handlers by index, with each handler's objects in
 * first, second and third. Index 0 answers a finished RSS load by detaching the sync's event
 * observer and observing the latest stored item; index 1 moves a pager to an emitted tab; others
 * refresh a preference label from the options state.
 */
package app.talnolor

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import de.talnolor.data.request.options.ui.OptionUiElement
import de.talnolor.ui.view.DisableableViewPager
import de.talnolor.utils.AppUtils

class SelectionObserverDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val index: Int
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (index) {
            0 -> {
                val self = first as RssRepository
                val sync = second as RssSyncTask
                val scope = third as LifecycleOwner
                // Only Loaded states act, and each one registers a further RssItemObserver on
                // latestItem.
                if (o is RssLoadState.Loaded) {
                    // A refresh that ends while the sync registers reaches it before it holds its observer.
                    sync.rssEvents?.let { self.events.removeObserver(it) }
                    // observe the items again after the refresh
                    val dbLiveData = self.rssDao.latestItem()
                    dbLiveData.observe(
                        scope,
                        RssItemObserver(
                            dbLiveData,
                            sync,
                            scope
                        )
                    )
                }
            }

            1-> {
                val ui = first as PlannerFragment
                val adapter = second as PlannerPagerAdapter
                val pager = third as DisableableViewPager
                val tabIndex = o as Int?
                if (tabIndex != null) {
                    // Out-of-range tabs are dropped: with 3 pages, 3 or -1 does nothing; otherwise
                    // the keyboard is hidden before the page changes.
                    if (tabIndex in 0 until adapter.count) {
                        AppUtils.hideKeyboard(ui.requireContext(), pager)
                        pager.setCurrentItemIgnoreDisabled(tabIndex)
                    }
                }
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val builder = first as OptionUiBuilder<OptionsState>
                val preferenceLabel = second as TextView
                val ui = third as OptionUiElement
                // A null state leaves the label unchanged.
                val state = o as OptionsState?
                state?.let {
                    builder.updateLabel(preferenceLabel, ui, state)
                }
            }
        }
    }
}
