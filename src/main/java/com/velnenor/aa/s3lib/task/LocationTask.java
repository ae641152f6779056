/*
 * Keeps fused location updates registered on behalf of client tasks, turns each received fix into
 * a stored event, and hands location events to every client's onLocationEvent while caching recent
 * fixes by accuracy class. The shared state is the availability flag, the per-client controllers
 * with their requests, and the cache. restore loads it lazily on first use and save writes it back
 * after each change, mostly while holding the instance lock. Controllers add or remove requests,
 * save, then send a schedule intent, so onIntent later rebuilds one active and one passive request
 * from all stored requests. Client callbacks run after the lock is released, inside one session
 * begin/end.
 */
package com.velnenor.aa.s3lib.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.Utils;
import com.velnenor.aa.s3lib.i.ILocation;
import com.velnenor.aa.s3lib.i.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location Task
 *
 */
public class LocationTask extends S3Task implements ILocationAvailability {
    /**
     * Every action string is built from this prefix, so onIntent tells intents apart only by the
     * full action name.
     */
    private static final String prefix = "com.velnenor.aa.s3lib.task.LocationTask";
    /** Location of Event */
    public static final String EXTRA_LOCATION = prefix + ".EXTRA_LOCATION";
    /** Geofence Location */
    public static final String ACTION_GEOFENCE_LOCATION = prefix + ".ACTION_GEOFENCE_LOCATION";
    private static final String ACTION_ACTIVE_LOCATION = prefix + ".ACTION_ACTIVE_LOCATION";
    private static final String ACTION_PASSIVE_LOCATION = prefix + ".ACTION_PASSIVE_LOCATION";
    private static final String ACTION_REQUEST_SCHEDULE = prefix + ".ACTION_REQUEST_SCHEDULE";
    /**
     * Sent by getController after creating a controller, so that client gets its availability
     * callback later through onIntent.
     */
    private static final String ACTION_NOTIFY_LOCATION_AVAILABILITY =
            prefix + ".ACTION_RESEND_LOCATION_AVAILABILITY";
    /**
     * Only the three priorities put here have a rank; SparseIntArray.get returns 0 for any other
     * priority, the same rank as low power.
     */
    private static final SparseIntArray accuracyMap = new SparseIntArray();
    /**
     * Keyed by accuracyClass. onRestoredEvent keeps one fix per key, and a fix with a larger key
     * is always newer than one with a smaller key.
     */
    private final SparseArray<Location> cache = new SparseArray<>();
    /**
     * Keyed by client task name; each entry keeps that client's requests and the availability
     * value last delivered to it.
     */
    private final Map<String, Controller> controllers = new HashMap<>();
    /**
     * False when the last reported causes included airplane mode or location disabled in settings.
     */
    private boolean isAvailable;
    /**
     * Set only after restore succeeds, so a failed restore is tried again on the next call.
     */
    private boolean restored;

    // Rank of each priority; a higher value means a more accurate request
    static {
        accuracyMap.put(LocationRequest.PRIORITY_LOW_POWER, 0);
        accuracyMap.put(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 1);
        accuracyMap.put(LocationRequest.PRIORITY_HIGH_ACCURACY, 2);
    }

    /**
     * Instances are created only through Factory.
     */
    private LocationTask() {
    }

    /**
     * Maps an accuracy in metres to a class from 0 to 9 by clamping it to 10..10000, taking log10,
     * subtracting 1 and multiplying by 3. For example, 10 gives 0, 30 gives 1, 100 gives 3 and
     * 10000 gives 9. Zero means no accuracy and gives -1, which callers use to skip caching or
     * return null.
     */
    private static int accuracyClass(float accuracy) {
        if (0 == accuracy) {
            return -1;
        } else {
            return (int) ((Math.log10(Math.max(10f, Math.min(10000f, accuracy))) - 1) * 3);
        }
    }

