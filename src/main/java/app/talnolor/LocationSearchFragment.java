/*
 * A location search screen: typed text, speech input or a camera screen feed a query into a data
 * source, whose favorites, results and loading state flow through LiveData into a list adapter. A
 * picked entry goes through onLocationSelected, which may open a refine screen, run a history
 * update, ask for location permission, or close the screen and publish the location through
 * FragmentResultManager under the callback's request key. The search configuration and result
 * callback must be read in onAttach before onCreateView uses them. The input field must be wired
 * by setupInputViews before onStart and onResume touch it. A location-service binding opened in
 * onStart is released in onStop.
 */
package app.talnolor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.app.AppFeatures;
import de.talnolor.app.dataflow.FragmentResultManager;
import de.talnolor.app.permission.LocationPermissionChecker;
import de.talnolor.app.screennavigation.ScreenNavigation;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.data.request.CancelableTask;
import de.talnolor.positioning.GeoPositioning;
import de.talnolor.positioning.ILocationServiceListener;
import de.talnolor.positioning.LocationService;
import de.talnolor.positioning.LocationServiceFactory;
import de.talnolor.positioning.request.LocationServiceRequest;
import de.talnolor.spf.R;
import de.talnolor.tracking.Webbug;
import de.talnolor.utils.AppUtils;
import de.talnolor.utils.AsyncKt;
import de.talnolor.utils.ContactPermissionUtils;
import de.talnolor.utils.CurrentPositionResolver;
import de.talnolor.utils.material.SnackbarUtils;

import java.io.Serializable;
import kotlin.Unit;
import java.util.ArrayList;

/**
 * Works both as a full screen and as a dialog; showsDialogOnTablets returns true, and
 * onCreateDialog keeps the dialog so later steps can tell the two modes apart.
 */
public class LocationSearchFragment extends BaseScreenFragment {

    /**
     * Passed as the last argument when the refine screen is opened from onLocationSelected.
     */
    public static final int NO_RESULT = 0;

    /**
     * Created anew in each onCreateView; it gates list clicks, type-98 selections, the
     * first-resume permission request and the direction updates.
     */
    public PermissionsChecker permissionChecker;

    /** Control for getting the current position */
    public CurrentPositionResolver positionResolver;

    /** Task that updates a selected station finder location */
    public AsyncTask<Unit, Unit, Location> positionTask;

    /**
     * Rebuilt in every onCreateView, with observers bound to the view lifecycle so old instances
     * stop feeding the adapter.
     */
    public LocationDataSource dataSource;

    /**
     * Created only once in onAttach, so entries added to it, such as hints, survive view
     * recreation.
     */
    public LocationListAdapter adapter;
    /**
     * Assigned by setupInputViews, which runs from onCreateView or onCreateActionBarView.
     */
    public EditText inputField;

    /** List of input buttons (clear text and voice) */
    public ImageButton clearButton;
    public ImageButton voiceButton;

    /**
     * Set only when the input sits in the action bar; updateActionBarInput moves it into the
     * drawer controller.
     */
    public ViewGroup inputContainer;
    /**
     * Inflated once and reused when the view is recreated.
     */
    public ViewGroup rootView;
    /**
     * Non-null only in dialog mode, where onCreateView makes the view fullscreen and onStart fixes
     * the window focus flags.
     */
    public Dialog dialog;

    /**
     * Shown or hidden by the data source's loading state; looked up in rootView first, then in
     * inputContainer.
     */
    public View progressView;

    /* Flag for whether the location input field should be in the action bar */
    public boolean inputInActionBar;
    public boolean tabletLayout;
    /**
     * Taken from the arguments, or a default configuration when none of the right type is given.
     */
    public LocationSearchConfiguration searchConfig;
    /**
     * Supplies the request key and result id that deliverResult publishes under.
     */
    public LocationResultCallback resultCallback;

