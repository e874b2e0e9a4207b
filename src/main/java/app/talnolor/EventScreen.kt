/*
 * Supplies a map screen with a flyout listing the events at a map location, offered ahead of the
 * flyouts the base screen provides. createOverlays finds the event layer among the view model's
 * layers, asks it for the events at the location and wraps a non-empty result in an EventListPage,
 * whose list view is built by createEventView. Both factories build argument bundles that prefer
 * the "events" map configuration when one exists; they differ only in the starting stack.
 */
package app.talnolor

import android.content.Context
import android.os.Bundle
import de.talnolor.data.Location
import de.talnolor.map.screen.MapScreen
import de.talnolor.ui.view.CustomListView

class EventScreen private constructor() : MapScreen() {

    override fun createOverlays(): List<LocationFlyoutProvider> {
        val ownOverlay = object : LocationFlyoutProvider {
            override fun createFlyout(location: Location): FlyoutContent? {
                // The layers LiveData must already hold a value when a flyout is requested, or the
                // !! throws; only the first layer with EventMapContent is used.
                val data = mapViewModel.layers.value!!.firstOrNull { it.layer.content is EventMapContent }
                val entries = (data?.layer?.content as? EventMapContent)?.getEventsAt(location)
                // Returns null, so no flyout is offered, when there is no event layer or it has no
                // events at the location.
                return entries?.ifEmpty { null }?.let {
                    EventListPage(it)
                }
            }
        }

        // The event provider is placed first, before every inherited provider.
        return (listOf(ownOverlay) + super.createOverlays())
    }

    /**
     * Inner so the superclass constructor call can use the enclosing screen's createEventView; the
     * list view is built when the page is created.
     */
    inner class EventListPage(content: List<MapEvent>) : FlyoutContent(createEventView(content)) {
        override val tag: String = "event"
    }

    private fun createEventView(content: List<MapEvent>): CustomListView {
        return CustomListView(requireContext()).apply {
            setAdapter(EventListAdapter(requireContext()).also {
                it.events = content
                // The events are assigned before update so the adapter refreshes with this list.
                it.update()
            })
            setOnItemClickListener(EventItemClickListener(this@EventScreen))
        }
    }

    object EventScreenArgs {

        fun newInstance(context: Context) = EventScreen().apply {
            arguments = createArguments(context, startWithEventDetails = false)
        }

        internal fun createArguments(context: Context, startWithEventDetails: Boolean): Bundle {
            // Falls back to the "default" map type when no "events" configuration exists.
            val preferMapType = if (context.hasMapConfiguration("events")) "events" else "default"
            // The stack name is "event_details" or "event_overview", picked by the flag.
            return MapScreen.createBundle(
                preferMapType,
                stack = if (startWithEventDetails) "event_details" else "event_overview"
            )
        }

    }

    companion object {

        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun newInstance(context: Context) = EventScreen().apply {
            // Unlike EventScreenArgs.newInstance, this factory starts on the event details stack.
            arguments = EventScreenArgs.createArguments(context, startWithEventDetails = true)
        }

    }

}
