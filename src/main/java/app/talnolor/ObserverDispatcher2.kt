/*
 * Serves three unrelated observed values from one Observer class, picked by index, with each
 * branch's objects passed in first, second and third and cast on every change. Index 0 rebuilds a
 * map mode list with the emitted mode marked selected. Index 1 drops the first emitted connection
 * request and shows later ones from a coroutine. Other indexes rebuild a connection adapter's tree
 * for a new group selection, move its cluster and group observers over, and record the group for
 * tracking.
 */
package app.talnolor

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import de.talnolor.android.map.R
import de.talnolor.maps.pojo.MapMode
import de.talnolor.maps.pojo.digForName
import de.talnolor.maps.pojo.previewImage
import de.talnolor.utils.ViewUtils
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Every cast in onChanged throws when first, second, third or the emitted value does not match the
 * types of the branch chosen by index.
 */
class ObserverDispatcher2(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val index: Int
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (index) {
            0 -> {
                val lsa = first as RecyclerAdapterHost
                val layerSettingsFragment = second as LayerSettingsFragment
                val recyclerView = third as RecyclerView
                val mapMode = o as MapMode

                lsa.submitList(
                    layerSettingsFragment.viewModel.mapModes.map {
                        val context = recyclerView.context
                        val isSelected = mapMode.id == it.id
                        val mapModeId = it.id
                        val mapModeName = it.digForName(context)

                        // A preview id of 0 counts as missing; the fallback is the normal drawable
                        // for system map modes, the satellite one for system satellite modes,
                        // otherwise the OSM one.
                        val mapModePreviewImageResId = it.previewImage(context).takeIf { resId -> resId != 0 }
                            // or else use the default preview images for different map types
                            ?: if (it.systemModeMap) R.drawable.haf_map_type_normal else if (it.systemModeSatellite) R.drawable.haf_map_type_sat else R.drawable.haf_map_type_osm

                        MapModeItem(
                            mapModeId,
                            mapModeName,
                            mapModePreviewImageResId,
                            isSelected
                        )
                    }
                )
            }

            1 -> {
                // The shared flag drops exactly one emission, the first one delivered; every later
                // one, null included, goes on to showRequest.
                val isFirstEmission = first as Ref.BooleanRef
                val self = second as DialRequestScreen
                val targetView = third as View
                val request = o as ConnectionRequest?
                if (isFirstEmission.element) {
                    isFirstEmission.element = false
                    return
                }

                // showRequest runs in a coroutine launched on the screen's lifecycle scope, not
                // directly inside the observer callback.
                self.lifecycleScope.launch {
                    self.showRequest(request, targetView)
                }
            }

            else -> {
                val view = first as ConnectionAdapter
                val title = second as TextView
                val ui = third as ConnectionOverviewFragment
                // A null selection changes nothing.
                val uiElement = o as GroupSelection?
                if (uiElement != null) {

                    // The tree is rebuilt only when the group id differs from the current group's
                    // cluster id; an unchanged group only updates expansion, title and tracking
                    // below.
                    if (view.currentGroup?.clusterId != uiElement.groupId) {
                        run {
                            for ((key, value) in view.clusterObservers) {
                                view.viewModel.getClusterData(key).removeObserver(value)
                            }
                            view.clusterObservers.clear()
                        }
                        // Skipped on the first selection, when currentGroup is still null and no
                        // group observer exists yet.
                        val lastCluster: String? = view.currentGroup?.clusterId
                        val observerCluster = view.groupObserver
                        if (lastCluster != null && observerCluster != null) {
                            view.viewModel.getGroupData(lastCluster).removeObserver(observerCluster)
                        }
                        view.sections.clear()
                        // The group node holds an itinerary header, one cluster node per cluster
                        // in order, and a footer; sections lists the header, the group and the
                        // clusters but not the footer.
                        val group = ConnectionAdapter.GroupNode(uiElement.groupId)
                        group.setExpanded(true)
                        val groupItineraryHeader = ConnectionAdapter.GroupNode(uiElement.groupId)
                        group.addChild(groupItineraryHeader, group.children.size, null)
                        view.sections.add(groupItineraryHeader)
                        view.groupHeader = groupItineraryHeader
                        view.sections.add(group)
                        for (clusterSelection in uiElement.clusters) {
                            val header = ConnectionAdapter.ClusterNode(clusterSelection)
                            view.sections.add(header)
                            group.addChild(header, group.children.size, null)
                        }
                        val singleItineraryFooter = ConnectionAdapter.FooterNode(uiElement.groupId)
                        group.addChild(singleItineraryFooter, group.children.size, null)
                        view.groupFooter = singleItineraryFooter
                        view.setRootGroup(group, false)
                        // The adapter's event observers are added once, with its first group.
                        if (view.currentGroup == null) {
                            view.viewModel.updateEvents.observe(view.lifecycleOwner, AdapterEventObserver(view, 20))
                            view.viewModel.resetEvents.observe(view.lifecycleOwner, ChangeObserver(view, 1))
                        }
                        // Must come after the null check above, or the event observers would never
                        // be added.
                        view.currentGroup = group
                        view.observeCluster(uiElement.groupId)
                        for (clusterSelection in uiElement.clusters) {
                            view.observeCluster(clusterSelection.id)
                        }
                        val groupData = view.viewModel.getGroupData(uiElement.groupId)
                        // Kept in groupObserver so the next group change can detach it from this
                        // group's data.
                        val groupObserver = TariffGroupObserver(view, uiElement.groupId, 4)
                        view.groupObserver = groupObserver
                        groupData.observe(
                            view.lifecycleOwner,
                            groupObserver
                        )
                    }

                    // On every selection each section whose clusterId matches a cluster takes that
                    // cluster's expanded flag; clusters without a section are skipped.
                    for (selectionElement in uiElement.clusters) {
                        view.sections.firstOrNull { it.clusterId == selectionElement.id }?.let {
                            it.setExpanded(selectionElement.expanded)
                        }
                    }

                    if (AppConfig.instance.getBoolean("OVERVIEW_SHOW_SELECTED_GROUP_NAME", false)) {
                        ViewUtils.setTextAndVisibility(title, uiElement.name)
                    }

                    // The group id is set as a temporary tracking parameter and paramsChanged
                    // raised before trackScreen runs.
                    TrackingState.params.setTempParam("haf_con_cluster", uiElement.groupId)
                    TrackingState.paramsChanged = true

                    ui.trackScreen()
                }
            }
        }
    }
}
