/*
 * Wraps the Google Play geofencing client as a geofence provider that accepts only circular
 * fences. Registered fences, dirty-place causes, restored fences, availability and a recovery flag
 * are kept in memory and persisted as one JSON state object: each entry point first calls restore,
 * changes the state, then calls save. Geofence transitions arrive as ACTION_GEOFENCE intents and
 * are turned into GeofenceEvents inside a session. Availability and permission changes, boot and
 * failures all route through recoveryRequired and recovery, which re-register every stored fence
 * once location is usable again. Replayed events are matched to current fences by position.
 */
package com.velnenor.aa.s3lib.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.Utils;
import com.velnenor.aa.s3lib.i.CircularGeofence;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.IGeofence;
import com.velnenor.aa.s3lib.i.IGeofence.AccuracyClass;
import com.velnenor.aa.s3lib.i.IGeofence.Availability;
import com.velnenor.aa.s3lib.i.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link IGeofence} implementation using Google Play Services Geofence API.
 */
@SuppressWarnings("MissingPermission")
public class GoogleGeofenceProviderTask extends GeofenceProviderTask<GoogleGeofenceProviderController> implements ILocationAvailability {

    /**
     * Task factory; its class name is also the target of the ACTION_RECOVERY_REQUIRED intent sent
     * from the static failure handler.
     */
    public static class Factory extends S3Task.Factory {

        @Override
        protected S3Task createTask(final Context ct) {
            return new GoogleGeofenceProviderTask();
        }
    }

    /**
     * Actions of the intents handled in onIntent: geofence transitions, network location updates,
     * and recovery requests raised after a failed registration.
     */
    private static final String ACTION_GEOFENCE = "com.velnenor.aa.s3lib.task.GoogleGeofenceProviderTask.ACTION_GEOFENCE";
    private static final String ACTION_LOCATION = "com.velnenor.aa.s3lib.task.GoogleGeofenceProviderTask.ACTION_LOCATION";
    private static final String ACTION_RECOVERY_REQUIRED = "com.velnenor.aa.s3lib.task.GoogleGeofenceProviderTask.ACTION_RECOVERY_REQUIRED";

    /**
     * Used in milliseconds both as notification responsiveness and as loitering delay for every
     * registered geofence.
     */
    private static final long tmNotificationResponsiveness = 150 * 1000L; // 2.5 min.

    /**
     * Rebuilds Geofence values from persisted JSON when restoring the fences and restoredFences
     * maps.
     */
    private static final JsonUtils.Factory<Geofence> geofenceFactory = new JsonUtils.Factory<Geofence>() {

        public Geofence newInstance(final JSONObject json) throws JSONException {
            return Geofence.restoreFromJson(json);
        }
    };

    /**
     * Key under which the whole persisted state object is stored.
     */
    private static final String stateKey = GoogleGeofenceProviderTask.class.getSimpleName();
    private static final String prefix = GoogleGeofenceProviderTask.class.getName();

    /**
     * Thresholds on errorCount: the first two failures are logged, and recovery is requested while
     * the incremented count is still below five.
     */
    private static final int suppressErrorLogThreshold = 2;
    private static final int suppressRecoveryRequestThreshold = 5;

    @SuppressWarnings("FieldCanBeLocal")
    private PendingIntent pit;
    @SuppressWarnings("FieldCanBeLocal")
    private PendingIntent pitLocation;

    /**
     * Currently registered fences by request id; the ids are passed to the Google client and come
     * back as triggering geofence ids.
     */
    private final Map<String, Geofence> fences = new HashMap<>();
    /**
     * Fences taken from a replayed "fences" event, used only to map replayed geofence events onto
     * current fences by position.
     */
    private final Map<String, Geofence> restoredFences = new HashMap<>();
    /**
     * Cause recorded per fence id since the last delivered event, attached to the next event for
     * that id and then cleared.
     */
    private final Map<String, GeofenceEvent.Cause> dirtyPlaces = new HashMap<>();

    /**
     * Last availability derived in onLocationAvailabilityChanged; persisted, and recovery proceeds
     * only when it is Available or Degraded.
     */
    private Availability availability = Availability.NotAvailable;
    private boolean restored;
    private boolean recoveryRequired;

