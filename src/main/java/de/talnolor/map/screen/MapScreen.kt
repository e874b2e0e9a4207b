package de.talnolor.map.screen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.OverScroller
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.talnolor.BaseMapShape
import app.talnolor.FlyoutContent
import app.talnolor.GroupIconRenderer
import app.talnolor.LayerEntry
import app.talnolor.LineString
import app.talnolor.LocationCallback
import app.talnolor.LocationCallbackDispatcher
import app.talnolor.LocationFlyoutProvider
import app.talnolor.LocationFragment
import app.talnolor.LocationLookupTask
import app.talnolor.MapClickListener
import app.talnolor.MapDataBitmapGenerator
import app.talnolor.MapGestureListener
import app.talnolor.MapScreenReadyCoroutine
import app.talnolor.MapState
import app.talnolor.Overlay
import app.talnolor.OverlayClickListener
import app.talnolor.StationDistanceListener
import app.talnolor.StyledMarkerAppearance
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoPoint
import de.talnolor.data.GeoRect
import de.talnolor.data.Location
import de.talnolor.googlemap.component.BearingHelper
import de.talnolor.googlemap.component.GoogleMapComponent
import de.talnolor.googlemap.component.GoogleMapCustomLocationMarkerHelper
import de.talnolor.haconmap.view.MapView
import de.talnolor.map.viewmodel.MapViewModel
import de.talnolor.maps.LocationParams
import de.talnolor.maps.LocationParamsType
import de.talnolor.maps.events.LocationGeoEvent
import de.talnolor.maps.listener.MapEventCallback
import de.talnolor.maps.marker.MapShapeComponent
import de.talnolor.positioning.GeoPositioning
import de.talnolor.positioning.LocationService
import de.talnolor.spf.R
import de.talnolor.utils.ConcurrencyUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.hypot

/**
 * A screen with a map of the configuration its arguments name: the map engine's view (a stand-in
 * that draws nothing) with a marker per place of the configured layers, the routes shown, the
 * device position, and a flyout for a tapped place. A tapped station is picked as the start of the
 * screen's request; a tap on the position marker names the position after the nearest station.
 */
open class MapScreen : LocationFragment() {
    /** The layers of routes, areas and markers. */
    val geometryLayers = ArrayList<MapLayerController>()

    /** The layer of map tiles. */
    val tileLayerController = MapLayerController()

    val mapViewModel: MapViewModel by lazy { MapViewModel.forScreen(requireActivity(), this) }
    override val mapModel: MapViewModel? get() = mapViewModel

    lateinit var mapView: MapView
    lateinit var gestureListener: MapGestureListener
    val googleMap = GoogleMap()
    lateinit var mapComponent: GoogleMapComponent
    var positionMarker: GoogleMapCustomLocationMarkerHelper? = null
    var position: GeoPositioning? = null
    var flyout: FlyoutContent? = null
    private lateinit var flyoutContainer: FrameLayout
    private lateinit var notificationContainer: LinearLayout
    private lateinit var flyoutProviders: List<LocationFlyoutProvider>
    private val routeLayer = MapLayerController().also { geometryLayers.add(it) }
    private var center: GeoPoint? = null

