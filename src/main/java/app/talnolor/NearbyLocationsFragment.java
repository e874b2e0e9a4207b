/*
 * Shows a list of locations near the device's current position and refreshes it on resume and on
 * swipe. refresh asks the location service for a position through serviceRequest;
 * NearbyLocationListener turns a found position into a Location and a LocationQuery, then starts a
 * PositionRequest whose results go to NearbyResultListener. onAttach must run before refresh,
 * because it sets locationService; onPause cancels both the location request and any running
 * PositionRequest. UI changes are posted through AppUtils.runOnUiThread, so the callbacks may make
 * them from other threads.
 */
package app.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.talnolor.data.Location;
import de.talnolor.positioning.GeoPositioning;
import de.talnolor.positioning.ILocationServiceListener;
import de.talnolor.positioning.LocationService;
import de.talnolor.positioning.LocationServiceFactory;
import de.talnolor.positioning.request.LocationRequestConstraint;
import de.talnolor.positioning.request.LocationServiceRequest;
import de.talnolor.ui.view.EmptyAdapterView;
import de.talnolor.ui.view.RecyclerViewWithEmptyView;
import de.talnolor.utils.AppUtils;
import de.talnolor.utils.LocationUtils;
import de.talnolor.utils.material.SwipeRefreshLayoutUtils;

public class NearbyLocationsFragment extends BaseScreenFragment {

    public static final int DEFAULT_FLAGS = 0;

    public final NearbyAdapter adapter = new NearbyAdapter();

    /**
     * The listener is an inner class bound to this fragment; the same request object is reused for
     * every refresh and for cancelling in onPause.
     */
    public final LocationServiceRequest serviceRequest = new LocationServiceRequest(new NearbyLocationListener(null));

    /**
     * The PositionRequest in flight, or null; replaced on each found position and cleared in
     * onPause.
     */
    public PositionRequest positionRequest;

    public LocationService locationService;

    public RecyclerViewWithEmptyView recyclerView;
    public EmptyAdapterView emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View permissionMessageView;

    public Location location;

    public NearbyLocationsFragment() {
        super();
        // The constraint is added once per fragment instance, before any refresh uses
        // serviceRequest.
        serviceRequest.addConstraint(LocationRequestConstraint.INSTANCE);
    }

    public static void showText(NearbyLocationsFragment nearbyLocationsFragment, CharSequence itemText) {

        // Static and taking the fragment explicitly; the toast work is posted to the UI thread.
        Runnable r = new ShowToastRunnable(nearbyLocationsFragment, itemText, 20);
        AppUtils.runOnUiThread(r);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = requireArguments();

        // requireArguments throws if the fragment was created without arguments. The location read
        // here is replaced once a position is found.
        location = Location.createLocation(arguments.getString("ARG_LOCATION_KEY"));

        adapter.listener = new MultiCallbackBridge(this, 17);
        screenConfigured = true;
        // Set here rather than in onCreateView so that refresh, first called from onResume, finds
        // it.
        locationService = LocationServiceFactory.getLocationService(requireContext());
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootLayout = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_nearby_locations, container, false);

        emptyView = rootLayout.findViewById(de.talnolor.spf.R.id.view_nearby_locations_empty);
        emptyView.setProgressMode(false);

        recyclerView = rootLayout.findViewById(de.talnolor.spf.R.id.result_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setHideRecyclerViewWhenEmpty(false);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = rootLayout.findViewById(de.talnolor.spf.R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refresh();
        });
        SwipeRefreshLayoutUtils.setSwipeRefreshColors(swipeRefreshLayout);
        permissionMessageView = rootLayout.findViewById(de.talnolor.spf.R.id.container_permission_message);

        View btnSettings = permissionMessageView.findViewById(de.talnolor.spf.R.id.button_settings_permissions);
        // The settings button is optional in the layout; without it no click listener is set.
        if (btnSettings != null) {
            btnSettings.setOnClickListener(new PermissionSettingsClickListener(getContext(), null));
        }

        return rootLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancel current location request if any
        if (locationService != null && serviceRequest != null) {
            // Cancelling here means a position found while paused starts no query; onResume's
            // refresh asks for a new one.
            locationService.cancelRequest(serviceRequest);
        }
        if (positionRequest != null) {
            positionRequest.task.cancel();
            // Nulled so onLocationFound does not cancel this finished task again.
            positionRequest = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public final void setRefreshing(boolean refreshing) {
        Runnable r = new RefreshStateRunnable(this, refreshing, 1);
        AppUtils.runOnUiThread(r);
    }

    public final void refresh() {
        AppUtils.runOnUiThread(new PermissionDeniedRunnable(this, false));

        boolean refreshing = false;
        // && binds tighter than ||. The spinner is shown if the swipe layout is refreshing, or if the
        // list is missing or empty.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing() || adapter == null || adapter.getItemCount() == 0) {
            refreshing = true;
        }
        // With no swipe in progress and three items listed, refreshing stays false and no spinner
        // shows; with an empty list it is true.
        setRefreshing(refreshing);

        // Needs locationService from onAttach; the result arrives in NearbyLocationListener.
        locationService.requestLocation(serviceRequest);
    }

    public static class PermissionSettingsClickListener implements View.OnClickListener {

        public final Context context;

        public PermissionSettingsClickListener(Context context, NearbyResultListener arg) {
            super();
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            AppUtils.openSystemPermissionSettingsForApp(context);
        }
    }

    public class NearbyLocationListener implements ILocationServiceListener {

        public final NearbyLocationsFragment outer = NearbyLocationsFragment.this;

        public NearbyLocationListener(NearbyResultListener listener) {
            super();
        }

        @Override
        public void onLocationFound(GeoPositioning gp) {
            // Builds a fresh Location from the fix, marked as the current position, and stores it
            // in the fragment's location field.
            Location location = new Location();
            location.setType(98);
            // X holds the longitude and Y the latitude.
            location.setX(gp.getLongitude());
            location.setY(gp.getLatitude());
            location.setWasCurrentPosition(true);
            location.setAccuracyInMeters(LocationUtils.getAccuracyInMeters(gp));
            NearbyLocationsFragment this_ = NearbyLocationsFragment.this;
            this_.location = location;
            // The fix's accuracy in meters is also used as the query's accuracy.
            Integer radius = LocationUtils.getAccuracyInMeters(gp);

            setRefreshing(true);

            Context context = this_.requireContext();
            LocationQuery query = new LocationQuery();
            query.location = this_.location;
            query.type = 2;
            query.geoPoint = query.location.getGeoPoint();
            query.accuracy = radius;
            query.maxResults = -1;
            query.strictMode = false;
            // An earlier query still running is cancelled, so its results can't replace these.
            if (this_.positionRequest != null) {
                this_.positionRequest.task.cancel();
            }
            // The new request and its listener are stored before start, so onPause can cancel it.
            this_.positionRequest = new PositionRequest(PositioningHelper.getDataProvider(context), query);
            this_.positionRequest.setListener(new NearbyResultListener(this_));
            this_.positionRequest.start();
        }

        @Override
        public void onError(ILocationServiceListener.ErrorType errorType) {
            // Error handling is posted to the UI thread, since this callback may arrive on another
            // thread.
            Runnable r = new ActionRunnable(this, errorType, 28);
            AppUtils.runOnUiThread(r);
        }

        /**
         * A timeout does nothing here; the spinner and list keep their state until the next
         * refresh.
         */
        @Override
        public void onTimeout() {
        }
    }
}