    /**
     * Rebuilds a Location from an envelope whose "payload" must hold "provider"; other fields are
     * optional and default to 0. Any JSONException, such as a missing payload or provider, is
     * rethrown as IllegalArgumentException.
     */
    @SuppressLint("NewApi")
    static Location convertLocationFromJson(JSONObject j, boolean forReceive) {
        try {
            JSONObject payload = j.getJSONObject("payload");
            Location location = new Location(payload.getString("provider"));
            // The has* flags gate each setter, because calling a setter on Location also marks
            // that value as present.
            if (payload.optBoolean("hasAccuracy")) {
                location.setAccuracy((float) payload.optDouble("accuracy", 0.0));
            }
            if (payload.optBoolean("hasAltitude")) {
                location.setAltitude(payload.optDouble("altitude", 0.0));
            }
            if (payload.optBoolean("hasBearing")) {
                location.setBearing((float) payload.optDouble("bearing", 0.0));
            }
            location.setLatitude(payload.optDouble("latitude", 0.0));
            location.setLongitude(payload.optDouble("longitude", 0.0));
            if (payload.optBoolean("hasSpeed")) {
                location.setSpeed((float) payload.optDouble("speed", 0.0));
            }
            // Relative times written with forSend are turned back into absolute ones against the
            // current clocks. For example, a delta_time of -5000 read when the clock shows
            // 1,000,000 gives a time of 995,000.
            if (payload.has("delta_time")) {
                location.setElapsedRealtimeNanos(
                        payload.optLong("delta_elapsedRealtimeNanos") + S3Clock.elapsedRealtimeNanos());
                location.setTime(
                        payload.optLong("delta_time") + S3Clock.currentTimeMillis());
            } else {
                // Without deltas, forReceive stamps the fix with the current time; otherwise the
                // stored absolute times are used as they are.
                if (forReceive) {
                    location.setElapsedRealtimeNanos(S3Clock.elapsedRealtimeNanos());
                    location.setTime(S3Clock.currentTimeMillis());
                } else {
                    location.setElapsedRealtimeNanos(payload.optLong("elapsedRealtimeNanos"));
                    location.setTime(payload.optLong("time"));
                }
            }
            // These accuracy fields exist on Location only from API 26, so older devices skip them
            // on read and on write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (payload.optBoolean("hasBearingAccuracy")) {
                    location.setBearingAccuracyDegrees(
                            (float) payload.optDouble("bearingAccuracyDegrees", 0.0));
                }
                if (payload.optBoolean("hasSpeedAccuracy")) {
                    location.setSpeedAccuracyMetersPerSecond(
                            (float) payload.optDouble("speedAccuracyMetersPerSecond", 0.0));
                }
                if (payload.optBoolean("hasVerticalAccuracy")) {
                    location.setVerticalAccuracyMeters(
                            (float) payload.optDouble("verticalAccuracyMeters", 0.0));
                }
            }
            return location;
        } catch (JSONException e) {
            throw new IllegalArgumentException("j = " + j.toString(), e);
        }
    }

    /**
     * Writes a Location into the {"type":"location","payload":...} envelope read by
     * onRestoredEvent and convertLocationFromJson. A non-null provider replaces the fix's own
     * provider name. forSend stores times as offsets from the current clocks, usually negative for
     * past fixes; otherwise it stores absolute times.
     */
    @SuppressLint("NewApi")
    static JSONObject convertLocationToJson(Location location, String provider, boolean forSend) {
        try {
            JSONObject payload = new JSONObject()
                    .put("provider", (provider == null) ? location.getProvider() : provider)
                    .put("hasAccuracy", location.hasAccuracy())
                    .put("accuracy", location.getAccuracy())
                    .put("hasAltitude", location.hasAltitude())
                    .put("altitude", location.getAltitude())
                    .put("hasBearing", location.hasBearing())
                    .put("bearing", location.getBearing())
                    .put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude())
                    .put("hasSpeed", location.hasSpeed())
                    .put("speed", location.getSpeed());
            if (forSend) {
                payload
                        .put("delta_elapsedRealtimeNanos", location.getElapsedRealtimeNanos()
                                - S3Clock.elapsedRealtimeNanos())
                        .put("delta_time", location.getTime() - S3Clock.currentTimeMillis());
            } else {
                payload
                        .put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos())
                        .put("time", location.getTime());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                payload
                        .put("hasBearingAccuracy", location.hasBearingAccuracy())
                        .put("bearingAccuracyDegrees", location.getBearingAccuracyDegrees())
                        .put("hasSpeedAccuracy", location.hasSpeedAccuracy())
                        .put("speedAccuracyMetersPerSecond", location.getSpeedAccuracyMetersPerSecond())
                        .put("hasVerticalAccuracy", location.hasVerticalAccuracy())
                        .put("verticalAccuracyMeters", location.getVerticalAccuracyMeters());
            }
            return new JSONObject().put("type", "location").put("payload", payload);
        } catch (JSONException e) {
            throw new IllegalArgumentException("provider = " + provider, e);
        }

    }

    /**
     * True only when every bit of comp is set in flags; a comp of 0 is always true.
     */
    private static boolean has(int flags, int comp) {
        return ((flags & comp) == comp);
    }

    /**
     * Under the lock it restores state, finds controllers whose stored availability differs from
     * isAvailable, updates them and saves once. It then calls onLocationAvailabilityChanged on
     * just those clients, outside the lock. When no controller differs, no session is opened.
     */
    private void notifyLocationAvailability(final Adapter adapter) {
        boolean availability;
        final List<String> clientTasks = new ArrayList<>();
        synchronized (this) {
            restore(adapter);
            availability = isAvailable;
            boolean changed = false;
            for (Controller controller : controllers.values()) {
                if (controller.available != isAvailable) {
                    clientTasks.add(controller.clientTask);
                    controller.available = isAvailable;
                    changed = true;
                }
            }
            if (changed) {
                save(adapter);
            }
        }
        if (clientTasks.size() == 0) {
            return;
        }
        // A final copy is needed so the anonymous callback can read the value read under the lock.
        final boolean availabilityValue = availability;
        SessionProvider sp = adapter.get(SessionProvider.class);
        // All client calls from one notification share a single session.
        sp.begin();
        for (String clientTask : clientTasks) {
            TaskUtils.invokeClientMethod(adapter, ILocation.class, clientTask,
                    "onLocationAvailabilityChanged",
                    "isAvailable = " + availabilityValue,
                    new TaskUtils.CallMethod<ILocation>() {
                @Override
                public void call(Adapter adapter, ILocation client)
                        throws JSONException {
                    client.onLocationAvailabilityChanged(adapter, availabilityValue);
                }
            });
        }
        sp.end();
    }

    /**
     * Only this many failures are logged for the life of the process. errorCount is static, shared
     * by every instance and never reset, so the first two failures are logged and all later ones
     * are dropped.
     */
    private static final int suppressErrorLogThreshold = 2;

    private static int errorCount;

    private static void onUpdateFusedLocationFailed(String instanceId, String tag, Exception e) {
        if (errorCount++ < suppressErrorLogThreshold) {
            Utils.log(instanceId, LogLevel.Error,
                    "LocationTask: request to GAC failed with exception; tag = " + tag, e);
        }
    }

    /**
     * Loads the saved state once. Controllers are merged into the map and cached fixes are rebuilt
     * with absolute times. Each fix's key is recomputed from its accuracy. On a JSONException the
     * error is logged, restored stays false, and the next caller tries again.
     */
    private void restore(Adapter adapter) {
        if (restored) {
            return;
        }
        try {
            JSONObject j = adapter.restore();
            isAvailable = j.optBoolean("isAvailable");
            controllers.putAll(JsonUtils.fromJSONObject(j.optJSONObject("controllers"),
                    Controller.class, new JsonUtils.Factory<Controller>() {
                        @Override
                        public Controller newInstance(JSONObject j) throws JSONException {
                            return new Controller(j);
                        }
                    }));
            JSONArray ja = j.optJSONArray("cache");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    Location location = convertLocationFromJson(ja.getJSONObject(i), false);
                    cache.put(accuracyClass(location.getAccuracy()), location);
                }
            }
            restored = true;
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to restore state", e);
        }
    }

    /**
     * Writes the whole state in the format restore reads. Cached fixes use absolute times, which
     * matches the forReceive false used on restore. Failures are logged, not thrown.
     */
    private void save(Adapter adapter) {
        try {
            JSONObject j = new JSONObject();
            j.put("isAvailable", isAvailable);
            j.put("controllers", JsonUtils.toJSONObject(controllers));
            JSONArray ja = new JSONArray();
            for (int i = 0; i < cache.size(); i++) {
                ja.put(convertLocationToJson(cache.valueAt(i), null, false));
            }
            j.put("cache", ja);
            adapter.save(j);
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to save state", e);
        }
    }

    /**
     * Skips everything in debug mode or without permissions, so existing registrations stay as
     * they were. The defaults are an active request every hour (3,600,000 ms, fastest 1,800,000)
     * at low power and a passive no-power request with a fastest interval of 900,000 ms. Stored
     * requests can only tighten these.
     */
    private void schedule(Adapter adapter) {
        if (adapter.isDebugMode()) {
            return;
        }
        if (!adapter.checkPermissions()) {
            return;
        }
        PendingIntent activeIntent = adapter.buildPendingIntent(new Intent(ACTION_ACTIVE_LOCATION), 0);
        PendingIntent passiveIntent = adapter.buildPendingIntent(new Intent(ACTION_PASSIVE_LOCATION), 0);
        LocationRequest activeRequest =
                new LocationRequest().setInterval(3600000).setFastestInterval(1800000)
                        .setPriority(LocationRequest.PRIORITY_LOW_POWER);
        LocationRequest passiveRequest =
                new LocationRequest().setFastestInterval(900000).setPriority(LocationRequest.PRIORITY_NO_POWER);
        boolean requestForActive = false;
        boolean requestForPassive = false;
        synchronized (this) {
            for (Controller controller : controllers.values()) {
                for (Request request : controller.requests.values()) {
                    // Requests with flag 1 only take part in passive updates
                    if (!has(request.flags, 1)) {
                        requestForActive = true;
                        int priority = LocationRequest.PRIORITY_LOW_POWER;
                        // A request for 100 m or better asks for balanced power, and 30 m or
                        // better raises it to high accuracy. For example, 20 passes both checks
                        // and ends at high accuracy, while 50 stops at balanced.
                        if (request.desiredAccuracy <= 100.0f) {
                            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                        }
                        if (request.desiredAccuracy <= 30.0f) {
                            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                        }
                        // The active priority only rises, so the most demanding active request
                        // wins.
                        if (accuracyMap.get(activeRequest.getPriority()) < accuracyMap.get(priority)) {
                            activeRequest.setPriority(priority);
                        }
                        // The interval only shrinks, and the fastest interval follows at half of
                        // it. For example, a request with tmInterval 600,000 gives an interval of
                        // 600,000 and a fastest interval of 300,000.
                        if (activeRequest.getInterval() > request.tmInterval) {
                            activeRequest.setInterval(request.tmInterval);
                            activeRequest.setFastestInterval(request.tmInterval / 2);
                        }
                    }
                    // Every request, passive-only or not, takes part in passive updates. The
                    // passive fastest interval becomes the smallest tmInterval/2 (integer
                    // division), at most 900,000.
                    requestForPassive = true;
                    if (passiveRequest.getFastestInterval() > request.tmInterval / 2) {
                        passiveRequest.setFastestInterval(request.tmInterval / 2);
                    }
                }
            }
        }
        Context context = adapter.getContext();
        String instanceId = adapter.getInstanceId();
        GacResultCallback activeCallback = new GacResultCallback(instanceId, "active");
        GacResultCallback passiveCallback = new GacResultCallback(instanceId, "passive");
        String tag = null;
        try {
            // With no active requests, updates registered with activeIntent are removed instead;
            // the passive registration is handled the same way.
            if (requestForActive) {
                LocationServices.getFusedLocationProviderClient(context)
                        .requestLocationUpdates(activeRequest, activeIntent).addOnCompleteListener(activeCallback);
            } else {
                LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(activeIntent);
            }
            if (requestForPassive) {
                LocationServices.getFusedLocationProviderClient(context)
                        .requestLocationUpdates(passiveRequest, passiveIntent).addOnCompleteListener(passiveCallback);
            } else {
                LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(passiveIntent);
            }
        } catch (Exception e) {
            onUpdateFusedLocationFailed(instanceId, tag, e);
        }
    }

    /**
     * The requested type must be ILocation.Controller or a supertype, otherwise
     * IllegalArgumentException is thrown. The same controller is returned for repeated calls with
     * one client task. A new controller starts with available false, so the notify intent reaches
     * that client only if isAvailable is currently true.
     */
    @Override
    protected synchronized <T extends S3Task.Controller> T getController(Adapter adapter, Class<T> type,
                                                                  String clientTask) {
        if (!type.isAssignableFrom(ILocation.Controller.class)) {
            throw new IllegalArgumentException();
        }
        restore(adapter);
        Controller controller = controllers.get(clientTask);
        if (controller == null) {
            controllers.put(clientTask, controller = new Controller(clientTask));
            save(adapter);
            // Send a Intent in order to deliver "onLocationAvailabilityChanged",
            // after returning an instance of Controller.
            sendIntent(adapter.getContext(), Factory.class.getName(),
                    new Intent(ACTION_NOTIFY_LOCATION_AVAILABILITY));
        }
        return type.cast(controller);
    }

    @Override
    protected String[] getRequiredPermissions(Adapter adapter) {
        // Fine location is the only permission checked before scheduling.
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    protected void onActivate(Adapter adapter) {
        adapter.get(ILocationAvailability.Controller.class).setEnabled(true);
    }

    @Override
    protected synchronized void onBoot(Adapter adapter) {
        restore(adapter);
        schedule(adapter);
    }

    @Override
    protected synchronized void onClientDeactivated(Adapter adapter, String clientTask) {
        restore(adapter);
        if (controllers.remove(clientTask) != null) {
            schedule(adapter);
            save(adapter);
        }
    }

    @Override
    protected synchronized void onDeactivate(Adapter adapter) {
        restore(adapter);
        controllers.clear();
        schedule(adapter);
        save(adapter);
    }

    @Override
    protected Intent onIntent(Adapter adapter, Intent intent) throws JSONException {
        String tag = null;
        LogLevel logLevel = null;
        switch (intent.getAction() == null ? "" : intent.getAction()) {
            // Handles the intent sent by addRequest, removeRequest and similar paths, so schedule
            // runs here under the lock rather than in the caller.
            case ACTION_REQUEST_SCHEDULE:
                synchronized (this) {
                    restore(adapter);
                    schedule(adapter);
                }
                break;
            case ACTION_ACTIVE_LOCATION:
            case ACTION_PASSIVE_LOCATION: {
                // Intents with no LocationResult extra are ignored without a log.
                if (LocationResult.hasResult(intent)) {
                    // The provider is replaced with "active" or "passive" according to which
                    // registration delivered the fix.
                    String provider = ACTION_ACTIVE_LOCATION.equals(intent.getAction()) ? "active" : "passive";
                    LocationResult result = LocationResult.extractResult(intent);
                    if (result == null) {
                        tag = "received Intent but LocationResult is empty";
                        logLevel = LogLevel.Info;
                        break;
                    }
                    List<Location> locations = result.getLocations();
                    if (locations.size() == 0) {
                        tag = "received Intent but Location is empty";
                        logLevel = LogLevel.Info;
                        break;
                    }
                    for (Location location : locations) {
                        // Each fix in the batch is stored as its own event, with times relative to
                        // the moment of saving.
                        adapter.saveEvent(true, convertLocationToJson(location, provider, true));
                    }
                }
                break;
            }
            case ACTION_GEOFENCE_LOCATION: {
                Location location = intent.getParcelableExtra(EXTRA_LOCATION);
                if (location == null) {
                    tag = "received Intent(geofence) but Location is empty";
                    logLevel = LogLevel.Info;
                    break;
                }
                // Geofence fixes are not stored as events but handled at once. They still use
                // relative times, which convertLocationFromJson turns back against the current
                // clock.
                onRestoredEvent(adapter, convertLocationToJson(location, "geofence", true));
                break;
            }
            case ACTION_NOTIFY_LOCATION_AVAILABILITY: {
                notifyLocationAvailability(adapter);
                break;
            }
            default:
                break;
        }
        if (tag != null) {
            adapter.log(logLevel, tag);
        }
        return null;
    }

    /**
     * Any cause other than airplane mode or location disabled in settings still counts as
     * available. Nothing happens when the value is unchanged. Otherwise the value is saved and the
     * lock released before notifyLocationAvailability, which takes the lock again.
     */
    @Override
    public void onLocationAvailabilityChanged(Adapter adapter,
                                              LocationAvailability locationAvailability) {
        synchronized (this) {
            restore(adapter);
            Set<String> causes = locationAvailability.getCauses();
            boolean isAvailableTemp = !(causes.contains("AirplaneMode")
                    || causes.contains("LocationDisabledBySettings"));

            if (isAvailable == isAvailableTemp) {
                return;
            }

            isAvailable = isAvailableTemp;
            save(adapter);
        }
        notifyLocationAvailability(adapter);
    }

    @Override
    protected synchronized void onPermissionChanged(Adapter adapter, Set<String> grantedPermissions,
                                                    Set<String> deniedPermissions) {
        // Any denied permission leaves the registrations untouched.
        if (deniedPermissions.size() == 0) {
            restore(adapter);
            schedule(adapter);
        }
    }

    @Override
    protected void onRestoredEvent(Adapter adapter, JSONObject event) throws JSONException {
        List<Pair<String, Location>> callbacks = new ArrayList<>();

        synchronized (this) {
            restore(adapter);
            boolean changed = false;
            String type = event.getString("type");
            switch (type) {
                case "location":
                    Location location = convertLocationFromJson(event, true);
                    for (Controller controller : controllers.values()) {
                        callbacks.add(new Pair<>(controller.clientTask, location));
                    }
                    int key = accuracyClass(location.getAccuracy());
                    if (key != -1) {
                        for (int i = 0; i < cache.size(); i++) {
                            // Keys in a SparseArray are sorted, so everything from the first key
                            // at or above the new one to the end is removed in one range.
                            if (cache.keyAt(i) >= key) {
                                cache.removeAtRange(i, cache.size() - i);
                                break;
                            }
                        }
                        cache.put(key, location);
                        changed = true;
                    }
                    break;
                default:
                    break;
            }
            if (changed) {
                save(adapter);
            }
        }
        // With no controllers there is nothing to deliver, so no session is opened.
        if (callbacks.size() == 0) {
            return;
        }
        SessionProvider sp = adapter.get(SessionProvider.class);
        sp.begin();
        for (Pair<String, Location> callback : callbacks) {
            final Location l = callback.second;
            TaskUtils.invokeClientMethod(adapter, ILocation.class, callback.first,
                    "onLocationEvent", "location = " + l.toString(),
                    new TaskUtils.CallMethod<ILocation>() {
                        @Override
                        public void call(Adapter adapter, ILocation client)
                                throws JSONException {
                            client.onLocationEvent(adapter, l);
                        }
                    });
        }
        sp.end();
    }

    @Override
    protected Class<?> requiredInterface(Adapter adapter,
                                         Class<? extends S3Task.Controller> controllerType) {
        return ILocation.class;
    }

    /**
     * A single client request. Flag bit 1 marks it passive-only. tmInterval is passed to
     * LocationRequest intervals, and desiredAccuracy is compared with the 30 and 100 thresholds in
     * schedule.
     */
    private static class Request implements JsonCompatible {
        final String key;
        final int flags;
        final long tmInterval;
        final float desiredAccuracy;

        Request(String key, int flags, long tmInterval, float desiredAccuracy) {
            this.key = key;
            this.flags = flags;
            this.tmInterval = tmInterval;
            this.desiredAccuracy = desiredAccuracy;
        }

        /**
         * All four keys are required; a missing one throws JSONException and fails restore.
         */
        Request(JSONObject j) throws JSONException {
            key = j.getString("key");
            flags = j.getInt("flags");
            tmInterval = j.getLong("tmInterval");
            desiredAccuracy = (float) j.getDouble("desiredAccuracy");
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject j = new JSONObject();
                j.put("key", key);
                j.put("flags", flags);
                j.put("tmInterval", tmInterval);
                j.put("desiredAccuracy", desiredAccuracy);
                return j;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Per-client handle. available holds the value last delivered to that client and starts false.
     * requests is keyed by the client's request key.
     */
    private class Controller extends ILocation.Controller implements JsonCompatible {
        final String clientTask;
        final Map<String, Request> requests = new HashMap<>();
        boolean available;

        Controller(String clientTask) {
            this.clientTask = clientTask;
        }

        /**
         * Missing "requests" is accepted, but "clientTask" and "available" are required.
         */
        Controller(JSONObject j) throws JSONException {
            clientTask = j.getString("clientTask");
            requests.putAll(JsonUtils.fromJSONObject(
                    j.optJSONObject("requests"), Request.class, new JsonUtils.Factory<Request>() {
                        @Override
                        public Request newInstance(JSONObject j) throws JSONException {
                            return new Request(j);
                        }
                    }));
            available = j.getBoolean("available");
        }

        @Override
        public void addRequest(String key, int flags, long tmInterval, float desiredAccuracy) {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "addRequest", "key = " + key +
                    ", flags = " + flags + ", tmInterval = " + tmInterval +
                    ", desiredAccuracy = " + desiredAccuracy);
            synchronized (LocationTask.this) {
                requests.put(key, new Request(key, flags, tmInterval, desiredAccuracy));
                LocationTask.this.save(getAdapter());
            }
            Adapter adapter = getAdapter();
            adapter.sendIntent(null, new Intent(ACTION_REQUEST_SCHEDULE), null);
        }

        @Override
        public Location getLastKnownLocation(float desiredAccuracy) {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "getLastKnownLocation",
                    "desiredAccuracy = " + desiredAccuracy);
            synchronized (LocationTask.this) {
                int key = accuracyClass(desiredAccuracy);
                if (key == -1) {
                    return null;
                }
                for (int i = cache.size() - 1; i >= 0; i--) {
                    if (cache.keyAt(i) <= key) {
                        Location location = cache.valueAt(i);
                        // Written as a negation, so a fix exactly at desiredAccuracy qualifies.
                        if (!(location.getAccuracy() > desiredAccuracy)) {
                            log(TaskUtils.infoIfClient(clientTask), clientTask,
                                    "getLastKnownLocation", "result = " + location.toString());
                            return location;
                        }
                    }
                }
                return null;
            }
        }

        @Override
        public void removeRequest(String key) {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "removeRequest", "key = " + key);
            synchronized (LocationTask.this) {
                requests.remove(key);
                LocationTask.this.save(getAdapter());
            }
            Adapter adapter = getAdapter();
            adapter.sendIntent(null, new Intent(ACTION_REQUEST_SCHEDULE), null);
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject j = new JSONObject();
                j.put("clientTask", clientTask);
                j.put("requests", JsonUtils.toJSONObject(requests));
                j.put("available", available);
                return j;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Logs success at Trace level. Failures go to the shared throttled logger under the tag
     * "active" or "passive".
     */
    private class GacResultCallback implements OnCompleteListener<Void> {
        private final String instanceId;
        private final String tag;

        GacResultCallback(String instanceId, String tag) {
            this.instanceId = instanceId;
            this.tag = tag;
        }

        @Override
        public void onComplete(Task<Void> task) {
            if (task.isSuccessful()) {
                Utils.log(instanceId, LogLevel.Trace, this.tag + ": request to GAC succeeded");
            } else {
                onUpdateFusedLocationFailed(instanceId, tag, task.getException());
            }
        }
    }

    /**
     * the Factory of LocationTask
     */
    public static class Factory extends S3Task.Factory {
        @Override
        protected S3Task createTask(Context context) {
            return new LocationTask();
        }
    }
}