    /** The flyout makers for a tapped place, first the one that wins; by default one with the place's name. */
    open fun createOverlays(): List<LocationFlyoutProvider> =
        listOf(LocationFlyoutProvider { location -> FlyoutContent(TextView(requireContext()).apply { text = location.name }) })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        mapView = MapView(context).apply { zoom = ZOOM }
        gestureListener = MapGestureListener(mapView, MapState(OverScroller(context)))
        val gestures = GestureDetector(context, gestureListener)
        mapView.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
        mapView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> center?.let { moveTo(it) } }
        mapView.overlayClickListener = OverlayClickListener { overlay ->
            if (overlay is MarkerOverlay) {
                showFlyout(overlay.location)
                mapViewModel.stationListener?.onStartLocation(overlay.location)
            }
        }
        mapView.mapClickListener = MapClickListener { tapped ->
            updateCamera()
            GoogleMapComponent.handleTap(mapComponent, LatLng(tapped.y / 1e6, tapped.x / 1e6))
        }
        mapComponent = GoogleMapComponent(context, googleMap).apply { callback = TapCallback() }
        flyoutContainer = FrameLayout(context)
        notificationContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return FrameLayout(context).apply {
            addView(mapView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(notificationContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            addView(flyoutContainer, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flyoutProviders = createOverlays()
        mapViewModel.stationListener = StationDistanceListener(LocationCallback(this, 1))
        CoroutineScope(Dispatchers.Main).launch { MapScreenReadyCoroutine(lifecycle, this@MapScreen) }
        val area = initialArea()
        moveTo(GeoPoint((area.lowerLeft.latitudeE6 + area.upperRight.latitudeE6) / 2e6, (area.lowerLeft.longitudeE6 + area.upperRight.longitudeE6) / 2e6))
        mapViewModel.layers.observe(viewLifecycleOwner) { showLayers(it) }
        mapViewModel.routes.observe(viewLifecycleOwner) { showRoutes(it) }
        mapViewModel.center.observe(viewLifecycleOwner) { moveTo(it) }
        if (mapViewModel.layers.value == null) mapViewModel.loadLayers(area, ZOOM)
        LocationService(requireContext()).getLastLocation { positioning ->
            if (positioning != null) view.post { showPosition(positioning) }
        }
    }

    /** The notifications over the top of the map (such as "offline"), one under the other. */
    fun getNotificationContainer(): LinearLayout = notificationContainer

    /** The area that the map shows first (config MAP_INITIAL_AREA: south, west, north, east in degrees). */
    private fun initialArea(): GeoRect {
        val (south, west, north, east) = MainConfig.instance.get("MAP_INITIAL_AREA")!!.split(',').map { it.trim().toDouble() }
        return GeoRect(GeoPoint(south, west), GeoPoint(north, east))
    }

    private fun moveTo(point: GeoPoint) {
        center = point
        mapView.animateTo(point, mapView.zoom, null)
    }

    /** Puts the map engine's camera on the Google map, which hit-tests the position marker. */
    private fun updateCamera() {
        val target = mapView.projection.fromPixels(mapView.width / 2, mapView.height / 2)
        googleMap.target = LatLng(target.latitudeE6 / 1e6, target.longitudeE6 / 1e6)
        googleMap.zoom = mapView.zoom.toFloat()
        googleMap.width = mapView.width
        googleMap.height = mapView.height
    }

    /** Shows the device position with the custom position marker; with ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION the map centres on it. */
    fun showPosition(positioning: GeoPositioning) {
        position = positioning
        val helper = positionMarker ?: GoogleMapCustomLocationMarkerHelper(positionIcon(), POSITION_COLOR).also {
            it.googleMap = googleMap
            it.context = requireContext()
            it.bearingHelper = BearingHelper(requireContext())
            it.start()
            positionMarker = it
        }
        val point = LatLng(positioning.point.latitudeE6 / 1e6, positioning.point.longitudeE6 / 1e6)
        helper.locationMarker?.apply { position = point; isVisible = true }
        helper.accuracyCircle?.apply { center = point; radius = (positioning.accuracy ?: 0f).toDouble(); isVisible = true }
        if (arguments?.getBoolean(ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION) == true) moveTo(positioning.point)
    }

    private fun positionIcon(): Bitmap = Bitmap.createBitmap(POSITION_ICON_SIZE, POSITION_ICON_SIZE, Bitmap.Config.ARGB_8888).also { Canvas(it).drawColor(POSITION_COLOR) }

    /** Shows the flyout of the first provider that has one for [location], or none. */
    fun showFlyout(location: Location) {
        flyoutContainer.removeAllViews()
        flyout = flyoutProviders.firstNotNullOfOrNull { it.createFlyout(location) }?.also { flyoutContainer.addView(it.view) }
    }

    private fun showLayers(entries: List<LayerEntry>) {
        mapView.overlayManager.overlays.removeAll { it is MarkerOverlay }
        val context = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            for (entry in entries) for (location in entry.layer.content.locations) {
                val appearance = StyledMarkerAppearance.fromLocationParams(context, LocationParams(location, LocationParamsType.NORMAL), entry.layer.style)
                val bitmap = GroupIconRenderer(appearance, context, false).render()?.bitmap ?: MapDataBitmapGenerator.renderBitmap(context, appearance).bitmap
                mapView.overlayManager.overlays.add(MarkerOverlay(location, appearance, bitmap))
            }
            mapView.invalidate()
        }
    }

    private fun showRoutes(routes: List<LineString>) {
        routeLayer.clear()
        routes.forEach { RouteShape(it, routeLayer) }
        mapView.invalidate()
    }

    /** Taps that the Google map's tap handling passes on: on the position's layer, or elsewhere. */
    private inner class TapCallback : MapEventCallback {
        override fun onLocationClicked(event: LocationGeoEvent) {
            showFlyout(event.location)
            mapViewModel.stationListener?.onNearLocation(event.location)
        }

        override fun onMapClicked(target: LatLng?) {
            val marker = positionMarker?.locationMarker
            val positioning = position
            if (target == null || marker?.isVisible != true || positioning == null || !hitsPosition(marker.position!!, target)) {
                flyoutContainer.removeAllViews()
                flyout = null
                return
            }
            val dispatcher = object : LocationCallbackDispatcher(this) {
                override fun deliver(caller: Any, location: Location) {
                    onLocationClicked(LocationGeoEvent(location, LocationParams(location, LocationParamsType.NORMAL)))
                }
            }
            ConcurrencyUtils.runOnBackgroundThread(LocationLookupTask(dispatcher, requireContext(), positioning.point, 98, positioning.accuracy?.toInt()))
        }

        private fun hitsPosition(marker: LatLng, target: LatLng): Boolean {
            val a = googleMap.toScreenLocation(marker)
            val b = googleMap.toScreenLocation(target)
            val radius = ViewConfiguration.get(requireContext()).scaledTouchSlop + resources.getDimensionPixelSize(R.dimen.haf_map_location_marker_radius)
            return hypot((a.x - b.x).toDouble(), (a.y - b.y).toDouble()) <= radius
        }
    }

    companion object {
        const val ARG_CONFIG_NAME = "de.talnolor.map.ARG_CONFIG_NAME"
        const val ARG_VIEWMODEL_SCOPE = "de.talnolor.map.ARG_VIEWMODEL_SCOPE"
        const val ARG_SIMPLE_FLYOUT_BUTTON_MASK = "de.talnolor.map.ARG_SIMPLE_FLYOUT_BUTTON_MASK"
        const val ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION = "de.talnolor.map.ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION"
        const val ARG_DETAILED_FLYOUT = "de.talnolor.map.ARG_DETAILED_FLYOUT"
        private const val ZOOM = 15
        private const val POSITION_ICON_SIZE = 24
        private val POSITION_COLOR = Color.rgb(21, 101, 192)

        /** Arguments of a map of configuration [type] whose view model is that of [stack] (the configuration's own when null). */
        @JvmStatic
        fun createBundle(type: String, stack: String? = null) = Bundle().apply {
            putString(ARG_CONFIG_NAME, type)
            putString(ARG_VIEWMODEL_SCOPE, stack ?: type)
        }

        /** [createBundle], with the flyouts' button mask, whether to centre on the position first and detailed flyouts. */
        @JvmStatic
        fun createArguments(type: String, flyoutButtonMask: Int, zoomOnPosition: Boolean, detailedFlyout: Boolean, stack: String?) =
            createBundle(type, stack).apply {
                putInt(ARG_SIMPLE_FLYOUT_BUTTON_MASK, flyoutButtonMask)
                putBoolean(ARG_ZOOM_INITIALLY_ON_CURRENT_POSITION, zoomOnPosition)
                putBoolean(ARG_DETAILED_FLYOUT, detailedFlyout)
            }
    }
}

/** One layer of the map: the shapes on it. */
class MapLayerController : MapShapeComponent {
    val shapes = ArrayList<Any>()

    fun clear() = shapes.clear()
}

/** A place's marker on the map engine's view: its [bitmap] centred on the place, which a tap on it hits. */
class MarkerOverlay(val location: Location, val appearance: StyledMarkerAppearance, val bitmap: Bitmap) : Overlay() {
    override fun hitTest(event: MotionEvent, mapView: MapView): Boolean {
        val (x, y) = mapView.projection.toWorldPixels(location.geoPoint)
        return abs(x - mapView.scrollX - event.x) <= bitmap.width / 2f && abs(y - mapView.scrollY - event.y) <= bitmap.height / 2f
    }
}

/** A route line on a layer of the map. */
class RouteShape(val route: LineString, layer: MapLayerController) : BaseMapShape(layer) {
    init {
        layer.shapes.add(this)
    }
}
