/*
 * Bridges the app and the location detection task through intents and local broadcasts. start()
 * registers this instance, the broadcast receiver and a preference observer, then loads stored
 * home and workplace coordinates on a background thread. If any place is found, the task is
 * activated and told to enable geofences, place detection and location, and to send back its
 * history. Replies arrive as local broadcasts with JSON extras. These are parsed into
 * LocationEvent lists, the current position and a geofence map, then handed to every registered
 * listener. stop() reverses the registrations and deactivates the task.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.Utils;
import com.velnenor.aa.s3lib.Workarounds;
import com.velnenor.aa.s3lib.i.CircularGeofence;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.eg.xea20.R;
import com.velnenor.eg.xea20.client.util.MultiProcessSharedPreferencesUtil;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client/helper class for LocationContextDetection.
 */
public class LocationContextDetectionClient implements Utils.Instance {
    private static final Class CLASS_TAG = LocationContextDetectionClient.class;

    /**
     * Radius passed to every CircularGeofence built from stored coordinates.
     */
    private static final float GEOFENCE_RADIUS = 150.0f;

    /**
     * A random suffix makes each client distinct. The value is returned by instanceId() for the
     * Utils instance registry.
     */
    private final String instanceId = "locdetclient-" + UUID.randomUUID().toString();

    /**
     * Target name used by every S3Task call, so all commands reach the same task.
     */
    private final static String locTask = LocationContextDetectionTask.Factory.class.getName();

    /**
     * A set, so registering the same listener twice still delivers each callback only once.
     */
    private final Set<LocationContextDetectionClientListener> mListeners = new HashSet<>();

    private Context mContext;

    /**
     * Checked in onPostExecute, so a load that finishes after stop() does not reactivate the task.
     */
    private boolean mStarted;

    /**
     * Replaced on each load: cleared and filled in doInBackground, then read in onPostExecute.
     */
    private List<Geofence> userInputGeofences = new ArrayList<>();

