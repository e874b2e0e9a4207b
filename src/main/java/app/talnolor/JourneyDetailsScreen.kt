/*
 * Shows one journey's details, switching a child container between a JourneyDetailsFragment list
 * and a MapScreen. onCreateView builds the view only once, as rootView is kept: it decodes the
 * journey and an optional reference stop from the arguments, passes them re-encoded to a new
 * JourneyDetailsFragment, and starts JourneyDetailsLoader when stops are missing;
 * JourneyLoadListener then stores the loaded journey and refreshes map, image and direction.
 * showFragment performs each switch and sets isMapShown, which updateMenuVisibility uses to offer
 * the map, list or refresh action. Each map update removes and re-adds the journey on the
 * MapViewModel.
 */
package app.talnolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.app.menu.actions.SimpleMenuAction
import de.talnolor.data.Journey
import de.talnolor.data.Stop
import de.talnolor.map.screen.MapScreen
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.spf.R
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.JourneyDetailsImageView
import de.talnolor.ui.view.JourneyDirectionView
import de.talnolor.utils.AppUtils
import de.talnolor.utils.awaitDeferred
import de.talnolor.utils.ViewUtils

open class JourneyDetailsScreen : BaseScreenFragment(), MapViewModelListener {

    /**
     * Null until decoded from the arguments in onCreateView; JourneyLoadListener replaces it with
     * the loaded journey.
     */
    var journey: Journey? = null
    var mapScreen: MapScreen? = null
    /**
     * Not cleared in onDestroyView, so a recreated view reuses it instead of inflating again.
     */
    var rootView: ViewGroup? = null
    var directionView: JourneyDirectionView? = null
    var imageView: JourneyDetailsImageView? = null
    var takeAsMyTrainButton: View? = null
    var useAsDepartureButton: View? = null
    var detailsFragment: JourneyDetailsFragment? = null

    /**
     * True from a backstack switch in showFragment until that transaction commits or onResume
     * runs.
     */
    var animateTransition = false
    var isMapShown = false

    var offlineText: View? = null

    var detailsListener: ListenerFactory? = null
    var mapViewModel: MapViewModel? = null

    val mapAction: SimpleMenuAction
    val listAction: SimpleMenuAction
    val refreshAction: VisibilityTarget

    open val listener: JourneyDetailsFragment.Listener
        get() {
            if (detailsListener == null) {
                detailsListener = ListenerFactory()
            }
            return detailsListener!!
        }

    open val createCallback: JourneyDetailsFragment.Callback
        get() = CallbackRunnable(this, 19)

    open val hasStopSequence: Boolean
        get() = journey != null && journey!!.hasStopSequenceLoaded() && journey!!.allStops.isComplete()

    open val decodedImage: Boolean
        get() = false

    open inner class JourneyLoadListener : JourneyLoadCallback {
        override fun onJourneyLoaded(journey: Journey) {
            this@JourneyDetailsScreen.journey = journey

            updateMapJourney()

            val image = imageView
            // Only the first image URL is loaded; detailsFragment.onJourneyLoaded is called here
            // only when there is no image URL or no image view.
            if (journey.imageUrls.size > 0 && image != null) {
                val imageUrl = journey.imageUrls[0]
                image.setImageLoadingCallback(JourneyImageLoadCallback(this@JourneyDetailsScreen))
                image.ImageLoadTask().execute(imageUrl)
            } else {
                detailsFragment!!.onJourneyLoaded(journey)
            }
            AppUtils.runOnUiThread(ActionRunnable3(this@JourneyDetailsScreen, 20))

            updateDirection()
        }

        override fun onLoadingError(error: ConnectionError) {
            detailsFragment!!.onLoadingError(error)
        }
    }

    open inner class ListenerFactory : JourneyDetailsFragment.Listener {
    }

    /**
     * The menu actions are built in the constructor, so they exist before onCreateView calls
     * updateMenuVisibility.
     */
    init {
        setTitle(R.string.haf_title_journey_details)
        retainsView = true

        mapAction = addSimpleMenuAction(
            R.string.haf_show_map,
            R.drawable.haf_action_map,
            0,
            MenuCommand(this, 21)
        )
        listAction = addSimpleMenuAction(
            R.string.haf_show_list,
            de.talnolor.android.R.drawable.haf_action_connection,
            0,
            SwitchRunnable(this, 19)
        )
        refreshAction =
                addMenuAction(RefreshMenuAction(5, TaskRunnable(this, 29)))
    }

    /**
     * Example: a journey with a complete stop sequence is not refreshable while
     * skipRefreshForCompleteJourney is true; one with missing stops is refreshable unless the mode
     * is OFFLINE.
     */
    open val isRefreshable: Boolean
        get() = journey != null && (!hasStopSequence || !AppConfig.instance.skipRefreshForCompleteJourney()) && AppConfig.instance.mode != MainConfig.Mode.OFFLINE

