/*
 * Runnable that picks one of four actions by switch code and casts its three untyped arguments to
 * the types that branch expects, so a mismatched argument fails with ClassCastException only when
 * run. Code 0 replaces a dialog's flow with a request screen topped by a connection details
 * screen, 1 applies a tile URL provider to a map component, 2 delivers a location to a callback
 * dispatcher, and any other code forwards a settings button press to a settings screen.
 */
package app.talnolor

import androidx.core.os.bundleOf
import de.talnolor.android.ConnectionDialogController
import de.talnolor.data.Location
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.maps.TileUrlProvider
import de.talnolor.ui.planner.screen.ConnectionDetailsScreen
import de.talnolor.ui.view.SettingsButton
import de.talnolor.utils.putRequestParams

class DeferredAction(val first: Any?, val second: Any?, val third: Any?, val switch: Int) : Runnable {
    override fun run() {
        when (switch) {
            0x00 -> {
                with(first as ConnectionDialogController) {
                    val connection = second as Connection?
                    val requestParams = third as ConnectionRequestParams?
                    val categoryProvider = RequestScreen.Builder().build(navigation)
                    // getStack's result is used as the layout flag for both resetStack and both
                    // showScreen calls.
                    val isSmartphoneLayout = categoryProvider.getStack()
                    navigation.resetStack(isSmartphoneLayout)
                    navigation.showScreen(categoryProvider as BaseScreenFragment, isSmartphoneLayout, 0xC)
                    val activity = hostActivity
                    val args =
                        bundleOf().apply {
                            // Request params are stored in the arguments only when present.
                            if (requestParams != null) {
                                putRequestParams(
                                    this,
                                    "de.talnolor.arguments.details.requestParams",
                                    requestParams,
                                )
                            }
                        }
                    val detailsScreen = ConnectionDetailsScreen().apply {
                        arguments = args
                    }
                    // The view model is prepared only when both activity and connection exist; the
                    // screen is shown either way.
                    if (activity != null && connection != null) {
                        // Reuses a stored scope or falls back to the fragment's identity hash,
                        // then writes it back so the screen can find the same view model scope.
                        val viewModelScope = detailsScreen
                            .requireArguments()
                            .getString("de.talnolor.planner.overview.viewmodel_scope")
                            ?: TalnolorUtils.identityHashHex(detailsScreen)
                        detailsScreen
                            .requireArguments()
                            .putString("de.talnolor.planner.overview.viewmodel_scope", viewModelScope)
                        // getBoolean returns false for an absent key, which picks
                        // SingleConnectionViewModel.
                        val viewModelClass = when (detailsScreen.requireArguments().getBoolean("de.talnolor.planner.overview.enable_groups")) {
                            true -> GroupConnectionViewModel::class.java
                            false -> SingleConnectionViewModel::class.java
                        }
                        // Both view model classes must be ConnectionListViewModel subtypes, or the
                        // cast below throws.
                        val viewModel = activity.scopedViewModelProvider(detailsScreen, viewModelScope)
                                .get(viewModelClass)
                        (viewModel as ConnectionListViewModel)
                                .setConnection(connection, null)
                    }
                    navigation.showScreen(detailsScreen, isSmartphoneLayout, 7)
                    // The dialog is dismissed only after both screens are shown.
                    dialog.dismiss()
                }
            }

            0x01 -> {
                GoogleMapComponent.applyTileUrlProvider(first as GoogleMapComponent, second as TileUrlProvider, third as MapTileLayer)
            }
            0x02 -> {
                (first as LocationCallbackDispatcher).deliver(second as Any, third as Location)
            }
            else -> {
                (first as SettingsScreen).onSettingsButton(second as SettingsScreen.SettingItem, third as SettingsButton)
            }
        }
    }
}
