/*
 * Applies a show or hide change to one of several UI targets, selected by an integer kind and
 * posted as a Runnable. Kind 0 toggles the map's offline notice, 1 sets a navigation banner, 2 and
 * 3 drive pull-to-refresh indicators, and any other value switches a LoadingView between content
 * and progress. The target must match the kind, or the cast throws ClassCastException.
 */
package app.talnolor

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import de.talnolor.android.map.R
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.map.screen.MapScreen
import de.talnolor.navigation.view.NavigationBannerView
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.utils.ViewUtils

class ViewUpdateRunnable(
    private val target: Any,
    private val visible: Boolean,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (target as MapScreen).let { screen ->
                val container = screen.getNotificationContainer()
                val offlineView = container.findViewWithTag<View>("offline_message")
                // When visible is true, the offline notice and any background-task or loading
                // hints are removed. When it is false, the notice is added only if none carries
                // the offline_message tag, so repeated calls do not stack it.
                if (visible) {
                    if (offlineView != null) {
                        container.removeView(offlineView)
                    }
                    ViewUtils.removeAllViewsWithTag(container, TalnolorDataTypes.MapHintType.BACKGROUND_TASK)
                    ViewUtils.removeAllViewsWithTag(container, TalnolorDataTypes.MapHintType.LOADING_INDICATOR)
                } else if (offlineView == null) {
                    val notification = LayoutInflater.from(screen.requireContext())
                        .inflate(R.layout.haf_view_map_notification, container, false) as LinearLayoutCompat
                    notification.tag = "offline_message"
                    val text = notification.findViewById<TextView>(R.id.map_notification_text)
                    text.setText(R.string.haf_map_notification_offline)
                    ViewUtils.removeAllViewsWithTag(container, TalnolorDataTypes.MapHintType.BACKGROUND_TASK)
                    ViewUtils.removeAllViewsWithTag(container, TalnolorDataTypes.MapHintType.LOADING_INDICATOR)
                    // The new notice's text is announced for accessibility services as it is
                    // added.
                    container.announceForAccessibility(text.text)
                    container.addView(notification)
                }
            }
            // The banner is shown only when it is enabled and visible is true.
            1 -> (target as NavigationBannerView).let { view ->
                ViewUtils.setVisible(view, view.bannerEnabled && visible)
            }
            2 -> (target as ConnectionPushFragment).let { fragment ->
                fragment.swipeRefreshLayout?.let { swipeLayout ->
                    if (visible && !swipeLayout.isRefreshing)
                        swipeLayout.isRefreshing = true
                    else if (!visible) {
                        swipeLayout.isRefreshing = false
                        fragment.viewModel.setLoading(false)
                    }
                }
            }
            3 -> (target as ConnectionDetailsScreen).let { screen ->
                screen.swipeRefreshLayout?.isRefreshing = visible
                // The overlay's visibility follows the refresh indicator.
                ViewUtils.setVisible(screen.rootView.findViewById<View>(de.talnolor.spf.R.id.overlay), visible)
            }
            else -> (target as LoadingView).run {
                // The content and the progress layouts are set to opposite visibility, so at most
                // one of them shows at a time.
                contentLayout?.isVisible = !visible
                progressLayout?.let {
                    it.isVisible = visible
                    it.setProgressMode(visible)
                }
            }
        }
    }

}