    /**
     * Registered once per action in start(); this method tells the two actions apart by the
     * intent's action.
     */
    private final BroadcastReceiver onNotifyGeofenceEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This broadcast carries three JSON extras. A parse failure in any of them skips every
            // listener for this broadcast.
            if ("com.velnenor.eg.xea20.client.locationcontext.ACTION_GEOFENCE_EVENT_HISTORY_CHANGED".equals(action)) {
                try {
                    List<LocationEvent> locationEvents = getLocationEventListFromIntentExtra(intent);
                    LatLngAcc currentLocation = getCurrentLocationFromIntentExtra(intent);
                    Map<String, Geofence> geofenceData = getGeofenceDataFromIntentExtra(intent);
                    for (LocationContextDetectionClientListener listener : mListeners) {
                        listener.onLocationEventHistoryChanged(locationEvents, currentLocation, geofenceData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("com.velnenor.eg.xea20.client.locationcontext.ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY".equals(action)) {
                try {
                    List<LocationEvent> locationEvents = getLocationEventListFromIntentExtra(intent);
                    for (LocationContextDetectionClientListener listener : mListeners) {
                        listener.onReceiveLocationEventHistory(locationEvents);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    private final ContentObserver mPreferenceChangeListener;

    public LocationContextDetectionClient(Context context) {
        mContext = context;
        // new Handler() binds to the constructing thread's Looper, so the client must be
        // constructed on a looper thread, and onChange runs there.
        mPreferenceChangeListener = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                String path = uri.getEncodedPath();
                // The URI path starts with a slash; removing it lets the path compare directly
                // with a preference key.
                path = path.replaceAll("^/", "");
                // Only the home and office update keys trigger a reload; other preference changes
                // are ignored.
                if (path.equals(mContext.getString(R.string.pref_key_home_location_update)) ||
                        path.equals(mContext.getString(R.string.pref_key_office_location_update))) {
                    AsyncTask<Void, Void, Void> task = new AsyncLoadUserInputPlacesAndActivateTask();
                    task.execute();
                }
            }
        };
    }

    /**
     * When disabling, no geofence extra is added, so the list is only read when enable is true.
     */
    private void enableGeofence(boolean enable, List<Geofence> geofences) {
        Intent eventIntent = new Intent("com.velnenor.eg.xea20.client.locationcontext.ACTION_ENABLE_FUNCTION")
                .putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_FUNCTION_NAME",
                        "geofence")
                .putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_ENABLE", enable);
        if (enable) {
            EgfwLog.d(CLASS_TAG, "enable geofences ");
            // The list is copied into an array because the extra is sent as a Geofence array.
            Geofence[] geofenceArr = new Geofence[geofences.size()];
            for (int i = 0; i < geofences.size(); i++) {
                geofenceArr[i] = geofences.get(i);
                EgfwLog.d(CLASS_TAG, "user input geofence: " + geofenceArr[i].toString());
            }
            eventIntent.putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_USER_GEOFENCES", geofenceArr);
        } else {
            EgfwLog.d(CLASS_TAG, "disable geofences ");
        }
        S3Task.sendIntent(mContext, locTask, eventIntent);
    }

    private void enableLocation(boolean enable) {
        S3Task.sendIntent(mContext, locTask,
                new Intent("com.velnenor.eg.xea20.client.locationcontext.ACTION_ENABLE_FUNCTION")
                        .putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_FUNCTION_NAME",
                                "location")
                        .putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_ENABLE", enable));
    }

    private void enablePlaceDetector(boolean enable) {
        S3Task.sendIntent(mContext, locTask,
                new Intent("com.velnenor.eg.xea20.client.locationcontext.ACTION_ENABLE_FUNCTION")
                        .putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_FUNCTION_NAME",
                                "placeDetector")
                        .putExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_ENABLE", enable));
    }

    private long getAppLastUpdateTime(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns 0 when nothing has been stored yet, so the first check after install sees a
        // difference.
        return preference.getLong(
                context.getString(R.string.pref_app_last_update_time), 0L);
    }

    private LatLngAcc getCurrentLocationFromIntentExtra(Intent intent) throws JSONException {
        String locationDataJson = intent.getStringExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_LOCATION_DATA");
        JSONObject locationData = new JSONObject(locationDataJson);
        return new LatLngAcc(locationData);
    }

    private Map<String, Geofence> getGeofenceDataFromIntentExtra(Intent intent) throws JSONException {
        String geofenceDataJson = intent.getStringExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_GEOFENCE_DATA");
        JSONObject geofenceDataJsonObj = new JSONObject(geofenceDataJson);
        Map<String, Geofence> geofenceDateMap = new HashMap<>();
        geofenceDateMap.putAll(JsonUtils.fromJSONObject(geofenceDataJsonObj, Geofence.class, new JsonUtils.Factory<Geofence>() {
            @Override
            public Geofence newInstance(JSONObject jsonObject) throws JSONException {
                return Geofence.restoreFromJson(jsonObject);
            }
        }));
        return geofenceDateMap;
    }

    /**
     * The extra is an array of arrays. Each inner array of GeofenceEvent JSON becomes one
     * Xea20LocationEvent, in order, matching the oldest-first history that LocationAwareness
     * expects.
     */
    private List<LocationEvent> getLocationEventListFromIntentExtra(Intent intent) throws JSONException {
        List<LocationEvent> locationEvents = new ArrayList<>();
        String locationEventsJson = intent.getStringExtra("com.velnenor.eg.xea20.client.locationcontext.EXTRA_GEOFENCE_EVENT_DATA");
        JSONArray locationEventsJsonArray = new JSONArray(locationEventsJson);
        for (int i = 0; i < locationEventsJsonArray.length(); i++) {
            JSONArray geofenceEventsJsonArray = locationEventsJsonArray.getJSONArray(i);
            List<GeofenceEvent> geofenceEvents = new ArrayList<>();
            for (int j = 0; j < geofenceEventsJsonArray.length(); j++) {
                geofenceEvents.add(new GeofenceEvent(geofenceEventsJsonArray.getJSONObject(j)));
            }
            locationEvents.add(new Xea20LocationEvent(geofenceEvents));
        }

        return locationEvents;
    }

    /**
     * Check if app is updated by comparing lastUpdateTime.
     *
     * @return true if app has updated
     */
    private boolean isAppUpdated(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            if (getAppLastUpdateTime(context) == info.lastUpdateTime) {
                EgfwLog.d(CLASS_TAG, "App has NOT been updated.");
                return false;
            } else {
                putAppLastUpdateTime(context, info.lastUpdateTime);
            }

        } catch (PackageManager.NameNotFoundException e) {
            EgfwLog.d(CLASS_TAG, "Package not found.");
        }
        EgfwLog.d(CLASS_TAG, "App has been updated.");
        return true;
    }

    /**
     * Returns null for place types other than Home and Workplace, or when either coordinate key is
     * missing.
     */
    private Geofence loadUserInputPlaceFromPref(Geofence.PlaceType placeType) {
        String latKey, lngKey, id;
        switch (placeType) {
            case Home:
                latKey = mContext.getString(R.string.pref_key_home_lat);
                lngKey = mContext.getString(R.string.pref_key_home_lng);
                // Each place type has a fixed id, so every reload builds a geofence with the same
                // id for the same place.
                id = "dd32670e-36bf-4c13-bb9f-a132eab47a5f";
                break;
            case Workplace:
                latKey = mContext.getString(R.string.pref_key_office_lat);
                lngKey = mContext.getString(R.string.pref_key_office_lng);
                id = "5b398ff6-46c1-4f75-adbb-025a1bd6d894";
                break;
            default:
                return null;
        }

        if (!MultiProcessSharedPreferencesUtil.contains(mContext, latKey) ||
                !MultiProcessSharedPreferencesUtil.contains(mContext, lngKey)) {
            EgfwLog.d(CLASS_TAG, "No user input location data for " + placeType);
            return null;
        }

        // Coordinates are stored as the raw long bits of a double
        double lat = Double.longBitsToDouble(MultiProcessSharedPreferencesUtil.getLong(mContext, latKey, 0L));
        double lng = Double.longBitsToDouble(MultiProcessSharedPreferencesUtil.getLong(mContext, lngKey, 0L));
        // Example: with both keys stored for Home, this yields a circle of radius 150 around those
        // coordinates, using the fixed Home id.
        return new CircularGeofence(id, placeType, lat, lng, GEOFENCE_RADIUS);
    }

    private void putAppLastUpdateTime(Context context, long updatedTime) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

        String key = context.getString(R.string.pref_app_last_update_time);
        // apply() writes asynchronously, but the in-memory value is updated at once for later
        // reads.
        preference.edit().putLong(key, updatedTime).apply();
    }

    /**
     * The answer comes back as ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY and reaches
     * onReceiveLocationEventHistory.
     */
    private void queryGeofenceEventHistory() {
        S3Task.sendIntent(mContext, locTask,
                new Intent("com.velnenor.eg.xea20.client.locationcontext.ACTION_QUERY_GEOFENCE_EVENT_HISTORY"));
    }

    @Override
    public String instanceId() {
        return this.instanceId;
    }

    public void registerListener(LocationContextDetectionClientListener listener) {
        mListeners.add(listener);
    }

    /**
     * Receivers and the observer are registered before the load starts, so replies triggered by
     * the load are not missed. The task itself is activated only after the load.
     */
    public void start() {
        Utils.addInstance(mContext, this);
        mStarted = true;

        Workarounds.forceInvokePackageReplaced(mContext);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        manager.registerReceiver(onNotifyGeofenceEvent,
                new IntentFilter("com.velnenor.eg.xea20.client.locationcontext.ACTION_GEOFENCE_EVENT_HISTORY_CHANGED"));
        manager.registerReceiver(onNotifyGeofenceEvent,
                new IntentFilter("com.velnenor.eg.xea20.client.locationcontext.ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY"));
        MultiProcessSharedPreferencesUtil.registerObserver(mContext, mPreferenceChangeListener);

        // Activation happens in onPostExecute, and only if at least one stored place exists.
        AsyncTask<Void, Void, Void> task = new AsyncLoadUserInputPlacesAndActivateTask();
        task.execute();
    }

    /**
     * mStarted is cleared first, so any pending load ends without activating. The task is
     * deactivated immediately either way.
     */
    public void stop() {
        mStarted = false;
        S3Task.deactivate(mContext, locTask);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(onNotifyGeofenceEvent);
        MultiProcessSharedPreferencesUtil.unregisterObserver(mContext, mPreferenceChangeListener);
    }

    public void unregisterListener(LocationContextDetectionClientListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Reads preferences off the main thread. onPostExecute then sends the resulting commands from
     * the main thread.
     */
    private class AsyncLoadUserInputPlacesAndActivateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... inParams) {
            Geofence.PlaceType[] placesToCheck = new Geofence.PlaceType[]{
                    Geofence.PlaceType.Home,
                    Geofence.PlaceType.Workplace
            };

            // Clearing first means a place whose coordinates were removed drops out of the next
            // geofence list.
            userInputGeofences.clear();
            for (Geofence.PlaceType placeType : placesToCheck) {
                Geofence userInputPlace = loadUserInputPlaceFromPref(placeType);
                if (null != userInputPlace) {
                    userInputGeofences.add(userInputPlace);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            if (!mStarted) {
                return;
            }
            if (userInputGeofences.size() != 0) {
                // The update flag from isAppUpdated goes to activate. The enable commands and the
                // history query follow, in that order.
                S3Task.activate(mContext, locTask, isAppUpdated(mContext));
                enableGeofence(true, userInputGeofences);
                enablePlaceDetector(true);
                enableLocation(true);
                queryGeofenceEventHistory();
            } else {
                // With no stored places, the task is deactivated rather than started with an empty
                // geofence list.
                S3Task.deactivate(mContext, locTask);
            }
        }
    }

    /**
     * Callbacks run on the main thread from the local broadcast receiver.
     */
    public interface LocationContextDetectionClientListener {
        /**
         * Called when the location event history has changed.
         */
        void onLocationEventHistoryChanged(List<LocationEvent> locationEvents, LatLngAcc currentLocation, Map<String, Geofence> geofences);

        void onReceiveLocationEventHistory(List<LocationEvent> locationEvents);
    }
}