    /**
     * Handle returned by bind() in onStart and handed back to release() in stopLocationUpdates.
     */
    public int locationServiceBinding;
    /**
     * Non-null while a binding is held; stopLocationUpdates uses it as the sign that a release is
     * still owed.
     */
    public LocationServiceRequest locationRequest;
    public CancelableTask lastLocationTask;
    public boolean pendingLocationRequest;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept so onCreateView and onStart can tell dialog mode from screen mode.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The configuration falls back to defaults, but a callback is required: instanceof is
        // false for null too, so a missing or wrong callback throws IllegalArgumentException.
        if (getArguments() != null) {
            Serializable searchConfigSerializable = getArguments().getSerializable("LocationSearchScreen.LocationSearchConfiguration");
            if (searchConfigSerializable instanceof LocationSearchConfiguration) {
                searchConfig = (LocationSearchConfiguration) searchConfigSerializable;
            }
            if (searchConfig == null) {
                searchConfig = new LocationSearchConfiguration();
            }

            Serializable serializableCallback = getArguments().getSerializable("LocationSearch.LocationResult");
            if (!(serializableCallback instanceof LocationResultCallback)) {
                throw new IllegalArgumentException("locationsearch did not receive a callback");
            }
            resultCallback = (LocationResultCallback) serializableCallback;
        }

        // Only the first attach creates the adapter; later attaches keep its entries and click
        // listener.
        if(adapter == null) {
            adapter = new LocationListAdapter(context, searchConfig);
            adapter.locationClickListener = new LocationClickCallback();
        }

        tabletLayout = AppUtils.isTabletLayout;
        // Input goes into the action bar only on phone layouts and only while
        // ENABLE_INPUT_IN_ACTIONBAR is true, its default.
        inputInActionBar = !tabletLayout && AppConfig.instance.getBoolean("ENABLE_INPUT_IN_ACTIONBAR", true);

        if (tabletLayout) {
            setTitle(null);
        }

        // Closing the screen reports a cancellation with no location.
        setOnCloseListener(() -> deliverResult(null, true));

        FragmentResultManager fragmentResultManager = FragmentResultManager.INSTANCE;

        // Results of the refine screen opened in onLocationSelected come back under this key; a
        // non-canceled result with a location string re-enters onLocationSelected with the refined
        // location.
        fragmentResultManager.setResultListener("locSearchInternal", this, (resultKey, result) -> {
            String locationAsString = result.getString("LocationSearch.ResultLocation");
            if (!result.getBoolean("LocationSearch.Canceled") && locationAsString != null) {
                onLocationSelected(new Location(locationAsString));
            }
        });