    fun centerOnOrigin() {
        // The first stop (index 0) serves as both location and stop of the request; journey must
        // be non-null.
        val request = ConnectionRequest(journey!!.allStops.getStop(0).location, null)
        request.journey = journey
        request.stop = journey!!.allStops.getStop(0)
        val service = MapLauncher.Builder()
        service.request = request
        service.setRequestCode(200)
        service.show(getNavigation())
    }

    fun showFragment(fragment: Fragment, backstack: Boolean) {
        val transaction = childFragmentManager.beginTransaction()

        // The map screen's view is attached only when it is the fragment being shown and detached
        // otherwise.
        mapScreen?.let {
            if (fragment == it) attachSubView(it)
            else detachSubView(it)
        }

        if (backstack)
            transaction.setCustomAnimations(de.talnolor.android.R.anim.haf_fade_in, de.talnolor.android.R.anim.haf_fade_out)

        transaction.replace(R.id.fragment_journeydetails, fragment)
        // The switch counts as animating until it is made; without this the list never came back after the map.
        if (backstack) transaction.runOnCommit { animateTransition = false }
        transaction.commit()

        // Assigned after commit() because commit only schedules the transaction; the runOnCommit
        // action set above clears it later. With backstack true the menu is not updated here.
        animateTransition = backstack
        isMapShown = fragment is MapScreen

        if (!backstack) updateMenuVisibility()
    }

    fun showMap() {

        // The MapScreen is created once and reused until onDestroy drops it.
        if (mapScreen == null) {
            val overviewEnabled = MainConfig.instance.isMapOverviewEnabled()
            val screen = MapScreen()
            screen.arguments = MapScreen.createArguments("default", 0, true, overviewEnabled, null)
            mapScreen = screen
        }

        Webbug.trackScreen(
            requireActivity(),
            "map",
            Webbug.Param("type", "routedetails")
        )

        showFragment(mapScreen!!, true)

        // The view model is taken for the MapScreen only after it is shown, and updateMapJourney
        // then pushes the journey to it.
        mapViewModel = MapViewModel.forScreen(requireActivity(), mapScreen)

        updateMapJourney()
    }

    open val isTakeAsMyTrainAllowed: Boolean
        get() {
            // The property defaults to "0" when unset, which turns the option off.
            val test =
                AppConfig.instance.properties.getString("TRAININFO_SHOW_TAKE_AS_MY_TRAIN", "0").equals("0")
            if (test) {
                return false
            }
            if (!journey!!.hasStopSequenceLoaded()) {
                return false
            }
            // Allowed only with loaded stops and a current stop; journey must be non-null.
            return journey!!.allStops.getCurrentStop() != null
        }

    fun updateMenuVisibility() {
        // With the map shown only the list action is visible; otherwise refresh needs both the
        // refresh setting and isRefreshable, and the map action needs JOURNEY_DETAILS_MAP_COMMAND
        // (default true) and detailsFragment.canShowMap().
        if (isMapShown) {
            mapAction.setVisible(false)
            refreshAction.setVisible(false)
            listAction.setVisible(true)
        } else {
            refreshAction.setVisible(AppConfig.instance.isRefreshEnabled() && isRefreshable)
            // the map command is never offered in the tablet layout
            mapAction.setVisible(
                AppConfig.instance.getBoolean("JOURNEY_DETAILS_MAP_COMMAND", true) &&
                        detailsFragment!!.canShowMap() &&
                        !AppUtils.isTabletLayout
            )
            listAction.setVisible(false)
        }
    }

    fun updateDirection() {
        if (directionView != null) {
            // The destination view is hidden when the destination is null or empty.
            val visible = !journey!!.destination.isNullOrEmpty()
            ViewUtils.setVisible(directionView!!.destinationView, visible)
        }
    }

    fun updateMapJourney() {
        // Does nothing until a map model is set; viewLifecycleOwner throws IllegalStateException
        // when no view exists, so this needs a live view.
        if (mapViewModel != null) {
            mapViewModel!!.removeJourney(journey)
            val futureResult = mapViewModel!!.addJourney(journey)
            awaitDeferred(futureResult, ListenerCallback(this), viewLifecycleOwner)
        }
    }

    override fun attachMapModel(model: MapViewModel?): Boolean {
        // Without a journey the model is not stored and false is returned; otherwise the result
        // tells whether the stop sequence was loaded and so added to the map.
        if (journey == null) return false
        mapViewModel = model
        if (journey!!.hasStopSequenceLoaded()) updateMapJourney()
        runWhenVisible(ActionRunnable3(this, 20))
        return journey!!.hasStopSequenceLoaded()
    }