    /**
     * Static, so it counts failures across all instances; nothing in this class resets it.
     * Example: failures one and two log; failures one to four request recovery; from the fifth on
     * both are suppressed.
     */
    private static int errorCount;

    private LocationManager lm;

    /**
     * Adds one never-expiring circular region using the fence's latitude, longitude and radius;
     * the cast fails for a non-circular fence, which applicable keeps out.
     */
    private static void addRequest(final GeofencingRequest.Builder builder, final String id, final Geofence geofence) {
        final CircularGeofence circular = (CircularGeofence)geofence;
        builder.addGeofence(new com.google.android.gms.location.Geofence.Builder().setRequestId(id).setCircularRegion(circular.getLatitude(),
                                                      circular.getLongitude(),
                                                      circular.getRadius()).
                                                      setExpirationDuration(-1L). // never expires
                                                      setNotificationResponsiveness((int)tmNotificationResponsiveness).
                                                      setLoiteringDelay((int)tmNotificationResponsiveness).
                                                      setTransitionTypes(7).
                                                         build());
    }

    /**
     * Builds one request holding every entry of the given map, with the map key as request id.
     */
    private static GeofencingRequest buildRequest(final Map<String, Geofence> fences) {
        final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        for (final Map.Entry<String, Geofence> e: fences.entrySet()) {
            addRequest(builder, e.getKey(), e.getValue());
        }
        return builder.setInitialTrigger(7).build();
    }

    /**
     * Runs on the completion callback or a synchronous exception. It sends a recovery intent
     * instead of changing fields directly, because it is static and may run outside an intent
     * handler.
     */
    private static void onAddGeofenceFailed(final Context ct, final String instanceId, final Exception e) {
        if (errorCount++ < suppressErrorLogThreshold) {
            Utils.log(instanceId, LogLevel.Error, "GoogleGeofenceProviderTask: addGeofences: request to GAC failed", e);
        }
        if (errorCount < suppressRecoveryRequestThreshold) {
            S3Task.sendIntent(ct, Factory.class.getName(), new Intent(ACTION_RECOVERY_REQUIRED));
        }
    }

    /**
     * Private; instances come only from Factory.createTask.
     */
    private GoogleGeofenceProviderTask() {
        super(AccuracyClass.Raw);
    }