        // A location string from the camera screen is handled exactly like a list selection.
        fragmentResultManager.setResultListener("LocationSearchScreen.locationCameraInput", this, (resultKey, result) -> {
            String locationAsString = result.getString("LocationCameraScreen.LocationResult");
            if (locationAsString != null) {
                onLocationSelected(new Location(locationAsString));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Context ctx = requireContext();
        permissionChecker = new LocationPermissionChecker(ctx);

        boolean showFavorites = !AppFeatures.getInstance().isFavoritesHidden();
        // The autocomplete list is used only when contacts, stations-only and addresses-only are
        // all off; for example stationsOnly true turns it off.
        boolean autoCompleteList = !searchConfig.contactsEnabled && !searchConfig.stationsOnly && !searchConfig.addressesOnly;
        dataSource = new DefaultLocationDataSource(getContext(), showFavorites, false, autoCompleteList, searchConfig.locationTypes,
                searchConfig.requestFilter, searchConfig.showCurrentPosition);
        // Observers follow the view lifecycle, so LiveData delivers only while the view is
        // started, after progressView has been found below.
        dataSource.getFavorites().observe(getViewLifecycleOwner(), adapter::setFavorites);
        dataSource.getSearchResults().observe(getViewLifecycleOwner(), adapter::setSearchResults);
        // Boolean.TRUE.equals treats a null loading state as not loading, which hides the progress
        // view.
        dataSource.getLoadingState().observe(getViewLifecycleOwner(),
                loading -> progressView.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));

        // On first creation the field is null, so the search is empty; after recreation the
        // current text is searched again unless it still equals initialText, e.g. untouched
        // initial text "Berlin" gives an empty search.
        String defaultValue = inputField == null ? "" : inputField.getText().toString();
        dataSource.search(defaultValue.equals(searchConfig.initialText) ? "" : defaultValue);

        // Reused views are detached from their old parent first, because a view with a parent
        // cannot be added to a new one.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_location_search, container, false);

            // Set up result list
            RecyclerView recyclerView = rootView.findViewById(R.id.list_location_results);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            // The listener returns false, so the list still scrolls after the keyboard is hidden.
            recyclerView.setOnTouchListener(new HideKeyboardTouchListener());

            // If this is a dialog, set the minimum height of the rootview to maximum -> fullscreen dialog
            if (dialog != null) {
                // A minimum height of Integer.MAX_VALUE stretches the dialog to the full screen.
                rootView.setMinimumHeight(Integer.MAX_VALUE);
            } else {
                // Fill the edittext stub
                ViewGroup inputViews = rootView;
                if (!inputInActionBar) {
                    // Input views inside the screen
                    View editText = rootView.findViewById(R.id.stub_location_input);
                    // The stub is inflated only while it is still a ViewStub in the layout.
                    if (editText instanceof ViewStub) {
                        ViewStub stub = (ViewStub) editText;
                        stub.setLayoutResource(de.talnolor.android.R.layout.haf_screen_location_search_input);
                        stub.inflate();
                    }

                } else {
                    // Input views in the action bar
                    inputViews = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_location_search_input, null);
                    // The unattached input layout is kept so updateActionBarInput can place it in
                    // the drawer controller.
                    inputContainer = inputViews;
                }
                // setupInputViews looks up the edittext stub inside this container, which now
                // holds the inflated input layout.
                setupInputViews(inputViews);
            }

            progressView = rootView.findViewById(R.id.progress_location_loading);
            // In action-bar mode the progress view belongs to the input layout rather than the
            // screen.
            if(progressView == null) {
                progressView = inputContainer.findViewById(R.id.progress_location_loading);
            }

        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // A target hint's link cancels the search through deliverResult(null, true); the start
        // hint has no link.
        if (searchConfig.showSelectionHint) {
            LocationListEntry entry;
            if (searchConfig.targetSelected) {
                entry = LocationListEntryFactory.create(LocationListEntryType.LOCATION_TARGET_SET);
                entry.linkClickListener = view -> deliverResult(null, true);
            } else {
                entry = LocationListEntryFactory.create(LocationListEntryType.LOCATION_START_SET);
            }
            LocationListAdapter adapter = this.adapter;
            // contains uses the entries' equality, so a recreated view does not add the same hint
            // twice.
            if (!adapter.entries.contains(entry)) {
                adapter.entries.add(entry);
            }
            // The adapter rebuilds its entries before the list is redrawn.
            adapter.updateEntries();
            adapter.notifyDataSetChanged();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (positionTask != null) {
            // Interrupts a running history update so it does not finish after the fragment is
            // detached.
            positionTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppUtils.hideKeyboard(getContext(), rootView);

        // Cancels a position lookup started by a list click so its callback does not run while
        // paused.
        if (positionResolver != null) {
            positionResolver.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Webbug.trackScreen(getActivity(), "locationsearch-main");

        // Whitespace-only input counts as empty: "  " resets the search and the adapter's search
        // term to "".
        if (inputField.getText().toString().trim().length() == 0) {
            dataSource.search("");
            adapter.searchTerm = "";
        }

        // A one-shot fix is requested on each resume and handed to the data source by
        // PositioningListener.
        requestCurrentLocation();

        SettingsStore parentStore = (SettingsStore) ScreenItemParent.getSettingsStore("locationsearchscreenstore");
        // The marker is stored before asking, so the permission request happens on the first
        // qualifying resume only, whatever the user answers.
        if(!parentStore.values.containsKey("shownpermissiondialog") && AppConfig.instance.getBoolean("LOCATION_SEARCH_WITH_POSITION", true)) {
            StoreUtils.put(parentStore.values, "shownpermissiondialog", "1");

            if (!permissionChecker.areAllPermissionsGranted()) {
                // Requests the missing location permissions, with a rationale and a listener for
                // the answer.
                new PermissionRequester(LocationSearchFragment.this, permissionChecker, new LocationPermissionRationale(getContext()), new PermissionResultListener(this))
                        .request();
            }
        }

        // The contact permission entry needs a missing contact permission, contacts enabled, a
        // data source with contacts and shouldShowContactPermissionView all true.
        boolean showContactPermissionView = ContactPermissionUtils.Companion.needsContactPermission(requireContext()) && searchConfig.contactsEnabled;
        LocationListAdapter adapter;
        int i;
        if(showContactPermissionView) {
            LocationDataSource dataSource = this.dataSource;
            // Contacts count as present for a ContactLocationDataSource or a
            // DefaultLocationDataSource holding a CONTACTS source.
            if (!(dataSource instanceof ContactLocationDataSource)
                    && !(dataSource instanceof DefaultLocationDataSource
                            && ((DefaultLocationDataSource) dataSource).sources.containsKey(LocationSources.Type.CONTACTS))) {
                showContactPermissionView = false;
            }
            if(showContactPermissionView && ContactPermissionUtils.Companion.shouldShowContactPermissionView()) {
                LocationListEntry permissionEntry = LocationListEntryFactory.create(LocationListEntryType.CONTACT_PERMISSION);
                permissionEntry.linkClickListener = v -> {
                    ContactPermissionUtils.Companion.requestPermissions(this, true);
                };
                // Closing the entry records in the "start" store that the contact permission
                // screen was shown.
                permissionEntry.closeClickListener = view -> StoreUtils.putBoolean(ScreenItemParent.getSettingsStore("start"), "contactpermissionscreenshown", true);
                adapter = this.adapter;
                if (!adapter.entries.contains(permissionEntry)) {
                    adapter.entries.add(permissionEntry);
                }
                adapter.updateEntries();
                adapter.notifyDataSetChanged();

                // Returning here skips the removal loop below, so the permission entry stays in
                // the list.
                return;
            }
        }

        adapter = this.adapter;
        // Walks backwards so removing by index does not shift entries not yet checked; with three
        // entries, index 2 is checked before 1 and 0.
        for (i = adapter.entries.size() - 1; i >= 0; --i)
        {
            if (adapter.entries.get(i).type == LocationListEntryType.CONTACT_PERMISSION) {
                adapter.entries.remove(i);
            }
        }
        adapter.updateEntries();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(dialog != null && dialog.getWindow() != null) {
            // Let the dialog take the focus for text input
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        if(inputInActionBar) {
            updateActionBarInput(true);
        }

        // Sets the clear and voice button visibility for the current text.
        AppUtils.runOnUiThread(this::updateUI);
        if (inputField.isEnabled()) {
            inputField.postDelayed(() -> {
                // After the 200 ms delay a null window token means the field is no longer
                // attached, so focus and keyboard are skipped.
                if (inputField.getWindowToken() != null) {
                    inputField.requestFocus();
                    AppUtils.showKeyboard(getContext(), inputField);
                }
            }, 200);
        }

        // Request position updates to show the direction to the results
        if (AppConfig.instance.getBoolean("LOCATION_DIRECTION_SHOW", false)) {
            if (permissionChecker.areAllPermissionsGranted()) {
                // Releasing any earlier binding first keeps repeated onStart calls from holding
                // two bindings.
                stopLocationUpdates();
                LocationService serviceConnection = LocationServiceFactory.getLocationService(getContext());
                locationServiceBinding = serviceConnection.bind();

                // Updates come every 30000 ms and go to LocationFoundListener, which refreshes the
                // current location in the list.
                locationRequest = new LocationServiceRequest(new LocationFoundListener())
                        .setInterval(30000);
                // Repeating updates start only when a last location is known; otherwise the
                // binding is released at once.
                lastLocationTask = serviceConnection.getLastLocation(location -> {
                    if (location != null) {
                        serviceConnection.requestLocation(locationRequest);
                    } else {
                        stopLocationUpdates();
                    }
                });
            }
        }
    }

    /**
     * Stops the location updates.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(inputInActionBar) {
            updateActionBarInput(false);
        }
        // Releases what onStart bound for direction updates.
        stopLocationUpdates();
    }

    @Override
    public View onCreateActionBarView() {
        Context ctx = getContext();
        ArrayList<View> items = new ArrayList<>();
        ToolbarUtils.BackClickListener backListener = new ToolbarUtils.BackClickListener(LocationSearchFragment.this);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // A separate toolbar is inflated only as the parent for layout parameters; attachToRoot is
        // false, so the input is added to the returned toolbar instead.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(de.talnolor.android.R.layout.haf_screen_location_search_input,
                (Toolbar) inflater.inflate(de.talnolor.android.screennavigation.R.layout.haf_app_toolbar, null), false);

        items.add(rootView);
        Toolbar toolbar = (Toolbar) inflater.inflate(de.talnolor.android.screennavigation.R.layout.haf_app_toolbar, null);
        toolbar.setNavigationContentDescription(de.talnolor.android.screennavigation.R.string.haf_back);
        toolbar.setNavigationOnClickListener(backListener);
        // A null title leaves the toolbar to the back button and the input views.
        toolbar.setTitle(null);

        // Loop through all created views to add them to the actionbar
        for(View item : items) {
            toolbar.addView(item);
        }

        // Wires the input inside the toolbar, so inputField points at the toolbar's field from
        // here on.
        setupInputViews(rootView);
        return toolbar;
    }

    /**
     * Shows or hides the input views in the action bar
     *
     * @param tablet true to show the input views in the action bar
     */
    public final void updateActionBarInput(boolean tablet) {
        // The host must be a DrawerActivity; without a drawer controller nothing changes.
        DrawerActivity activity = (DrawerActivity) getActivity();
        DrawerController controller = activity.getDrawerController();
        if(controller == null) {
            return;
        }
        // The container is detached from any old parent before it becomes the custom view, and
        // this happens only when it is not already set.
        if(controller.getCustomView() != inputContainer) {

            if (inputContainer.getParent() != null) {
                ((ViewGroup) inputContainer.getParent()).removeView(inputContainer);
            }
            controller.setCustomView(inputContainer, new DrawerController.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );
        }
        // true shows the input and hides the title, false the reverse; onStart passes true and
        // onStop false.
        controller.setShowCustomView(tablet);
        controller.setShowTitle(!tablet);
    }

    /**
     * Request a new location fix.
     */
    public final void requestCurrentLocation() {
        // A single request with a 10000 ms timeout and no binding, unlike the repeating request in
        // onStart.
        if (AppConfig.instance.getBoolean("LOCATION_SEARCH_WITH_POSITION", true)) {
            LocationService serviceConnection = LocationServiceFactory.getLocationService(getContext());
            serviceConnection.requestLocation(new de.talnolor.positioning.request.LocationServiceRequest(new PositioningListener())
                    .setTimeout(10000)
            );
        }
    }

    public final void setupInputViews(ViewGroup container) {
        // Fill the edittext stub
        int layoutId;
        // The app bar edittext layout is used in the action bar and on tablets, the onscreen one
        // elsewhere.
        if (inputInActionBar || tabletLayout) {
            layoutId = de.talnolor.android.R.layout.haf_screen_location_search_edittext_appbar;
        } else {
            layoutId = de.talnolor.android.R.layout.haf_screen_location_search_edittext_onscreen;
        }
        ViewStub edittextStub = container.findViewById(R.id.stub_location_edittext);
        // A ViewStub inflates only once, so the container must still hold an uninflated stub.
        edittextStub.setLayoutResource(layoutId);
        edittextStub.inflate();

        // Input field
        inputField = container.findViewById(R.id.input_location_name);
        if(searchConfig.initialText != null) {
            inputField.setText(searchConfig.initialText);
            // The whole initial text is selected so typing replaces it; "Berlin" selects 0 to 6.
            inputField.setSelection(0, searchConfig.initialText.length());
        }
        if(searchConfig.hint != null) {
            inputField.setHint(searchConfig.hint);
        }
        // One watcher runs the search, the other updates the button visibility.
        inputField.addTextChangedListener(new SearchTextWatcher());
        inputField.addTextChangedListener(new TextChangeWatcher());
        inputField.setOnEditorActionListener(new EditorActionListener());
        if(inputField != null) {
            // GO for free text and SEARCH otherwise; EditorActionListener reacts to the action.
            inputField.setImeOptions(searchConfig.freeTextInput ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_SEARCH);
        }

        // Buttons
        clearButton = container.findViewById(R.id.button_location_clear);
        // The buttons are optional and wired only when the inflated layout contains them.
        if(clearButton != null) {
            clearButton.setOnClickListener(new ClearClickListener());
        }
        voiceButton = container.findViewById(R.id.button_location_voice);
        if(voiceButton != null) {
            voiceButton.setOnClickListener(new VoiceClickListener());
        }
        View cameraButton = container.findViewById(R.id.button_location_camera);
        if (cameraButton != null) {
            // The camera screen's result returns through the listener registered in onAttach.
            cameraButton.setOnClickListener(v -> getNavigation().navigate(new LocationCameraScreen(), null, 0));
        }
    }

    /**
     * Shows the clear button only for a non-empty input, the voice button otherwise.
     */
    private void updateUI() {
        // A missing or empty field shows the voice button and hides the clear button, and any text
        // does the opposite.
        boolean empty = inputField == null || inputField.getText().length() == 0;
        if (clearButton != null) {
            clearButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        if (voiceButton != null) {
            voiceButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean showsDialogOnTablets() {
        return true;
    }

    public final void onLocationSelected(Location location) {
        // A type-98 location that needs no refinement skips the station finder branch and goes on
        // to the permission check.
        if (location.isToRefine() || location.getType() == 98) {
            if (location.isToRefine()) {
                // The internal callback key routes the refined location back to this fragment's
                // listener from onAttach.
                RefineLocationScreen.open(getNavigation(), location, new LocationResultCallback("locSearchInternal", null), NO_RESULT);
                return;
            }
        } else if ("stationFinderLocation".equals(resultCallback.requestKey)
                && AppConfig.instance.getBoolean("HISTORY_EOS_UPDATE_LOCATION", true)) {
            // For the station finder key with HISTORY_EOS_UPDATE_LOCATION on, the history update
            // runs asynchronously, and the task is kept so onDetach can cancel it.
            positionTask = AsyncKt.async(new HistoryLocationUpdate(this, location),
                  new PushErrorCallback(this, 4)
            );
            return;
        }

        // Type 98 requires the location permission; without it a snackbar offers the settings and
        // the screen stays open.
        if (!permissionChecker.areAllPermissionsGranted() && location.getType() == 98) {
            showLocationPermissionSnackbar();
            return;
        }

        ((ScreenNavigation) getNavigation()).goBack();
        // The screen is left before the result is published, with canceled false.
        deliverResult(location, false);
    }

    /**
     * A null location with canceled true is a cancellation; the location key is only written when
     * a location exists, which the listeners check for.
     */
    public final void deliverResult(Location location, boolean canceled) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("LocationSearch.ResultId", resultCallback.resultId);
        bundle.putBoolean("LocationSearch.Canceled", canceled);
        if (location != null) {
            bundle.putString("LocationSearch.ResultLocation", location.getLocationAsString());
        }

        FragmentResultManager.INSTANCE.setResult(resultCallback.requestKey, bundle);
    }

    /**
     * Shows the snackbar to open the permissions settings
     */
    public final void showLocationPermissionSnackbar() {
        Snackbar snackbar = SnackbarUtils.createSnackbar(rootView, R.string.haf_permission_location_snackbar, Snackbar.LENGTH_LONG);
        // The snackbar can be null, in which case no action is added and nothing is shown.
        if (snackbar != null) {
            snackbar.setAction(R.string.haf_permission_location_snackbar_action, new LocationSettingsAction(LocationSearchFragment.this, 25));
            snackbar.show();
        }
    }

    /**
     * Cancels a pending last-location lookup. Releases the request and binding that onStart made,
     * once: locationRequest is cleared afterwards.
     */
    public final void stopLocationUpdates() {
        // lastLocationTask is not cleared, so a later call may cancel it again; the request and
        // binding are released at most once per onStart.
        if (lastLocationTask != null) {
            lastLocationTask.cancel();
        }
        if (locationRequest != null) {
            LocationService serviceConnection = LocationServiceFactory.getLocationService(getContext());
            serviceConnection.cancelRequest(locationRequest);
            serviceConnection.release(locationServiceBinding);
            locationRequest = null;
        }
    }

    public class VoiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The speech callback is registered before the activity starts so its result reaches
            // this fragment; the recognized text then triggers a normal search.
            addOnActivityResultListener(new SpeechResultCallback(LocationSearchFragment.this));
            startActivityForResult(AppUtils.getSpeechIntent("web_search"), 9022);
        }
    }

    public class LocationClickCallback implements LocationListAdapter.LocationClickListener{

        public void onLocationClick(Location location, int type) {
            // Every list click needs location permission, otherwise only the settings snackbar
            // appears.
            if (!permissionChecker.areAllPermissionsGranted()) {
                showLocationPermissionSnackbar();
                return;
            }

            // Only the newest click resolves a position; the callback gets the clicked location
            // and entry type, errors show a dialog and no wait dialog is shown.
            if (positionResolver != null) {
                positionResolver.cancel();
            }
            positionResolver = new CurrentPositionResolver(getActivity(), LocationSearchFragment.this, null,
                new PositionResolvedCallback(this, location, type), 0)
                .setShowErrorDialog(true).setShowWaitDialog(false);
            positionResolver.startOnNewThread();
        }
    }

    public class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text fires both watchers, which empty the search and swap the buttons.
            inputField.setText("");
        }
    }

    public class SpeechResultCallback extends TextResultCallback {
        public SpeechResultCallback(ActivityResultHost host) {
            super(host);
        }

        @Override
        public void onResult(String content) {
            // Setting the recognized text fires the watchers, which start a search for it.
            inputField.setText(content);
        }
    }

    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change searches for the full current text and keeps the adapter's search term
            // equal to it.
            String text = s.toString();
            dataSource.search(text);
            adapter.searchTerm = text;
        }
    }

