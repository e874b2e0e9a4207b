package app.talnolor

import android.view.View
import de.talnolor.android.R
import de.talnolor.data.Journey
import de.talnolor.maps.data.MapData
import de.talnolor.ui.view.JourneyDetailsImageView
import de.talnolor.utils.ViewUtils

/** The strip that marks the screen as a tab's content. */
val JourneyDetailsScreen.tabView: View? get() = rootView?.findViewById(R.id.journey_details_tab)

/** Whether a host screen shows this one in a tab, rather than the stage showing it alone. */
fun JourneyDetailsScreen.isDisplayedInTab(): Boolean = parentFragment != null

/** Told by the details list of a journey its refresh loaded: the screen takes it and shows it on the map. */
class CallbackRunnable(private val screen: JourneyDetailsScreen, @Suppress("UNUSED_PARAMETER") kind: Int) : JourneyDetailsFragment.Callback {
    override fun onJourneyChanged(journey: Journey) {
        screen.journey = journey
        screen.updateMapJourney()
        screen.updateMenuVisibility()
        ActionRunnable3(screen, 20).run()
    }
}

/** The map action of the journey details: shows the map. */
class MenuCommand(private val screen: JourneyDetailsScreen, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    override fun run() = screen.showMap()
}

/** Shows the journey's picture once it loaded, and then the journey's stops. */
class JourneyImageLoadCallback(private val screen: JourneyDetailsScreen) : JourneyDetailsImageView.ImageLoadingCallback {
    override fun onImageLoaded(loaded: Boolean) {
        ViewUtils.setVisible(screen.imageView, loaded)
        screen.journey?.let { screen.detailsFragment?.onJourneyLoaded(it) }
    }
}

/** Told the map data of the journey put on the map: the screen's menu then offers the list again, and the map shows the line. */
class ListenerCallback(private val screen: JourneyDetailsScreen) : (MapData?) -> Unit {
    override fun invoke(data: MapData?) {
        if (!screen.isAdded) return
        screen.updateMenuVisibility()
        // The journey's line is the route that its map shows.
        if (data != null) screen.mapViewModel?.routes?.value = listOf(LineString(data.points))
    }
}