    /**
     * Registers the given fences with the Google client and also requests network location
     * updates. Nothing is registered in debug mode or without permissions.
     */
    private void addGeofences(final Adapter adapter, final Map<String, Geofence> fences) {
        if (adapter.isDebugMode()) {
            return;
        }

        if (!adapter.checkPermissions()) {
            return;
        }

        // An empty map skips the geofence call but still requests location updates.
        if (fences.size() != 0) {
            final Context ct = adapter.getContext();
            final String instanceId = adapter.getInstanceId();
            try {
                // Asynchronous; success only logs, while a failed task or an exception thrown here
                // goes to onAddGeofenceFailed.
                LocationServices.getGeofencingClient(ct).addGeofences(buildRequest(fences), pit).addOnCompleteListener(new OnCompleteListener<Void>() {

                    public void onComplete(final Task<Void> task) {
                        if (task.isSuccessful()) {
                            Utils.log(instanceId, LogLevel.Trace, "GoogleGeofenceProviderTask: addGeofences: request to GAC succeeded");
                            return;
                        }

                        onAddGeofenceFailed(ct, instanceId, task.getException());
                    }
                });
            } catch (final Exception e) {
                onAddGeofenceFailed(ct, instanceId, e);
            }
        }

        // Network provider updates at most every 24 hours or 10,000 m, delivered to
        // ACTION_LOCATION; its failure shares errorCount and its thresholds.
        try {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 24 * 3600 * 1000L, 10000.0f, pitLocation);
        } catch (final Exception e) {
            if (errorCount++ < suppressErrorLogThreshold) {
                adapter.log(LogLevel.Error, "failed to request location updates", e);
            }
            if (errorCount < suppressRecoveryRequestThreshold) {
                recoveryRequired(adapter);
            }
        }
    }

    /**
     * Re-registers all stored fences only when a recovery is pending, availability is Available or
     * Degraded, and permissions are held; otherwise the flag stays set for a later attempt.
     */
    private void recovery(final Adapter adapter) {
        restore(adapter);

        if (!recoveryRequired) {
            return;
        }

        if (availability != Availability.Available &&
            availability != Availability.Degraded) {
            return;
        }

        if (!adapter.checkPermissions()) {
            return;
        }

        // Cleared before re-registering; a new asynchronous failure sets it again through
        // ACTION_RECOVERY_REQUIRED.
        recoveryRequired = false;

        // re-register all registered geofence in case of recovery
        addGeofences(adapter, fences);
        save(adapter);
    }

    /**
     * Marks that fences must be re-registered and persists the flag so it survives process
     * restarts.
     */
    private void recoveryRequired(final Adapter adapter) {
        restore(adapter);
        recoveryRequired = true;
        save(adapter);
    }

    /**
     * Loads persisted state once per instance; later calls return at once, so the in-memory maps
     * are the source of truth after that.
     */
    private void restore(final Adapter adapter) {
        if (restored) {
            return;
        }

        // PendingIntents and the LocationManager are created on the first call, even when the
        // state read below fails.
        if (lm == null) {
            lm = (LocationManager)adapter.getContext().getSystemService(Context.LOCATION_SERVICE);
            pit = adapter.buildPendingIntent(new Intent(ACTION_GEOFENCE), 0);
            pitLocation = adapter.buildPendingIntent(new Intent(ACTION_LOCATION), 0);
        }

        try {
            final JSONObject state = restore(adapter, stateKey);

            fences.putAll(JsonUtils.fromJSONObject(state.optJSONObject("fences"), Geofence.class, geofenceFactory));
            restoredFences.putAll(JsonUtils.fromJSONObject(state.optJSONObject("restoredFences"), Geofence.class, geofenceFactory));
            dirtyPlaces.putAll(JsonUtils.restoreMap(JsonUtils.fromRawJSONArray(state.optJSONArray("dirtyPlacesKeys"), String.class),
                                                    JsonUtils.fromEnumJSONArray(state.optJSONArray("dirtyPlacesValues"), GeofenceEvent.Cause.class)));
            // An unknown stored name makes valueOf throw IllegalArgumentException, caught below
            // like a JSON error.
            availability = Availability.valueOf(state.optString("availability", Availability.NotAvailable.name()));
            recoveryRequired = state.optBoolean("recoveryRequired");
            // Set only after every field is read, so a failed read leaves restored false and the
            // next call tries again.
            restored = true;
        } catch (final JSONException | IllegalArgumentException e) {
            adapter.log(LogLevel.Error, "failed to restore state", e);
        }
    }

    /**
     * Writes the whole state, storing dirtyPlaces as parallel key and value arrays taken in one
     * keySet order, then records the current fences as a "fences" event.
     */
    private void save(final Adapter adapter) {
        try {
            final JSONObject state = new JSONObject();
            state.put("fences", JsonUtils.toJSONObject(fences));
            state.put("restoredFences", JsonUtils.toJSONObject(restoredFences));
            state.put("dirtyPlacesKeys", JsonUtils.toRawJSONArray(dirtyPlaces.keySet()));
            state.put("dirtyPlacesValues", JsonUtils.toEnumJSONArray(JsonUtils.getValues(dirtyPlaces, dirtyPlaces.keySet())));
            state.put("availability", availability.name());
            state.put("recoveryRequired", recoveryRequired);
            save(adapter, stateKey, state);
        } catch (final JSONException e) {
            adapter.log(LogLevel.Error, "failed to save state", e);
        }

        try {
            // This event is what onRestoredEvent later reads back into restoredFences.
            adapter.saveEvent(new JSONObject().put("type", "fences").put("payload", JsonUtils.<Geofence>toJSONObject(fences)));
        } catch (final JSONException e) {
            adapter.log(LogLevel.Error, "failed to save fances", e);
        }
    }

    /**
     * Adds or replaces fences, marks each new id as AfterRegistered so its first event carries
     * that cause, saves, then registers only the new fences.
     */
    @Override
    protected void addFences(final Adapter adapter, final Map<String, Geofence> other) {
        restore(adapter);

        fences.putAll(other);

        for (final String key: other.keySet()) {
            dirtyPlaces.put(key, GeofenceEvent.Cause.AfterRegistered);
        }

        save(adapter);

        addGeofences(adapter, other);
    }

    /**
     * Only circular fences are accepted, which the CircularGeofence casts elsewhere depend on.
     */
    @Override
    protected boolean applicable(final Geofence geofence) {
        return geofence instanceof CircularGeofence;
    }

    /**
     * Returns the provider-wide availability; the key and fence are not consulted.
     */
    @Override
    protected Availability available(final Adapter adapter, final String key, final Geofence geofence) {
        restore(adapter);
        return availability;
    }

    @Override
    protected String[] getRequiredPermissions(final Adapter adapter) {
        return new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION };
    }

    @Override
    protected GoogleGeofenceProviderController newControllerInstance() {
        return new GoogleGeofenceProviderController();
    }

    /**
     * Turns on location availability notifications so onLocationAvailabilityChanged starts
     * receiving changes.
     */
    @Override
    protected void onActivate(final Adapter adapter) {
        adapter.get(ILocationAvailability.Controller.class).setEnabled(true);
    }

    /**
     * Registrations do not survive a reboot, so every stored fence is marked Restarted and a
     * recovery is requested and attempted right away.
     */
    @Override
    protected void onBoot(final Adapter adapter) {
        restore(adapter);
        for (final String key: fences.keySet()) {
            dirtyPlaces.put(key, GeofenceEvent.Cause.Restarted);
        }
        recoveryRequired(adapter);
        recovery(adapter);
    }

    /**
     * Handles the three actions of this class and passes any other action to the parent task.
     */
    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    @Override
    protected Intent onIntent(final Adapter adapter, final Intent intent) throws JSONException {
        // A null action is treated as empty so the switch falls through to the parent.
        final String action = intent.getAction() == null ? "" : intent.getAction();

        switch (action) {
            case ACTION_GEOFENCE: {
                final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                // An error event marks recovery as required and produces no geofence events.
                if (event.hasError()) {
                    recoveryRequired(adapter);
                    adapter.log(LogLevel.Error, "received Intent with error: code = " + event.getErrorCode());
                    return null;
                }

                // Everything below runs in a session, and begin/end markers are saved as events so
                // replay in onRestoredEvent reopens and closes the same session.
                final SessionProvider sp = adapter.get(SessionProvider.class);
                sp.begin();
                adapter.saveEvent(false, new JSONObject().put("type", "beginSession"));
                try {
                    final Location location = event.getTriggeringLocation();
                    // The triggering location is forwarded to LocationTask and also saved as a
                    // "location" event for replay.
                    if (location != null) {
                        adapter.sendIntent(LocationTask.Factory.class.getName(), new Intent("com.velnenor.aa.s3lib.task.LocationTask.ACTION_GEOFENCE_LOCATION").
                                                                               putExtra("com.velnenor.aa.s3lib.task.LocationTask.EXTRA_LOCATION", location), null);
                        adapter.saveEvent(false, LocationTask.convertLocationToJson(location, null, true));
                    }

                    final GeofenceEvent.State state;
                    // Transition 1 maps to Inner and 2 to Outer; any other value returns without
                    // events, though the finally block still closes the session.
                    switch (event.getGeofenceTransition()) {
                    case 1:
                        state = GeofenceEvent.State.Inner;
                        break;

                    case 2:
                        state = GeofenceEvent.State.Outer;
                        break;

                    default:
                        return null;
                    }

                    final List<com.google.android.gms.location.Geofence> geofences = event.getTriggeringGeofences();
                    // No triggering fences means no events; dirtyPlaces stays intact for a later
                    // event.
                    if (geofences == null || geofences.size() == 0) {
                        return null;
                    }

                    restore(adapter);

                    final Map<String, GeofenceEvent> results = new HashMap<String, GeofenceEvent>();
                    for (final com.google.android.gms.location.Geofence geofence: geofences) {
                        final String id = geofence.getRequestId();
                        // Each event carries the current clocks, the fence id and the pending
                        // cause for that id, which is null when the id is not dirty.
                        final GeofenceEvent geofenceEvent = new GeofenceEvent(S3Clock.currentTimeMillis(),
                                                                              S3Clock.elapsedRealtimeNanos(),
                                                                              id,
                                                                              state,
                                                                              75000L,
                                                                              dirtyPlaces.get(id),
                                                                              GeofenceEvent.RouteEstimation.Unknown);
                        results.put(id, geofenceEvent);
                    }

                    // Causes are consumed by this event batch, so all dirty marks are dropped,
                    // including those of fences that did not fire.
                    dirtyPlaces.clear();
                    save(adapter);
                    notifyEvent(adapter, results);
                    adapter.saveEvent(false, new JSONObject().put("type", "events").put("payload", JsonUtils.<GeofenceEvent>toJSONObject(results)));
                } finally {
                    // The finally block ends the session and saves the end marker on every path,
                    // including the early returns above.
                    sp.end();
                    adapter.saveEvent(false, new JSONObject().put("type", "endSession"));
                }

                break;
            }

            // LocationManager sets the providerEnabled extra when the network provider is switched
            // on or off; plain location updates are ignored.
            case ACTION_LOCATION:
                if (intent.hasExtra("providerEnabled")) {
                    recovery(adapter);
                }
                break;

            case ACTION_RECOVERY_REQUIRED:
                recoveryRequired(adapter);
                break;

            default:
                return super.onIntent(adapter, intent);
        }
        return null;
    }

    /**
     * Derives availability from the reported causes, persists it, recovers or requests recovery,
     * then reports the new availability for each registered fence.
     */
    @Override
    public void onLocationAvailabilityChanged(final Adapter adapter, final LocationAvailability event) {
        restore(adapter);

        final Set<String> causes = event.getCauses();

        // Example: causes {NoInternet} give Degraded, {AirplaneMode, NoInternet} give NotAvailable
        // because the first group wins, and an empty set gives Available.
        availability =
        causes.contains(LocationAvailability.CAUSE_WIFI_SCAN_DISABLED) ||
        causes.contains(LocationAvailability.CAUSE_GEOFENCE_DISABLED_BY_SETTINGS) ||
        causes.contains(LocationAvailability.CAUSE_AIRPLANE_MODE) ? Availability.NotAvailable :
        causes.contains(LocationAvailability.CAUSE_NO_INTERNET) ||
        causes.contains(LocationAvailability.CAUSE_STATE_UNKNOWN) ? Availability.Degraded :
                                                                    Availability.Available;
        // Snapshot of the freshly derived value that is reported to each fence below.
        final Availability availability = this.availability;

        // Keys are copied before the calls below, so the notification loop works on a fixed list.
        final List<String> keys = new ArrayList<>(fences.keySet());
        save(adapter);

        if (this.availability == Availability.Available ||
            this.availability == Availability.Degraded) {
            recovery(adapter);
        } else {
            recoveryRequired(adapter);
        }

        // No fences, no availability notifications; the state is already saved and recovery
        // already handled.
        if (keys.size() == 0) {
            return;
        }

        final SessionProvider sp = adapter.get(SessionProvider.class);
        sp.begin();
        for (final String key: keys) {
            notifyAvailability(adapter, key, availability);
        }
        sp.end();
    }

    /**
     * Any revoked permission requests recovery; grants alone try to recover, which still checks
     * permissions itself.
     */
    @Override
    protected void onPermissionChanged(final Adapter adapter, final Set<String> granted, final Set<String> revoked) {
        if (revoked.size() == 0) {
            recovery(adapter);
        } else {
            recoveryRequired(adapter);
        }
    }

    /**
     * Replays saved events of the types written by this class; unknown types are ignored.
     */
    @Override
    protected void onRestoredEvent(final Adapter adapter, final JSONObject event) throws JSONException {
        switch (event.getString("type")) {
            case "fences":
                restore(adapter);

                // The replayed fence set replaces rather than merges, since each "fences" event
                // holds the full map.
                restoredFences.clear();
                restoredFences.putAll(JsonUtils.fromJSONObject(event.getJSONObject("payload"), Geofence.class, geofenceFactory));

                save(adapter);
                break;

            case "beginSession":
                adapter.get(SessionProvider.class).begin();
                break;

            case "endSession":
                adapter.get(SessionProvider.class).end();
                break;

            // Replayed locations are only forwarded to LocationTask, not saved again.
            case "location": {
                final Location location = LocationTask.convertLocationFromJson(event, true);
                adapter.sendIntent(LocationTask.Factory.class.getName(), new Intent("com.velnenor.aa.s3lib.task.LocationTask.ACTION_GEOFENCE_LOCATION").
                                                                       putExtra("com.velnenor.aa.s3lib.task.LocationTask.EXTRA_LOCATION", location), null);
                break;
            }

            // Replayed events are keyed by old fence ids, so each is moved to the current fence
            // closest to the old fence's position.
            case "events": {
                restore(adapter);

                final Map<String, GeofenceEvent> restoredEvents = new HashMap<>();
                final long tmWall = S3Clock.currentTimeMillis();
                final long tmElapsed = S3Clock.elapsedRealtimeNanos();

                restoredEvents.putAll(JsonUtils.<GeofenceEvent>fromJSONObject(event.getJSONObject("payload"), GeofenceEvent.class, null));

                final Map<String, GeofenceEvent> results = new HashMap<>();
                for (final Map.Entry<String, GeofenceEvent> e: restoredEvents.entrySet()) {
                    final String key = e.getKey();
                    final CircularGeofence restoredFence = (CircularGeofence)restoredFences.get(key);
                    if (restoredFence == null) {
                        continue;
                    }

                    // candidate is the closest entry having bumped distance less than the original by 50%
                    float candDist = Float.MAX_VALUE;
                    String candKey = null;
                    // Distance is the current fence's distanceToBoundary from the old centre plus
                    // its radius; the smallest one wins.
                    for (final Map.Entry<String, Geofence> f: fences.entrySet()) {
                        final CircularGeofence currentFence = (CircularGeofence)f.getValue();
                        final float dist = currentFence.distanceToBoundary(restoredFence.getLatitude(), restoredFence.getLongitude()) + currentFence.getRadius();
                        if (dist < candDist) {
                            candDist = dist;
                            candKey = f.getKey();
                        }
                    }

                    // Example: an old fence of radius 200 accepts a candidate only if that
                    // distance is at most 100; otherwise the event is dropped.
                    if (candKey != null &&
                        candDist <= restoredFence.getRadius() * 0.5f) {
                        final JSONObject json = e.getValue().toJson();
                        // Timestamps are replaced only when present, so the replayed event carries
                        // the replay time.
                        if (json.has("tmWall")) {
                            json.put("tmWall", tmWall);
                        }
                        if (json.has("tmElapsedNanos")) {
                            json.put("tmElapsedNanos", tmElapsed);
                        }
                        // The cause comes from the matched current fence, not from the replayed
                        // event.
                        final GeofenceEvent.Cause cause = dirtyPlaces.get(candKey);
                        json.put("initialFiringCause", cause == null ? null : cause.name());
                        results.put(candKey, new GeofenceEvent(json));
                    }
                }

                // Dirty marks are cleared and listeners notified only when at least one event was
                // matched.
                if (results.size() != 0) {
                    dirtyPlaces.clear();
                    save(adapter);
                    notifyEvent(adapter, results);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Removes fences from the stored map and saves before unregistering, so the state is updated
     * even in debug mode or when the call fails.
     */
    @Override
    protected void removeFences(final Adapter adapter, final Set<String> keys) {
        restore(adapter);

        for (final String key: keys) {
            fences.remove(key);
        }

        save(adapter);

        if (adapter.isDebugMode()) {
            return;
        }

        try {
            // Unregisters by request id without waiting for the result; failures are only logged
            // and do not request recovery.
            LocationServices.getGeofencingClient(adapter.getContext()).removeGeofences(new ArrayList<>(keys));
        } catch (final Exception e) {
            if (errorCount++ < suppressErrorLogThreshold) {
                adapter.log(LogLevel.Error, "GoogleGeofenceProviderTask: failed to remove geofence with exception", e);
            }
        }
    }
}
