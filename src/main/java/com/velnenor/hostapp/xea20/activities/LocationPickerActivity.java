/*
 * Lets the user pick a home or office position on a map and stores its latitude, longitude,
 * address and update time in multi-process preferences. onCreate reads the location type from the
 * intent. Once the map is ready, it builds a location-services client whose connection, or failed
 * connection, starts a background task that centers the camera on the stored position or on the
 * device's last known one. Camera listeners keep mLatLng equal to the map center, and search text
 * moves the camera by geocoding. The OK button runs a chain of steps: the location settings check,
 * then the Wi-Fi always-scan check, then a background save that refuses positions closer than 500
 * m to the other stored place. Daily assist setup state is started on resume and finished on pause
 * or back while daily assist is off.
 */
package com.velnenor.hostapp.xea20.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.velnenor.eg.xea20.client.util.MultiProcessSharedPreferencesUtil;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.ConnectivityReceiver;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.eg.xea20.client.connectivity.NetworkUtil;

import java.io.IOException;
import java.util.List;

/**
 * Receives the location settings check result through onResult, because the OK button passes this
 * activity as the ResultCallback.
 */
public class LocationPickerActivity extends AppCompatActivity
        implements ResultCallback<LocationSettingsResult> {

    /**
     * Intent extra key holding LOCATION_TYPE_HOME or LOCATION_TYPE_OFFICE. Any other value,
     * including a missing extra read as LOCATION_TYPE_UNDEFINED, makes onCreate finish the
     * activity.
     */
    public static final String KEY_LOCATION_TYPE = "location_type";

    public static final int LOCATION_TYPE_HOME = 1;

    public static final int LOCATION_TYPE_OFFICE = 2;

    private static final int LOCATION_TYPE_UNDEFINED = 0;

    private static final int FIRST_ADDRESS_INDEX = 0;

    /**
     * Only the first geocoder match is used, both for the reverse lookup of the saved address and,
     * through FIRST_ADDRESS_INDEX, for the name search.
     */
    private static final int MAX_RESULTS = 1;

    private static final int GET_FROM_LOCATION_NAME_MAX_RESULTS = 1;

    /**
     * Minimum allowed distance in meters, as returned by Location.distanceBetween, between the
     * home and office positions. A closer pick is rejected with a dialog.
     */
    private static final float MIN_DISTANCE_BETWEEN_PLACES = 500;

    /**
     * Street-level zoom used when a real position is known, whether stored, searched or from the
     * device. ZOOM_LEVEL_ONE shows nearly the whole world and is used when only a fallback point
     * is available.
     */
    private static final float ZOOM_LEVEL_FIFTEEN = 15;

    private static final float ZOOM_LEVEL_ONE = 1;

    private static final Class<LocationPickerActivity> LOG_TAG
            = LocationPickerActivity.class;

    // Fallback position when no location is stored
    private static final LatLng DEFAULT_LAT_LNG
            = new LatLng(0, 0);

    /**
     * Request codes that route onActivityResult: one for the location settings resolution dialog,
     * one for the Wi-Fi always-scan request.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 100;
    private static final int REQUEST_CODE_WIFI_SCAN = 200;

    private LocationRequest mLocationRequest;

    private GoogleMap mGoogleMap;

    private GoogleApiClient mGoogleApiClient;

    private Geocoder mGeocoder;

    /**
     * Current map center, updated by all three camera listeners, by search results and by the plot
     * task. This is the position that AsyncSaveLocationTask checks and stores.
     */
    private LatLng mLatLng;

    /**
     * Type read from the intent in onCreate. It selects the preference keys through
     * LocationPrefKeys and decides which other place the distance check compares against.
     */
    private int mLocationType;

    /**
     * Both a successful connection and a failed one call initLocation, so the stored position is
     * still plotted without location services. In that case only the device position lookup
     * returns null.
     */
    private GoogleApiClient.ConnectionCallbacks mGoogleApiConnectionCallback
            = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            initLocation();
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Do nothing
        }
    };

    private GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener
            = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            initLocation();
        }
    };

    /**
     * Runs once the map fragment has its map. Because the client is created here rather than in
     * onCreate, initLocation can only run after mGoogleMap is set.
     */
    private final OnMapReadyCallback mOnMapReadyCallback
            = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mGoogleMap = googleMap;
            mGoogleMap.setOnCameraMoveListener(mOnCameraMoveListener);
            mGoogleMap.setOnCameraIdleListener(mOnCameraIdleListener);
            mGoogleMap.setOnCameraMoveStartedListener(mOnCameraMoveStartedListener);
            UiSettings settings = mGoogleMap.getUiSettings();
            mGoogleMap.setIndoorEnabled(false);
            settings.setMapToolbarEnabled(false);
            // Prevents building and connecting a second client if the callback fires again.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(LocationPickerActivity.this)
                        .addConnectionCallbacks(mGoogleApiConnectionCallback)
                        .addOnConnectionFailedListener(mConnectionFailedListener)
                        .addApi(LocationServices.API)
                        .build();

                mGoogleApiClient.connect();
            }
        }
    };

    /**
     * The move-started, move and idle listeners all copy the camera target into mLatLng, so it
     * follows the center through a whole drag or animation.
     */
    private final GoogleMap.OnCameraMoveStartedListener mOnCameraMoveStartedListener
            = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int i) {
            mLatLng = mGoogleMap.getCameraPosition().target;
        }
    };

    private final GoogleMap.OnCameraMoveListener mOnCameraMoveListener
            = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            mLatLng = mGoogleMap.getCameraPosition().target;
        }
    };

    private final GoogleMap.OnCameraIdleListener mOnCameraIdleListener
            = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            mLatLng = mGoogleMap.getCameraPosition().target;
        }
    };

    /** Running task that searches a location by its name */
    private AsyncSearchLocationTask mAsyncSearchLocationTask;

    /**
     * Handles the my-location button and the OK button. The OK branch is the first step of the
     * save chain.
     */
    private final View.OnClickListener mOnClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.fab_my_location:
                    LatLng currentLatLng = getLastKnownLatLng();
                    if (currentLatLng != null) {
                        animateCamera(currentLatLng, ZOOM_LEVEL_FIFTEEN);
                    } else {
                        showToast(R.string.host_strings_location_picker_location_error_message_txt);
                    }
                    break;
                case R.id.ok_button:
                    // Builds a settings check for the high-accuracy request. Its outcome arrives
                    // in onResult, which continues the chain.
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(mLocationRequest);
                    builder.setAlwaysShow(true);

                    // While daily assist is off, flags setup to continue before the chain, which
                    // may finish the activity.
                    if (!DailyAssistSettingsUtil.isEnabledDailyAssist(LocationPickerActivity.this)) {
                        SetupState.getInstance(LocationPickerActivity.this).setShouldContinueSetup(true);
                    }
                    // The client exists only after the map became ready. Without it, the activity
                    // finishes without saving anything.
                    if (mGoogleApiClient != null) {
                        PendingResult<LocationSettingsResult> result
                                = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                        result.setResultCallback(LocationPickerActivity.this);
                    } else {
                        finishLocationPickerActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An Enter key-down on the search field starts a geocoding search with its text and consumes
     * the event. Other keys and key-up events fall through.
     */
    private final View.OnKeyListener mOnKeyListener
            = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String str = ((EditText) view).getText().toString();
                searchLocationIfNeeds(str);
                return true;
            }
            return false;
        }
    };

    private WifiManager mWifiManager;

    private ConnectivityReceiver mConnectivityReceiver;

    /**
     * Mirrors the connectivity check at the start of onCreate: losing the network while open shows
     * the error toast and finishes.
     */
    private final ConnectivityReceiver.ConnectivityChangedCallback mConnectivityChangedCallback
            = new ConnectivityReceiver.ConnectivityChangedCallback() {
        @Override
        public void onNetworkStateChanged(boolean isEnable) {
            if (!isEnable) {
                showNetworkErrorMessageAndFinish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_picker);

        // Returns before the receiver, client or map are set up, so each release in onDestroy is
        // null-checked.
        if (!NetworkUtil.isConnected(this)) {
            showNetworkErrorMessageAndFinish();
            return;
        }

        mConnectivityReceiver = new ConnectivityReceiver(this, mConnectivityChangedCallback);
        mConnectivityReceiver.initialize();

        // This high-accuracy request is used only to build the location settings check on OK.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Intent intent = getIntent();
        if (intent == null) {
            HostAppLog.e(LOG_TAG, "intent is null");
            finishLocationPickerActivity();
            return;
        }
        // Map setup starts before the location type is validated; the geocoder and title are set
        // up afterwards.
        if (!asyncMapFragment()) {
            finishLocationPickerActivity();
            return;
        }

        mGeocoder = new Geocoder(this);

        mLocationType = intent.getIntExtra(KEY_LOCATION_TYPE, LOCATION_TYPE_UNDEFINED);
        String title;
        switch (mLocationType) {
            case LOCATION_TYPE_HOME:
                title = getString(R.string.host_strings_set_home_txt);
                break;

            case LOCATION_TYPE_OFFICE:
                title = getString(R.string.host_strings_set_office_txt);
                break;

            // onCreate does not return here, so the remaining view setup still runs while the
            // activity finishes.
            case LOCATION_TYPE_UNDEFINED:
            default:
                title = null;
                HostAppLog.e(LOG_TAG, "INVALID location type %d", mLocationType);
                finishLocationPickerActivity();
                break;
        }

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        if (toolBar != null) {
            toolBar.setTitle(title);
            setSupportActionBar(toolBar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.ok_button).setOnClickListener(mOnClickListener);
        EditText editText = (EditText) findViewById(R.id.location_text);
        editText.setOnKeyListener(mOnKeyListener);
        // Pre-fills the search field with the stored address for this type, or leaves it empty
        // when none is stored.
        String address = MultiProcessSharedPreferencesUtil.getString(this,
                new LocationPrefKeys(mLocationType).address, null);
        editText.setText(address);

        FloatingActionButton fabMyLocation = (FloatingActionButton) findViewById(R.id.fab_my_location);
        fabMyLocation.setOnClickListener(mOnClickListener);
    }

    /**
     * Releases the connectivity receiver, the client's callbacks and connection, and any running
     * search. Each release is null-checked because onCreate can return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mConnectivityReceiver != null) {
            mConnectivityReceiver.release(mConnectivityChangedCallback);
        }

        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(mGoogleApiConnectionCallback);
            mGoogleApiClient.unregisterConnectionFailedListener(mConnectionFailedListener);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a late geocode
        // result does not move the camera of a destroyed activity.
        if ((mAsyncSearchLocationTask != null)
                && (mAsyncSearchLocationTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mAsyncSearchLocationTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation sets the same setup flag as the OK button but finishes directly, without
        // saving.
        if (item.getItemId() == android.R.id.home) {
            if (!DailyAssistSettingsUtil.isEnabledDailyAssist(this)) {
                SetupState.getInstance(this).setShouldContinueSetup(true);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishSetup();
    }

    /**
     * onResume and onPause pair startSetup with finishSetup, so the setup state is active only
     * while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finishSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startSetup();
    }

    /**
     * Does nothing once daily assist is enabled.
     */
    private void startSetup() {
        if (DailyAssistSettingsUtil.isEnabledDailyAssist(this)) {
            return;
        }

        // Register daily assist setup state if users do not enable daily assist.
        SetupState.getInstance(this).startSetup();
    }

    private void finishSetup() {
        if (DailyAssistSettingsUtil.isEnabledDailyAssist(this)) {
            return;
        }

        // Unregister daily assist setup state if users do not enable daily assist.
        SetupState.getInstance(this).finishSetup();
    }

    /**
     * Handles the second and third steps of the OK chain when they needed a system screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch(requestCode) {
            // A declined settings dialog closes the picker without saving; an accepted one moves
            // on to the Wi-Fi check.
            case REQUEST_CODE_LOCATION_SETTINGS:
                // If the result code is not okay, don't execute.
                if (resultCode == RESULT_OK) {
                    checkShouldShowWifiScanEnableDialog();
                } else {
                    finishLocationPickerActivity();
                }
                break;

            case REQUEST_CODE_WIFI_SCAN:
                // A declined Wi-Fi request leaves the picker open with nothing saved, so the user
                // can press OK again.
                if (resultCode == RESULT_OK) {
                    new AsyncSaveLocationTask(this).execute();
                }
                break;
        }
    }

    /**
     * Result of the location settings check started by the OK button.
     */
    @Override
    public void onResult(LocationSettingsResult result) {
        com.google.android.gms.common.api.Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // All location settings are satisfied.
                checkShouldShowWifiScanEnableDialog();
                break;

            // Shows the system resolution dialog. Its answer comes back in onActivityResult under
            // REQUEST_CODE_LOCATION_SETTINGS.
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(LocationPickerActivity.this, REQUEST_CODE_LOCATION_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    HostAppLog.e(LOG_TAG, "IntentSender.SendIntentException", e);
                    finishLocationPickerActivity();
                }
                break;

            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                HostAppLog.d(LOG_TAG, "Location settings are unavailable");
                finishLocationPickerActivity();
                break;

            // Any other status code leaves the activity open with nothing saved.
            default:
                break;
        }
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * If Wi-Fi scanning is not always available, asks the user to allow it and saves only on
     * RESULT_OK. Otherwise it saves at once.
     */
    private void checkShouldShowWifiScanEnableDialog() {
        boolean isScanAlwaysAvailable = mWifiManager.isScanAlwaysAvailable();
        if (!isScanAlwaysAvailable) {
            Intent intent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
            startActivityForResult(intent, REQUEST_CODE_WIFI_SCAN);
        } else {
            new AsyncSaveLocationTask(this).execute();
        }
    }

    /**
     * Guards against calling finish again, since several paths in onCreate and in the save chain
     * can end the activity.
     */
    private void finishLocationPickerActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    private void showNetworkErrorMessageAndFinish() {
        showToast(R.string.host_strings_location_picker_location_error_message_txt);
        finishLocationPickerActivity();
    }

    private void initLocation() {
        // Plot the stored location from pre-defined value for Home or Office.
        new AsyncPlotLocationTask(this).execute();
    }

    /**
     * Prefers the device's last known position: if found, it replaces both latLng and mLatLng and
     * the camera zooms to 15. Otherwise the camera goes to the given latLng at zoom 1 with an
     * error toast. For example, no stored place and no device fix gives (0, 0) at zoom 1.
     */
    private void animateCameraByLastKnownLatLng(LatLng latLng) {
        float zoomLevel;
        LatLng lastLatLng = getLastKnownLatLng();
        if (lastLatLng != null) {
            zoomLevel = ZOOM_LEVEL_FIFTEEN;
            latLng = mLatLng = lastLatLng;
        } else {
            zoomLevel = ZOOM_LEVEL_ONE;
            showToast(R.string.host_strings_location_picker_location_error_message_txt);
        }

        animateCamera(latLng, zoomLevel);
    }

    /**
     * Skips silently before the map is ready. runOnUiThread lets callers on any thread move the
     * camera.
     */
    private void animateCamera(final LatLng latLng, final float zoomLevel) {
        if (mGoogleMap != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGoogleMap.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                }
            });
        }
    }

    /**
     * Returns false when the layout has no map fragment, which makes onCreate finish.
     */
    private boolean asyncMapFragment() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            HostAppLog.e(LOG_TAG, "mapFragment is null");
            return false;
        }
        mapFragment.getMapAsync(mOnMapReadyCallback);
        return true;
    }

    /**
     * Returns null without fine or coarse permission, without a connected client, or when the
     * fused provider has no last fix. Callers treat null as an unknown position.
     */
    private LatLng getLastKnownLatLng() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (mGoogleApiClient == null) {
            return null;
        }
        if (!mGoogleApiClient.isConnected()) {
            return null;
        }
        Location currLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        return (currLocation == null)
                ? null
                : new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
    }

    /**
     * Reads the stored bits of each coordinate and converts them back to doubles. A missing key
     * reads as 0 bits, which is 0.0, so an unset place becomes (0, 0).
     */
    private LatLng getLatLngFromSetting(int locationType) {
        LocationPrefKeys keyInfo = new LocationPrefKeys(locationType);
        double lat = Double.longBitsToDouble(
                MultiProcessSharedPreferencesUtil.getLong(this, keyInfo.lat, 0));
        double lng = Double.longBitsToDouble(
                MultiProcessSharedPreferencesUtil.getLong(this, keyInfo.lng, 0));

        return new LatLng(lat, lng);
    }

    /**
     * Ignores an empty word. It cancels any unfinished earlier search so that only the latest
     * result moves the camera; synchronized keeps the cancel and the replacement together.
     */
    private synchronized void searchLocationIfNeeds(String searchWord) {
        if (TextUtils.isEmpty(searchWord)) {
            return;
        }
        if ((mAsyncSearchLocationTask != null)
                && (mAsyncSearchLocationTask.getStatus() != AsyncTask.Status.FINISHED)) {
            mAsyncSearchLocationTask.cancel(true);
        }
        mAsyncSearchLocationTask = new AsyncSearchLocationTask(searchWord);
        mAsyncSearchLocationTask.execute();
    }

    /**
     * Reverse-geocodes one result and appends each of its address lines followed by a space, so
     * lines "A" and "B" give "A B ". Returns an empty string on an I/O error or when nothing
     * matches. It is called from the save task's background thread.
     */
    private String getAddressFromPosition(LatLng latLng) {
        List<Address> address;
        try {
            address = mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, MAX_RESULTS);
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "IOException occurs", e);
            return "";
        }
        if ((address == null) || (address.size() == 0)) {
            HostAppLog.w(LOG_TAG, "Address not found");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Address addr : address) {
            // getMaxAddressLineIndex is the last valid index, hence <=.
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                builder.append(addr.getAddressLine(i)).append(" ");
            }
        }
        return builder.toString();
    }

    /**
     * Preference key names for one place type: office keys for LOCATION_TYPE_OFFICE and home keys
     * for every other value. As an inner class it reads its strings through the activity.
     */
    private class LocationPrefKeys {
        public final String lat;
        public final String lng;
        public final String address;
        public final String update;

        LocationPrefKeys(int locationType) {
            if (locationType == LOCATION_TYPE_OFFICE) {
                lat = getString(R.string.pref_key_office_lat);
                lng = getString(R.string.pref_key_office_lng);
                address = getString(R.string.pref_key_office_address);
                update = getString(R.string.pref_key_office_location_update);
            } else {
                lat = getString(R.string.pref_key_home_lat);
                lng = getString(R.string.pref_key_home_lng);
                address = getString(R.string.pref_key_home_address);
                update = getString(R.string.pref_key_home_location_update);
            }
        }
    }

    /**
     * Loads the stored place off the UI thread and moves the camera in onPostExecute.
     */
    private class AsyncPlotLocationTask
            extends AsyncTask<Void, Void, Void> {

        private boolean isContainLatLng;
        private LatLng latLng;
        private boolean isEmptyStreetAddress;
        private Context context;

        AsyncPlotLocationTask(Context context) {
            this.context = context;
        }

        private boolean containsLatLngSetting(int locationType) {
            LocationPrefKeys keys = new LocationPrefKeys(locationType);
            return MultiProcessSharedPreferencesUtil.contains(context, keys.lat)
                    && MultiProcessSharedPreferencesUtil.contains(context, keys.lng);
        }

        private boolean isEmptyStreetAddress(int locationType) {
            LocationPrefKeys keys = new LocationPrefKeys(locationType);
            return TextUtils.isEmpty(MultiProcessSharedPreferencesUtil.getString(context,
                    keys.address, null));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Copies the type once so that all three reads use the same keys.
            int locationType = mLocationType;
            isContainLatLng = containsLatLngSetting(locationType);
            latLng = getLatLngFromSetting(locationType);
            isEmptyStreetAddress = isEmptyStreetAddress(locationType);

            return null;
        }

        /**
         * Stored coordinates with a non-empty address zoom straight to them. Stored coordinates
         * without an address prefer the device position and fall back to the stored point at zoom
         * 1. With no stored coordinates, the device position is preferred, with (0, 0) as the
         * fallback.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (isContainLatLng) {
                mLatLng = latLng;
                if (!isEmptyStreetAddress) {
                    animateCamera(mLatLng, ZOOM_LEVEL_FIFTEEN);
                } else {
                    animateCameraByLastKnownLatLng(mLatLng);
                }
            } else {
                animateCameraByLastKnownLatLng(DEFAULT_LAT_LNG);
            }
        }
    }

    /**
     * Geocodes the search word to its first match in the background.
     */
    private class AsyncSearchLocationTask
            extends AsyncTask<Void, Void, Address> {

        private final String mSearchWord;

        AsyncSearchLocationTask(String searchWord) {
            mSearchWord = searchWord;
        }

        @Override
        protected Address doInBackground(Void... params) {
            List<Address> addressList = null;
            try {
                addressList = mGeocoder.getFromLocationName(mSearchWord,
                        GET_FROM_LOCATION_NAME_MAX_RESULTS);
            } catch (IOException e) {
                HostAppLog.e(LOG_TAG, "IOException occurred", e);
            }
            // Both a failed lookup and an empty list return null, which onPostExecute reports with
            // a toast naming the search word.
            if (addressList == null) {
                return null;
            }
            if (addressList.size() == 0) {
                return null;
            }

            return addressList.get(FIRST_ADDRESS_INDEX);
        }

        @Override
        protected void onPostExecute(Address address) {
            if (address == null) {
                String errorMessage = getString(
                        R.string.host_strings_location_picker_cannot_find_message_txt,
                        mSearchWord);
                showToast(errorMessage);
            } else {
                mLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                animateCamera(mLatLng, ZOOM_LEVEL_FIFTEEN);
            }
        }
    }

    /**
     * Last step of the OK chain: rejects a position too close to the other place; otherwise it
     * stores the position if it changed and then finishes.
     */
    private class AsyncSaveLocationTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private boolean isTooClose;

        AsyncSaveLocationTask(Context context) {
            this.context = context;
        }

        /**
         * Measures from the current center to the stored position of the other type. If the other
         * type was never stored, that position reads as (0, 0). Returns false when there is no
         * center.
         */
        private boolean isPlacesTooClose() {
            int locationType
                    = (mLocationType == LOCATION_TYPE_HOME) ? LOCATION_TYPE_OFFICE : LOCATION_TYPE_HOME;
            // The array holds three slots. distanceBetween fills index 0 with the distance in
            // meters and the other two with bearings; only index 0 is read.
            float[] distance = new float[MAX_RESULTS + 2];
            LatLng latLng = getLatLngFromSetting(locationType);
            if (mLatLng == null) {
                return false;
            }
            Location.distanceBetween(
                    mLatLng.latitude, mLatLng.longitude,
                    latLng.latitude, latLng.longitude, distance);
            HostAppLog.d(LOG_TAG, "Distance between home and office: "
                    + distance[0] + "m");
            // For example, 320 m gives true and blocks saving, while 500 m or more gives false.
            return (distance[0] < MIN_DISTANCE_BETWEEN_PLACES);
        }

        /**
         * Coordinates are stored as raw double bits in longs, so getLatLngFromSetting restores
         * them exactly. The looked-up address and the current time are written alongside them.
         */
        private void save() {
            if (mLatLng == null) {
                return;
            }
            LocationPrefKeys keyInfo = new LocationPrefKeys(mLocationType);
            MultiProcessSharedPreferencesUtil.putLong(context, keyInfo.lat,
                    Double.doubleToRawLongBits(mLatLng.latitude));
            MultiProcessSharedPreferencesUtil.putLong(context, keyInfo.lng,
                    Double.doubleToRawLongBits(mLatLng.longitude));
            MultiProcessSharedPreferencesUtil.putString(context, keyInfo.address,
                    getAddressFromPosition(mLatLng));
            MultiProcessSharedPreferencesUtil.putLong(context, keyInfo.update,
                    System.currentTimeMillis());
        }

        /**
         * Compares against this type's stored coordinates. An unchanged center skips the write,
         * leaving the stored address and update time as they were.
         */
        private void saveToPreference() {
            LatLng latLng = getLatLngFromSetting(mLocationType);
            if (mLatLng == null || (latLng.latitude != mLatLng.latitude || latLng.longitude != mLatLng.longitude)) {
                // Only save to preference when the location differs from the stored one
                save();
            }
        }

        /**
         * Runs the distance check and any preference writes off the UI thread, because the save
         * includes a blocking geocoder call.
         */
        @Override
        protected Void doInBackground(Void... params) {
            isTooClose = isPlacesTooClose();
            if (!isTooClose) {
                saveToPreference();
            }
            return null;
        }

        /**
         * If the position is too close, the picker stays open with a dialog whose OK button only
         * dismisses it. Otherwise the activity finishes, whether or not anything was written.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (isTooClose) {
                //Show AlertDialog Invalid Near locations
                View view = View.inflate(LocationPickerActivity.this, R.layout.layout_base_alert_dialog, null);
                TextView titleTxt = (TextView) view.findViewById(R.id.description_massage);
                titleTxt.setText(R.string.host_strings_invalid_near_locations_dlg_txt);
                MaterialAlertDialog.Builder materialBuilder = new MaterialAlertDialog.Builder(LocationPickerActivity.this);
                materialBuilder.setView(view);
                materialBuilder.setPositiveButton(R.string.host_strings_ok_txt, null);
                materialBuilder.create().show();
            } else {
                finishLocationPickerActivity();
            }
        }
    }
}
