/*
 * Runs as a background task that keeps location-context settings and state as JSON through its
 * adapter and reacts to session, location, geofence, permission and place-detection callbacks.
 * Most handlers call restore first to load the persisted sets, maps and state object, then change
 * them and call save to write them all back. onIntent either broadcasts stored data to
 * LocationContextDetectionStateReceiver or switches the location, place-detector and geofence
 * functions on or off. While geofencing is on, user-entered geofences are merged with detected
 * Home and Workplace places. The result is registered as Filtered geofences only when it differs
 * from the set stored last time.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.CircularGeofence;
import com.velnenor.aa.s3lib.i.DetectedPlace;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.IDebugUtils;
import com.velnenor.aa.s3lib.i.IGeofence;
import com.velnenor.aa.s3lib.i.ILocation;
import com.velnenor.aa.s3lib.i.IPlaceDetector;
import com.velnenor.aa.s3lib.i.ISession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds every in-memory field shared by the callbacks, so each callback relies on
 * restore having loaded them before it reads or changes anything.
 */
public class LocationContextDetectionTask extends S3Task
implements
    IDebugUtils,
    IGeofence,
    ILocation,
    IPlaceDetector,
    ISession {

    // ------------------------------------------------------------ //
    // -- CONSTANTS ------------------------------------------------ //
    // ------------------------------------------------------------ //

    // Construction
    private static final Class CLASS_TAG = LocationContextDetectionTask.class;
    /**
     * The S3Task framework obtains task instances through this factory, and each call builds a
     * fresh task whose restored flag starts false.
     */
    public static class Factory extends S3Task.Factory {
        @Override protected S3Task createTask(Context context) {
            return new LocationContextDetectionTask();
        }
    }


    // ------------------------------------------------------------ //
    // -- GLOBALS -------------------------------------------------- //
    // ------------------------------------------------------------ //

    private static final String prefix = "com.velnenor.eg.xea20.client.locationcontext";

    /**
     * Query actions arrive through onIntent and are answered by broadcasting the matching
     * ACTION_NOTIFY_* intent with one of the EXTRA_* keys below.
     */
    public static final String ACTION_QUERY_IGNORED_PERMISSIONS = prefix + ".ACTION_QUERY_IGNORED_PERMISSIONS";

    public static final String ACTION_QUERY_FUNCTION_ENABLED_STATE = prefix + ".ACTION_QUERY_FUNCTION_ENABLED_STATE";
    public static final String ACTION_NOTIFY_FUNCTION_ENABLED_STATE = prefix + ".ACTION_NOTIFY_FUNCTION_ENABLED_STATE";

    public static final String ACTION_QUERY_GEOFENCE_EVENT_HISTORY = prefix + ".ACTION_QUERY_GEOFENCE_EVENT_HISTORY";
    public static final String ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY = prefix + ".ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY";

    /**
     * An enable request carries EXTRA_FUNCTION_NAME, which must be one of the FUNCTION_* names,
     * and EXTRA_ENABLE. A geofence enable can also carry EXTRA_USER_GEOFENCES.
     */
    public static final String ACTION_ENABLE_FUNCTION = prefix + ".ACTION_ENABLE_FUNCTION";

    public static final String ACTION_NOTIFY_IGNORED_PERMISSIONS = prefix + ".ACTION_NOTIFY_IGNORED_PERMISSIONS";

    public static final String EXTRA_IGNORED_PERMISSIONS = prefix + ".EXTRA_IGNORED_PERMISSIONS";
    public static final String EXTRA_FUNCTION_NAME = prefix + ".EXTRA_FUNCTION_NAME";
    public static final String EXTRA_FUNCTION_ENABLED = prefix + ".EXTRA_FUNCTION_ENABLED";
    public static final String EXTRA_ENABLE = prefix + ".EXTRA_ENABLE";
    public static final String EXTRA_GEOFENCE_EVENT_DATA = prefix + ".EXTRA_GEOFENCE_EVENT_DATA";
    public static final String EXTRA_GEOFENCE_DATA = prefix + ".EXTRA_GEOFENCE_DATA";
    public static final String EXTRA_LOCATION_DATA = prefix + ".EXTRA_LOCATION_DATA";
    public static final String EXTRA_USER_GEOFENCES = prefix + ".EXTRA_USER_GEOFENCES";

    /**
     * Sent by onGeofenceEvent after each Filtered event, carrying the history, the last location
     * and the registered geofences.
     */
    public static final String ACTION_GEOFENCE_EVENT_HISTORY_CHANGED = prefix + ".ACTION_GEOFENCE_EVENT_HISTORY_CHANGED";

    public static final String FUNCTION_LOCATION = "location";
    public static final String FUNCTION_GEOFENCE = "geofence";
    public static final String FUNCTION_PLACE_DETECTOR = "placeDetector";

    /**
     * Fixed identifiers that getPlaceKey assigns to geofences rebuilt from detected places, one
     * per place type.
     */
    public static final String PLACE_KEY_WORKPLACE = "5b398ff6-46c1-4f75-adbb-025a1bd6d894";
    public static final String PLACE_KEY_HOME = "dd32670e-36bf-4c13-bb9f-a132eab47a5f";
    public static final String PLACE_KEY_UNSPECIFIED = "58490d51-6de7-40b2-96c3-52be8ff5afc6";

    /**
     * Used both to add and to remove location and place-detector requests, so a disable removes
     * exactly the request an enable added.
     */
    private static final String KEY_REQUEST = "locationContextDetection";
    private static final String KEY_STATE = "state";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_IGNORED_PERMISSIONS = "ignoredPermissions";
    private static final String KEY_ENABLE_FUNCTIONS = "enabledFunctions";
    private static final String KEY_USERINPUT_GEOFENCES = "userInputGeofences";
    private static final String KEY_GEOFENCES = "geofences";
    private static final String KEY_GEOFENCE_EVENT_HISTORY = "geofenceEventHistory";
    private static final String KEY_DETECTED_PLACES = "detectedPlaces";

    /**
     * The geofence event history keeps at most this many entries. Older ones are dropped first.
     */
    private static final int MAX_GEOFENCE_EVENT_HISTORY_SIZE = 10;
    /**
     * Upper bound for the distance computed in registerGeofence, which is the boundary distance
     * plus the user geofence's radius. A detected place farther away is not used.
     */
    private static final float DISTANCE_MAX = 150.00f;
    private static final float LOCATION_DESIRED_ACCURACY = 50.0f;
    /**
     * 1000 * 60 * 5 = 300,000, which is five minutes if counted in milliseconds. It is passed as
     * the interval of the location request.
     */
    private static final long LOCATION_REQUEST_INTERVAL = 1000L * 60 * 5;

    // ------------------------------------------------------------ //
    // -- MEMBERS -------------------------------------------------- //
    // ------------------------------------------------------------ //

    private boolean restored;
    /**
     * Filled from newPermissions in onPermissionChanged and reported by
     * broadcastIgnoredPermissions.
     */
    private final Set<String> ignoredPermissions = new HashSet<>();
    /**
     * Holds the FUNCTION_* names currently switched on. It decides whether onPlaceDetected
     * re-registers geofences.
     */
    private final Set<String> enabledFunctions = new HashSet<>();
    /**
     * Keyed by PlaceType name. Only Home and Workplace places are ever put here.
     */
    private final Map<String, DetectedPlace> detectedPlaces = new HashMap<>();
    /**
     * Keyed by PlaceType name, so there is at most one user geofence per place type. A later one
     * of the same type replaces an earlier one.
     */
    private final Map<String, Geofence> userInputGeofences = new HashMap<>();
    /**
     * The set passed to the geofence controller most recently. registerGeofence compares against
     * it to skip re-registering an unchanged set.
     */
    private final Map<String, Geofence> geofences = new HashMap<>();
    /**
     * Free-form JSON for session flags and times, availability values, the last location and the
     * geofence event history.
     */
    private JSONObject state = new JSONObject();




    // ------------------------------------------------------------ //
    // -- INTERNALS ------------------------------------------------ //
    // ------------------------------------------------------------ //

    private void broadcastFunctionEnabledState(Adapter adapter) {
        adapter.log(LogLevel.Trace, "send ACTION_NOTIFY_FUNCTION_ENABLED_STATE");
        // The intent names the receiver class, so the broadcast goes only to that component. The
        // array is empty after onDeactivate.
        adapter.getContext().sendBroadcast(
                new Intent(adapter.getContext(), LocationContextDetectionStateReceiver.class)
                .setAction(ACTION_NOTIFY_FUNCTION_ENABLED_STATE)
                .putExtra(EXTRA_FUNCTION_ENABLED,
                        enabledFunctions.toArray(new String[enabledFunctions.size()])));
    }

    private void broadcastIgnoredPermissions(Adapter adapter) {
        adapter.log(LogLevel.Trace, "send ACTION_NOTIFY_IGNORED_PERMISSIONS");
        adapter.getContext().sendBroadcast(
                new Intent(adapter.getContext(), LocationContextDetectionStateReceiver.class)
                .setAction(ACTION_NOTIFY_IGNORED_PERMISSIONS)
                .putExtra(EXTRA_IGNORED_PERMISSIONS,
                        ignoredPermissions.toArray(new String[ignoredPermissions.size()])));
    }

    /**
     * If no history has been stored yet, getJSONArray throws. The extra then carries the exception
     * text instead of a JSON array.
     */
    private void broadcastGeofenceEventHistory(Adapter adapter) {
        Intent intent = new Intent(adapter.getContext(), LocationContextDetectionStateReceiver.class);
        intent.setAction(ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY);
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray geofenceEventHistory = state.getJSONArray(KEY_GEOFENCE_EVENT_HISTORY);
            builder.append(geofenceEventHistory.toString());
        } catch (JSONException e) {
            builder.append("exception raised: ").append(e);
        }
        adapter.log(LogLevel.Trace, "send ACTION_NOTIFY_GEOFENCE_EVENT_HISTORY " + builder.toString());
        intent.putExtra(EXTRA_GEOFENCE_EVENT_DATA, builder.toString());
        adapter.getContext().sendBroadcast(intent);
    }

    /**
     * Only Workplace and Home have their own keys. Every other place type gets
     * PLACE_KEY_UNSPECIFIED.
     */
    private String getPlaceKey(Geofence.PlaceType placeType) {
        switch (placeType) {
            case Workplace:
                return PLACE_KEY_WORKPLACE;

            case Home:
                return PLACE_KEY_HOME;

            default:
                return PLACE_KEY_UNSPECIFIED;
        }
    }

    /**
     * Replaces the stored places rather than merging with them. Places of types other than Home
     * and Workplace are dropped. When two places share a type, the later one in iteration order
     * wins.
     */
    private void putDetectedPlaces(Adapter adapter, Collection<? extends DetectedPlace> detectedPlaces) {
        this.detectedPlaces.clear();

        for (DetectedPlace detectedPlace : detectedPlaces) {
            Geofence.PlaceType placeType = detectedPlace.getGeofence().getPlaceType();
            adapter.log(LogLevel.Info, "detected place: " + detectedPlaces.toString());
            if (placeType == Geofence.PlaceType.Home || placeType == Geofence.PlaceType.Workplace) {
                this.detectedPlaces.put(placeType.name(), detectedPlace);
            }
        }
    }

    /**
     * For each user geofence, scans the detected places of the same type and picks the one in
     * range with the longest stay. If none qualifies, the user geofence is kept. Example: user
     * radius 100 and boundary distance 40 give 140, which qualifies; a boundary distance of 60
     * gives 160, which is rejected.
     */
    private void registerGeofence(Adapter adapter) {
        int maxStayTime;
        List<Geofence> placeToBeRegistered = new ArrayList<>();
        for(String userInputGeofenceKey : userInputGeofences.keySet()) {
            Geofence targetUserInputGeofence = userInputGeofences.get(userInputGeofenceKey);
            Geofence selectedSCF = targetUserInputGeofence;

            // Reset for each user geofence, so candidates are compared only within one place type.
            maxStayTime = 0;
            for (DetectedPlace detectedPlace : detectedPlaces.values()) {
                Geofence scf = detectedPlace.getGeofence();
                // Both geofences are cast to CircularGeofence, so any other Geofence subtype here
                // throws ClassCastException.
                CircularGeofence target = (CircularGeofence) targetUserInputGeofence;
                CircularGeofence scfCircularGeofence = (CircularGeofence) scf;

                adapter.log(LogLevel.Info, "[Place] UserInput: " + target.getPlaceType() + "," + target.getLatitude() + "," + target.getLongitude() );

                if (targetUserInputGeofence.getPlaceType() == scf.getPlaceType()) {
                    // check if the place is in targetUserGeofence
                    float distance = target.distanceToBoundary(scfCircularGeofence.getLatitude(),scfCircularGeofence.getLongitude()) + target.getRadius();
                    adapter.log(LogLevel.Info, "[Place] SCF: " + scfCircularGeofence.getPlaceType() + "," + scfCircularGeofence.getLatitude() + "," + scfCircularGeofence.getLongitude() + "," + distance + "m");

                    int detectedStayDuration = 0;
                    JSONObject jsonObj = detectedPlace.getParams();

                    // Missing params, or a missing SCF object or duration field, leave the
                    // duration at 0. Because maxStayTime also starts at 0, such a place can still
                    // be chosen if it is in range.
                    if(jsonObj != null) {
                        try {
                            detectedStayDuration = jsonObj.getJSONObject("SCF").getInt("duration");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Choose the detected place in range with the longest stay time.
                    if (distance <= DISTANCE_MAX && maxStayTime <= detectedStayDuration) {

                        adapter.log(LogLevel.Info, "Found most longest stay time candidate: " + detectedStayDuration + " sec : " + detectedPlace.toString());

                        maxStayTime = detectedStayDuration;
                        // Builds a new geofence with the detected centre and radius. Its
                        // identifier comes from getPlaceKey, not from the detected place.
                        selectedSCF = new CircularGeofence(
                                getPlaceKey(scfCircularGeofence.getPlaceType()),
                                scfCircularGeofence.getPlaceType(),
                                scfCircularGeofence.getLatitude(),
                                scfCircularGeofence.getLongitude(),
                                scfCircularGeofence.getRadius()
                        );
                    }
                }
            }
            adapter.log(LogLevel.Info, "placeToBeRegistered: " + selectedSCF.toString());
            placeToBeRegistered.add(selectedSCF);
        }

        // Keyed by place type like userInputGeofences, so at most one geofence per type reaches
        // the controller.
        Map<String, Geofence> newGeofences = new HashMap<>();
        for (Geofence geofence : placeToBeRegistered) {
            newGeofences.put(geofence.getPlaceType().name(), geofence);
        }

        // A change in count alone is enough to re-register.
        boolean different = geofences.size() != newGeofences.size();
        if (different) {
            // New geofence candidates differ in size from previous ones.
        } else {
            // Still same size. Compare each in detail.
            different = false;
            // With equal counts, the sets differ if any old type is missing from the new map or
            // its shape differs. Since the keys are type names, this covers every entry.
            for (Geofence oldGeofence : geofences.values()) {
                Geofence newGeofence = newGeofences.get(oldGeofence.getPlaceType().name());
                if (newGeofence == null || !oldGeofence.hasSameShape(newGeofence)) {
                    different = true;
                }
            }
        }

        // On change, the stored map is replaced before the controller is called, so the next
        // comparison is made against what was just sent.
        if (different) {
            geofences.clear();
            geofences.putAll(newGeofences);
            adapter.log(LogLevel.Info, "Register geofences " + geofences.values());
            adapter.get(IGeofence.Controller.class).setGeofence(IGeofence.AccuracyClass.Filtered, geofences.values());
        } else {
            adapter.log(LogLevel.Info, "Same geofences registered. Do not re-register");
        }

    }

    /**
     * Loads only on the first call for this instance. Later calls return at once, so from then on
     * the in-memory fields count and the persisted data is not read again.
     */
    private void restore(Adapter adapter) throws JSONException {
        if (restored)
            return;
        // Each optJSON* lookup below yields null when its key is absent. The collections are
        // filled from whatever JsonUtils returns for that.
        JSONObject kvps = adapter.restore();

        ignoredPermissions.addAll(JsonUtils.fromRawJSONArray(
                kvps.optJSONArray(KEY_IGNORED_PERMISSIONS), String.class));

        enabledFunctions.addAll(JsonUtils.fromRawJSONArray(
                kvps.optJSONArray(KEY_ENABLE_FUNCTIONS), String.class));

        this.userInputGeofences.putAll(JsonUtils.fromJSONObject(
                kvps.optJSONObject(KEY_USERINPUT_GEOFENCES),
                Geofence.class, new JsonUtils.Factory<Geofence>() {
                    @Override public Geofence newInstance(JSONObject object) throws JSONException {
                        return Geofence.restoreFromJson(object);
                    }
                }));

        this.geofences.putAll(JsonUtils.fromJSONObject(
                kvps.optJSONObject(KEY_GEOFENCES),
                Geofence.class, new JsonUtils.Factory<Geofence>() {
                    @Override public Geofence newInstance(JSONObject object) throws JSONException {
                        return Geofence.restoreFromJson(object);
                    }
                }));

        this.detectedPlaces.putAll(JsonUtils.fromJSONObject(
                kvps.optJSONObject(KEY_DETECTED_PLACES),
                DetectedPlace.class, new JsonUtils.Factory<DetectedPlace>() {
                    @Override public DetectedPlace newInstance(JSONObject object) throws JSONException {
                        return new DetectedPlace(object);
                    }
                }));

        // optJSONObject gives null when the key is missing or holds no object. An empty object is
        // then used so later put calls work.
        state = kvps.optJSONObject(KEY_STATE);
        if (state == null)
            state = new JSONObject();

        // Set only after every field loaded. If any step above throws, the flag stays false and
        // the next call tries again.
        restored = true;
    }


    /**
     * Writes every collection plus state under fixed keys, so restore can rebuild each field from
     * one object.
     */
    private void save(Adapter adapter) throws JSONException {
        JSONObject kvps = new JSONObject();

        // Save in arrays
        kvps.put(KEY_IGNORED_PERMISSIONS, JsonUtils.toRawJSONArray(ignoredPermissions));
        kvps.put(KEY_ENABLE_FUNCTIONS, JsonUtils.toRawJSONArray(enabledFunctions));

        // Save in objects
        kvps.put(KEY_GEOFENCES, JsonUtils.toJSONObject(geofences));
        kvps.put(KEY_USERINPUT_GEOFENCES, JsonUtils.toJSONObject(userInputGeofences));
        kvps.put(KEY_DETECTED_PLACES, JsonUtils.toJSONObject(detectedPlaces));
        kvps.put(KEY_STATE, state);

        adapter.save(kvps);
    }



    /**
     * Returns the array held inside state when present, so changes to it also change state.
     * Otherwise returns a new empty array that is not yet stored.
     */
    protected JSONArray loadGeofenceEventHistory() {
        if (!state.has(KEY_GEOFENCE_EVENT_HISTORY))
            return new JSONArray();
        try {
            return state.getJSONArray(KEY_GEOFENCE_EVENT_HISTORY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }


    // ------------------------------------------------------------ //
    // -- Task Interface ------------------------------------------- //
    // ------------------------------------------------------------ //

    @Override protected void onActivate(Adapter adapter) {
        // Enable ISession controller
        adapter.get(ISession.Controller.class)
            .setEnabled(true);
    }


    /**
     * Marks the session as open and records both clocks, which onEndSession clears again.
     */
    @Override public void onBeginSession(Adapter adapter, long wallTime, long elapsedRealtimeNanos) throws JSONException {
        restore(adapter);
        state.put("innerSession", true);
        state.put("tmWall", wallTime);
        state.put("tmElapsedNanos", elapsedRealtimeNanos);
        save(adapter);
    }


    /**
     * restore runs before clearing so the restored flag is set. A later restore then keeps the
     * cleared values instead of reloading the old persisted ones.
     */
    @Override protected void onDeactivate(Adapter adapter) throws JSONException {
        restore(adapter);

        ignoredPermissions.clear();
        enabledFunctions.clear();
        geofences.clear();
        userInputGeofences.clear();
        detectedPlaces.clear();
        state = new JSONObject();

        // Receivers are told that no function is enabled any more.
        broadcastFunctionEnabledState(adapter);

        save(adapter);
    }


    /**
     * With org.json, putting null removes the key, so the session times disappear from state
     * instead of being stored as null.
     */
    @Override public void onEndSession(Adapter adapter) throws JSONException {
        restore(adapter);

        state.put("innerSession", false);
        state.put("tmWall", null);
        state.put("tmElapsedNanos", null);

        save(adapter);
    }


    /**
     * Stores the availability as its enum name. The accuracy class and detector are not recorded.
     */
    @Override public void onGeofenceAvailabilityChanged(Adapter adapter, IGeofence.AccuracyClass accuracyClass, String detector, IGeofence.Availability availability) throws JSONException {
        restore(adapter);
        state.put("geofenceAvailable", availability.name());
        save(adapter);
    }


    @Override
    public void onGeofenceEvent(Adapter adapter, IGeofence.AccuracyClass accuracyClass, Map<String, ? extends GeofenceEvent> events, Map<String, ? extends GeofenceEvent> immediateEvents) throws JSONException {
        restore(adapter);

        // Only Filtered events go into the history. Other accuracy classes still lead to a save
        // below.
        if (accuracyClass.equals(IGeofence.AccuracyClass.Filtered)) {
            // Load Json from state
            JSONArray eventJsonArray = loadGeofenceEventHistory();
            // Each call adds one entry, which is a JSON array of all events delivered in that
            // call.
            eventJsonArray.put(JsonUtils.toJSONArray(events.values()));

            // Perform FIFO by removing the oldest item when the size exceeds the max
            while (eventJsonArray.length() > MAX_GEOFENCE_EVENT_HISTORY_SIZE) {
                eventJsonArray.remove(0);
            }

            // Save Json to state
            state.put(KEY_GEOFENCE_EVENT_HISTORY, eventJsonArray);

            // Broadcast the new history
            broadcastLocationContextOnGeofenceEventHistoryChanged(adapter);
        }
        // Save runs for every accuracy class, so restored state is written back even when nothing
        // changed.
        save(adapter);
    }

    /**
     * Each extra falls back to the exception text when its key is absent. The location stays
     * absent until onLocationEvent has stored one.
     */
    private void broadcastLocationContextOnGeofenceEventHistoryChanged(Adapter adapter) {
        Intent intent = new Intent(adapter.getContext(), LocationContextDetectionStateReceiver.class);
        intent.setAction(ACTION_GEOFENCE_EVENT_HISTORY_CHANGED);
        StringBuilder geofenceEventHistoryBuilder = new StringBuilder();
        StringBuilder locationBuilder = new StringBuilder();
        StringBuilder geofencesBuilder = new StringBuilder();
        try {
            JSONArray geofenceEventHistory = state.getJSONArray(KEY_GEOFENCE_EVENT_HISTORY);
            geofenceEventHistoryBuilder.append(geofenceEventHistory.toString());
        } catch (JSONException e) {
            geofenceEventHistoryBuilder.append("exception raised: ").append(e);
        }
        adapter.log(LogLevel.Trace, "send ACTION_GEOFENCE_EVENT_HISTORY_CHANGED " + geofenceEventHistoryBuilder.toString());

        try {
            JSONObject location = state.getJSONObject(KEY_LOCATION);
            locationBuilder.append(location.toString());
        } catch (JSONException e) {
            locationBuilder.append("exception raised: ").append(e);
        }
        adapter.log(LogLevel.Trace, "send ACTION_GEOFENCE_EVENT_HISTORY_CHANGED " + locationBuilder.toString());

        // The geofences map is serialized fresh on each call, so the extra shows the set
        // registered at that moment.
        JSONObject geofences = JsonUtils.toJSONObject(this.geofences);
        geofencesBuilder.append(geofences.toString());
        adapter.log(LogLevel.Trace, "send ACTION_GEOFENCE_EVENT_HISTORY_CHANGED " + geofencesBuilder.toString());

        intent.putExtra(EXTRA_GEOFENCE_EVENT_DATA, geofenceEventHistoryBuilder.toString())
              .putExtra(EXTRA_LOCATION_DATA, locationBuilder.toString())
              .putExtra(EXTRA_GEOFENCE_DATA, geofencesBuilder.toString());

        adapter.getContext().sendBroadcast(intent);
    }


    /**
     * Every path returns null. Query actions restore and then broadcast. ACTION_ENABLE_FUNCTION
     * changes controllers and then records the function in enabledFunctions.
     */
    @Override protected Intent onIntent(Adapter adapter, Intent intent) throws JSONException {
        String action = intent.getAction();

        if (null == action)
            return null;

        switch (action) {
        // -- Query ---------------------------------------------------
        case ACTION_QUERY_IGNORED_PERMISSIONS:
            restore(adapter);
            broadcastIgnoredPermissions(adapter);
            break;

        case ACTION_QUERY_FUNCTION_ENABLED_STATE:
            restore(adapter);
            broadcastFunctionEnabledState(adapter);
            break;

        case ACTION_QUERY_GEOFENCE_EVENT_HISTORY:
            restore(adapter);
            broadcastGeofenceEventHistory(adapter);
            break;

        // -- Enable --------------------------------------------------
        case ACTION_ENABLE_FUNCTION:
            String functionName = intent.getStringExtra(EXTRA_FUNCTION_NAME);
            // A missing EXTRA_ENABLE reads as false, so such an intent acts as a disable.
            boolean enable = intent.getBooleanExtra(EXTRA_ENABLE, false);

            // Without a function name nothing is changed or saved.
            if (functionName == null)
                break;

            adapter.log(LogLevel.Info, "ACTION_ENABLE_FUNCTION: functionName = " + functionName + ", enable = " + enable);

            // Generalized enabler support
            switch (functionName) {
            case FUNCTION_LOCATION:
                ILocation.Controller locationCtrl = adapter.get(ILocation.Controller.class);
                if (enable) {
                    // Registers or replaces the request under KEY_REQUEST with the five-minute
                    // interval and the 50.0 desired accuracy.
                    locationCtrl.addRequest(KEY_REQUEST, 0, LOCATION_REQUEST_INTERVAL, LOCATION_DESIRED_ACCURACY);
                } else {
                    locationCtrl.removeRequest(KEY_REQUEST);
                }
                break;

            case FUNCTION_PLACE_DETECTOR:
                IPlaceDetector.Controller placeDetectorCtrl = adapter.get(IPlaceDetector.Controller.class);
                if (enable) {
                    // Asks only for Home and Workplace, the same types putDetectedPlaces keeps.
                    placeDetectorCtrl.addRequest(KEY_REQUEST, 0, new Geofence.PlaceType[] { Geofence.PlaceType.Home, Geofence.PlaceType.Workplace });
                } else {
                    placeDetectorCtrl.removeRequest(KEY_REQUEST);
                }
                break;

            case FUNCTION_GEOFENCE:
                restore(adapter);

                // Enabling replaces all user geofences with the extra's contents. An absent extra
                // leaves none, so only detected places can no longer be chosen and nothing is
                // registered unless the maps differ.
                if (enable) {
                    userInputGeofences.clear();
                    Parcelable[] geofenceCandidates = intent.getParcelableArrayExtra(EXTRA_USER_GEOFENCES);
                    if (geofenceCandidates != null) {
                        Geofence[] geofenceArray = new Geofence[geofenceCandidates.length];

                        for (int i = 0; i < geofenceCandidates.length; i++) {
                            // Each parcelable is cast to Geofence. Two entries of the same place
                            // type leave only the last in the map.
                            geofenceArray[i] = (Geofence) geofenceCandidates[i];
                            userInputGeofences.put(geofenceArray[i].getPlaceType().name(), geofenceArray[i]);
                        }
                    }

                    IPlaceDetector.Controller placeDetektorCtrl = adapter.get(IPlaceDetector.Controller.class);
                    // Pulls the current detections from the controller instead of waiting for
                    // onPlaceDetected, so registration can happen at once.
                    Collection<? extends DetectedPlace> detectedPlaces = placeDetektorCtrl.getDetectedPlaces();
                    putDetectedPlaces(adapter, detectedPlaces);

                    registerGeofence(adapter);
                } else {
                    IGeofence.Controller geofenceCtrl = adapter.get(IGeofence.Controller.class);
                    // Disabling passes null for the Filtered class and clears the stored
                    // geofences map, so a later enable registers them again.
                    geofenceCtrl.setGeofence(IGeofence.AccuracyClass.Filtered, null);
                    geofences.clear();
                }
                // Saved here as well as below, so the geofence changes are written even before
                // enabledFunctions is updated.
                save(adapter);
                break;

            default:
                // Returning here skips the enabledFunctions update, so an unknown name is never
                // recorded.
                adapter.log(LogLevel.Error, "Unknown function name; name = " + functionName);
                return null;
            }

            // Update enabledFunctions set
            restore(adapter);
            if (enable) {
                enabledFunctions.add(functionName);
            } else {
                enabledFunctions.remove(functionName);
            }

            save(adapter);
            return null;
        }

        return null;
    }

    /**
     * Stored as a plain boolean under "locationAvailable". Nothing else in this class reads it.
     */
    @Override public void onLocationAvailabilityChanged(Adapter adapter, boolean locationAvailable) throws JSONException {
        restore(adapter);

        state.put("locationAvailable", locationAvailable);

        save(adapter);
    }


    /**
     * The LatLngAcc JSON under KEY_LOCATION is what the history-changed broadcast sends as
     * location data. Each event overwrites the previous one.
     */
    @Override public void onLocationEvent(Adapter adapter, Location location) throws JSONException {
        restore(adapter);
        LatLngAcc latLngAcc = new LatLngAcc(location);
        state.put(KEY_LOCATION, latLngAcc.createJsonObject());
        save(adapter);
    }


    /**
     * The old set is discarded and newPermissions becomes the whole stored set, which is then
     * broadcast and saved.
     */
    @Override protected void onPermissionChanged(Adapter adapter, Set<String> oldPermissions, Set<String> newPermissions) throws JSONException {
        restore(adapter);
        ignoredPermissions.clear();
        ignoredPermissions.addAll(newPermissions);
        broadcastIgnoredPermissions(adapter);
        save(adapter);
    }


    /**
     * The detected places are always refreshed. Geofences are re-registered only while
     * FUNCTION_GEOFENCE is enabled, so detections alone never register anything.
     */
    @Override public void onPlaceDetected(Adapter adapter, Collection<? extends DetectedPlace> detectedPlaces, Collection<? extends DetectedPlace> changedPlaces) throws JSONException {
        restore(adapter);
        adapter.log(LogLevel.Info, "onPlaceDetected. size of places :" + detectedPlaces.size());

        putDetectedPlaces(adapter, detectedPlaces);

        if (enabledFunctions.contains(FUNCTION_GEOFENCE)) {
            registerGeofence(adapter);
        }
        save(adapter);
    }
}