    public class HideKeyboardTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility") @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppUtils.hideKeyboard(getContext(), rootView);
            return false;
        }
    }

    public class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            AppUtils.hideKeyboard(getContext(), rootView);
            // A null event means an IME action; with free text enabled, empty input delivers null
            // and other text delivers a location marked for refinement.
            if (searchConfig.freeTextInput && (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                Location result = null;

                String text = inputField.getText().toString();
                if (text.length() != 0) {
                    result = new Location(text);
                    result.setRefine(true);
                }
                deliverResult(result, false);

                ((ScreenNavigation) getNavigation()).goBack();
            }
            // Returning true consumes the action in every case, even without free text input.
            return true;
        }
    }

    public class TextChangeWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Button visibility is updated on the UI thread after each change.
            AppUtils.runOnUiThread(LocationSearchFragment.this::updateUI);
        }
    }

    public class LocationFoundListener implements ILocationServiceListener {

        @Override
        public void onTimeout() {
        }

        @Override
        public void onLocationFound(GeoPositioning positioning) {
            // A live fix makes the pending last-location lookup unnecessary, so it is canceled.
            if (lastLocationTask != null) {
                lastLocationTask.cancel();
            }
            LocationListAdapter listAdapter = adapter;
            GeoPoint point = positioning.getPoint();
            // The adapter and point are captured before posting, and the list update runs on the
            // UI thread.
            AppUtils.runOnUiThread(() -> listAdapter.updateCurrentLocation(point));
        }

        @Override
        public void onError(ErrorType errorType) {
        }
    }

    public class PositioningListener implements ILocationServiceListener {

        @Override
        public void onTimeout() {
        }

        @Override
        public void onLocationFound(GeoPositioning positioning) {
            // The one-shot fix from requestCurrentLocation is passed to the data source.
            dataSource.setPosition(positioning);
        }

        @Override
        public void onError(ErrorType errorType) {
        }
    }
}
