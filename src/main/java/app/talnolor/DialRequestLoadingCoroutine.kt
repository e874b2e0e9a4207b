/*
 * Runs one dial request and shows a loading view only if the request is still pending after 300
 * ms. On success it records the current request params in the view model's history and navigates
 * to the result screen. In every path it cancels the delayed show and then hides the view.
 */
package app.talnolor

import android.view.View
import de.talnolor.app.screennavigation.ScreenNavigation
import de.talnolor.utils.ViewUtils
import de.talnolor.utils.getOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull

public suspend fun CoroutineScope.dialRequestLoading(
    screen: DialRequestScreen,
    requestParams: ConnectionRequest,
    view: View?
): Unit {
    // The loading view only appears if the request takes longer than 300 ms
    val job = async {
        delay(300)
        if (view != null) {
            ViewUtils.setVisible(view, true)
        }
    }
    val activity = screen.requireActivity()
    val nav = screen.provideTalnolorViewNavigation()
    val producer = DialRequestProducer(activity, false, screen, nav, screen, requestParams, null)
    val requestFlow = RequestFlow(producer)
    // Only the first emission is taken; a null or failed result skips the history and navigation
    // steps.
    val result = requestFlow.firstOrNull()
    if (result != null && result.getOrNull() != null) {
        val viewModel = screen.getViewModel()
        val value = viewModel.requestState.params.value
        if (value != null) {
            viewModel.history.add(value)
        }
        val navigation = screen.provideTalnolorViewNavigation() as ScreenNavigation
        navigation.navigate(DialResultScreen(), null, 7)
    }
    // Cancelling and joining before hiding ensures the delayed show cannot run after the hide
    // below.
    job.cancelAndJoin()
    // The view is hidden even if the 300 ms show never ran.
    if (view != null) {
        ViewUtils.setVisible(view, false)
    }
}