    override fun detachMapModel(model: MapViewModel?) {
        // Removes the journey from the stored mapViewModel; the field keeps its value.
        if (mapViewModel != null) {
            mapViewModel!!.removeJourney(journey)
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {

        if (rootView == null) {

            // detailsFragment is created only here, on the first view creation with arguments
            // present.
            val arg = arguments
            var refStop: Stop? = null
            if (arg != null) {
                journey = ScreenArgumentCodec.decodeJourney(
                    arg.getString(
                        "de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_JOURNEY"
                    )
                )
                if (arg.getString("de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_REF_STOP") != null) refStop =
                        ScreenArgumentCodec.decodeStop(
                            arg.getString(
                                "de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_REF_STOP"
                            )
                        )
                val currentJourney = journey
                // Read after the journey is decoded, so it reflects that journey.
                val refreshAllowed = isRefreshable
                val fragment = JourneyDetailsFragment()
                val fragmentArgs = Bundle()
                if (currentJourney != null) {
                    fragmentArgs.putString(
                        "de.talnolor.ui.screen.JourneyDetailsFragment.EXTRA_JOURNEY",
                        ScreenArgumentCodec.encodeJourney(currentJourney)
                    )
                }
                if (refStop != null) {
                    fragmentArgs.putString(
                        "de.talnolor.ui.screen.JourneyDetailsFragment.EXTRA_STOP",
                        ScreenArgumentCodec.encodeStop(refStop)
                    )
                }
                fragmentArgs.putBoolean("de.talnolor.ui.screen.JourneyDetailsFragment.EXTRA_REFRESH_ALLOWED", refreshAllowed)
                fragment.arguments = fragmentArgs
                detailsFragment = fragment
                fragment.callback = createCallback
                // Called after detailsFragment is assigned, as the list branch of
                // updateMenuVisibility calls detailsFragment.canShowMap().
                updateMenuVisibility()
            }

            rootView = layoutInflater.inflate(
                de.talnolor.android.R.layout.haf_screen_journey_details,
                viewGroup,
                false
            ) as ViewGroup
            directionView =
                    rootView!!.findViewById<JourneyDirectionView>(R.id.journey_details_head)
            imageView =
                    rootView!!.findViewById<JourneyDetailsImageView>(R.id.view_journey_details_image)
            takeAsMyTrainButton =
                    rootView!!.findViewById(R.id.button_journey_details_take_as_my_train)
            useAsDepartureButton = rootView!!.findViewById(R.id.button_my_train_use_as_departure)
            offlineText = rootView!!.findViewById(R.id.text_offline)

            takeAsMyTrainButton?.setOnClickListener(MultiClickListener(this, 19))
            useAsDepartureButton?.setOnClickListener(MultiClickListener(this, 19))

            ViewUtils.setVisible(imageView, false)

            // Three cases: no journey shows loading; a journey without stop sequence also hides
            // the destination and starts loading it; a loaded journey only updates the direction
            // view.
            if (journey == null) {
                detailsFragment!!.showLoadingState()
            } else if (!journey!!.hasStopSequenceLoaded()) {
                if (directionView != null) ViewUtils.setVisible(directionView!!.destinationView, false)
                detailsFragment!!.showLoadingState()
                JourneyDetailsLoader(requireContext()).load(journey!!, JourneyLoadListener())
            } else {
                updateDirection()
            }

        } else {
            // With a retained view, the child container is emptied before the current child
            // fragment is shown again.
            val parent: ViewGroup? = rootView!!.findViewById(R.id.fragment_journeydetails)
            parent?.removeAllViews()
        }

        // Restores the map if it was shown last; otherwise the list is shown without animation.
        if (isMapShown) showMap()
        else showFragment(detailsFragment!!, false)

        return rootView!!

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the MapScreen together with the fragment; showMap would create a new one.
        mapScreen = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is retained, but the map screen's view is detached and the journey removed from
        // the model.
        if (mapScreen != null) {
            if (mapViewModel != null) {
                mapViewModel!!.removeJourney(journey)
            }
            detachSubView(mapScreen!!)
        }
    }

    override fun onResume() {
        super.onResume()
        Webbug.trackScreen(requireActivity(), "route-details")
        AppUtils.runOnUiThread(ActionRunnable3(this, 20))
        // Clears the flag in case a backstack switch left it set.
        animateTransition = false
    }

    override fun getTrackingInfo(): ScreenTrackingInfo {
        return ScreenTrackingInfo(ScreenType.JOURNEY_DETAILS)
    }

    companion object {

        @JvmField
        val initialFlag = 0

        @JvmStatic
        fun newInstance(journey: Journey, refStop: Stop?): JourneyDetailsScreen {
            val screen = JourneyDetailsScreen()
            val args = Bundle()
            args.putString(
                "de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_JOURNEY",
                ScreenArgumentCodec.encodeJourney(journey)
            )
            if (refStop != null) args.putString(
                "de.talnolor.ui.screen.JourneyDetailsScreen.EXTRA_REF_STOP",
                ScreenArgumentCodec.encodeStop(refStop)
            )
            screen.arguments = args
            return screen
        }
    }
}
