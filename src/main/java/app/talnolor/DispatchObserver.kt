/*
 * Reacts to observed values by updating map layer toggles, option dividers or an option button.
 * The caseIndex fixed at construction picks the branch, and data, data2 and data3 are cast to that
 * branch's types on every change, so passing the wrong objects throws ClassCastException on the
 * first emission. Case 0 expects a LayerSettings pair, case 1 a nullable OptionsState, and every
 * other index an OptionsState for an option group button.
 */
package app.talnolor

import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import de.talnolor.android.map.R
import de.talnolor.data.request.options.ui.OptionUiDefinition
import de.talnolor.data.request.options.ui.OptionUiGroup
import de.talnolor.ui.view.ComplexButton
import de.talnolor.utils.GraphicUtils
import de.talnolor.utils.OptionDescriptionProvider
import de.talnolor.utils.options.OptionDescriptionProviderFactory

// caseIndex selects the branch of onChanged and how data, data2 and data3 are interpreted
class DispatchObserver(val data : Any?, val data2 : Any?, val data3 : Any?, val caseIndex: Int) : Observer<Any?> {
    override fun onChanged(it: Any?) {

        when(caseIndex){
            // Builds the layer toggle list from the current map configuration, then submits it to
            // the adapter.
            0 -> {
                val screen = data as MapLayerSettingsScreen
                val adapter = data2 as LayerToggleAdapter
                val layerSettingsGroup = data3 as Group
                val layerSettings = it as LayerSettings
                // Either flag object may be null, and a null object leaves its toggle's checked
                // state false.
                val flags = layerSettings.first as LayerFlags?
                val circleState = layerSettings.second as WalkCircleState?
                val list = ArrayList<LayerToggle>()
                // The set of toggles comes from the view model's current map configuration, not
                // from the observed value, so a null configuration offers only the live map
                // toggle.
                val baseLayer = screen.mapViewModel().mapConfiguration.value
                if (baseLayer?.networkLayer != null) {
                    list.add(LayerToggle("networkMap", R.string.haf_livemap_network_layer, R.drawable.haf_menu_netzplan_inactive, flags != null && flags.networkLayerEnabled))
                }
                if (screen.mapViewModel().liveMapAvailable.value == true) {
                    list.add(LayerToggle("liveMap", R.string.haf_livemap_show, R.drawable.haf_mapplanner_livemap_inactive, flags != null && flags.liveMapEnabled))
                }
                val walkCircles = baseLayer?.walkCircles
                if (walkCircles != null && walkCircles.showToggleButton) {
                    // The icon is looked up by resource name, with 0 as the fallback id.
                    list.add(LayerToggle("walkCircles", R.string.haf_map_walk_circle_switch,
                            GraphicUtils.getIconResIdByName(screen.requireContext(), baseLayer?.walkCircles?.iconResName, 0),
                            circleState != null && circleState.enabled
                    ))
                }
                adapter.submitList(list)
                // The whole layer settings group is hidden when no toggle applies.
                layerSettingsGroup.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            }
            // Sets divider visibility. The divider above the first visible option and the dividers
            // of hidden options stay gone. For example, options [hidden, visible, visible] give
            // dividers [GONE, GONE, VISIBLE].
            1 -> {
                val optionsState = it as OptionsState?
                if (optionsState != null) {
                    var hasVisibleItem = false

                    @Suppress("UNCHECKED_CAST")
                    val divider: List<View?> = data3 as List<View?>
                    @Suppress("UNCHECKED_CAST")
                    val uiOption = data2 as List<OptionUiDefinition>
                    for (i in uiOption.indices) {
                        var visibility = View.GONE
                        if (uiOption[i].isVisible(optionsState)) {
                            visibility = if (hasVisibleItem) View.VISIBLE else View.GONE
                            hasVisibleItem = true
                        }
                        divider[i]?.visibility = visibility
                    }
                }
            }
            else -> {
                // The smart casts on data, data2 and data3 let the block below use them as these
                // types directly. A null state leaves the button unchanged.
                data as OptionUiGroup
                @Suppress("UNCHECKED_CAST")
                data2 as OptionUiBuilder<OptionsState>
                data3 as ComplexButton
                val optionsState = it as OptionsState?
                if (optionsState != null) {
                    // When the group hides its option description, neither the button nor its
                    // summary is updated.
                    if (!data.isHideOptionDescription) {
                        data2.updateButton(data3, data, optionsState)
                        val provider: OptionDescriptionProvider = OptionDescriptionProviderFactory.createDescriptionProvider(data2.context,
                                data, optionsState, AppConfig.instance.optionDescriptionMode(optionsState))
                        data3.setSummaryText(provider.optionsDescription)
                    }
                }
            }
        }
    }
}
