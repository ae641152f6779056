/*
 * Keeps a registry of geofences per client task and merges fences of the same shape into shared
 * entries, so a concrete provider registers each distinct shape only once. setGeofence compares a
 * client's new fence map with the stored places, then calls removeFences and addFences after the
 * lock is released. notifyAvailability and notifyEvent take provider callbacks keyed by unified
 * place key, fan them out to the matching client places, and invoke client methods inside a
 * recursive session. Both maps are guarded by lock, restored lazily from the adapter's persistent
 * JSON and saved after each change, while stateLock serialises read-modify-write of the shared
 * root object.
 */
package com.velnenor.aa.s3lib.task;

import android.content.Intent;

import com.velnenor.aa.s3lib.Compat;
import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.IGeofence;
import com.velnenor.aa.s3lib.i.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the shape test, the availability check and the provider add/remove operations,
 * plus the controller type that getController binds to this task.
 */
abstract class GeofenceProviderTask<TController extends GeofenceProviderController> extends S3Task {

    /**
     * Prefix that keeps the intent action and extra names below unique to this class.
     */
    private static final String prefix = "com.velnenor.aa.s3lib.task.GeofenceProviderTask";

    private final static String ACTION_SET_GEOFENCE =
            prefix + ".ACTION_SET_GEOFENCE";

    private final static String EXTRA_CLIENT_TASK =
            prefix + ".EXTRA_CLIENT_TASK";

    private final static String EXTRA_FENCES =
            prefix + ".EXTRA_FENCES";

    /**
     * Used by onIntent to rebuild the Geofence values from the JSON string carried in the intent
     * extra.
     */
    private final static JsonUtils.Factory<Geofence> geofenceFactory =
            new JsonUtils.Factory<Geofence>() {
                @Override
                public Geofence newInstance(JSONObject json) throws JSONException {
                    return Geofence.restoreFromJson(json);
                }
            };

    /**
     * Zero-length array used only as a monitor for places, unifiedPlaces and restored.
     */
    private final int[] lock = new int[0];

    /**
     * State data, guarded by lock.
     */
    private final Map<String, Place> places = new HashMap<String, Place>();
    /**
     * Keyed by a random UUID, and each entry lists the place keys that share its shape. Rule kept
     * by every mutation: a place with a non-null unifiedPlaceKey is listed in that entry's set,
     * and an entry whose set becomes empty is removed from this map.
     */
    private final Map<String, UnifiedPlace> unifiedPlaces = new HashMap<String, UnifiedPlace>();

    /**
     * Set only after a successful restore, so a failed restore is tried again on the next locked
     * call.
     */
    private boolean restored;

    /**
     * Passed to clients in both the availability and the event callbacks.
     */
    private final IGeofence.AccuracyClass accuracyClass;

    GeofenceProviderTask(IGeofence.AccuracyClass accuracyClass) {
        this.accuracyClass = accuracyClass;
    }

    /**
     * Set geofence map for a specified client task.
     * Off the main thread, the request is forwarded to this task as an intent.
     * @param adapter a task adapter.
     * @param clientTask a client task name.
     * @param fences a geofence map to be set for the specified client task.
     *               Values must be derived class of Geofence class.
     */
    void setGeofence(S3Task.Adapter adapter, String clientTask, Map<String, ? extends Geofence> fences) {
        // On the main thread the change is applied at once. Otherwise the map is serialised to
        // JSON and sent as an intent that onIntent parses back. A null map is sent as a null
        // extra, which clears all of the client's fences.
        if (Compat.isMainThread()) {
            setGeofenceSub(adapter, clientTask, fences);
        } else {
            adapter.sendIntent(null,
                    new Intent(ACTION_SET_GEOFENCE).
                        putExtra(EXTRA_CLIENT_TASK, clientTask).
                        putExtra(EXTRA_FENCES, fences == null ? null : JsonUtils.toJSONObject(fences).toString()),
                    null);
        }
    }

    /**
     * Runs in two passes under the lock: first it drops or updates the client's existing places,
     * then it adds places for new keys. Provider calls are collected and made after the lock is
     * released.
     */
    private void setGeofenceSub(S3Task.Adapter adapter, String clientTask, Map<String, ? extends Geofence> fences) {
        // A null map counts as empty, so every place of this client is removed.
        if (fences == null) {
            fences = new HashMap<String, Geofence>();
        }

        Set<String> removedKeys = new HashSet<String>();
        Map<String, Geofence> addedFences = new HashMap<String, Geofence>();

        synchronized (lock) {
            // Must run before the maps are read, because the in-memory state starts empty until it
            // has been restored.
            restore(adapter);
            for (Iterator<Place> ix = places.values().iterator(); ix.hasNext();) {
                Place place = ix.next();
                if (!place.clientTask.equals(clientTask))
                    continue;

                Geofence newFence = fences.get(place.key);
                // A key missing from the new map, or a changed shape, drops the place. A fence
                // with the same shape keeps its availability, event and unified key and only swaps
                // the fence object. A place dropped for a changed shape is created again by the
                // second loop, because its key is no longer present.
                if (newFence == null || !newFence.hasSameShape(place.fence)) {
                    ix.remove();

                    // A null unified key means the fence was not applicable, so there is no shared
                    // entry to update.
                    if (place.unifiedPlaceKey == null)
                        continue;

                    UnifiedPlace unifiedPlace = unifiedPlaces.get(place.unifiedPlaceKey);
                    unifiedPlace.places.remove(place.placeKey);
                    // When the last place sharing this shape is gone, the shape is queued for
                    // removal from the provider.
                    if (unifiedPlace.places.size() == 0) {
                        removedKeys.add(unifiedPlace.unifiedPlaceKey);
                        unifiedPlaces.remove(unifiedPlace.unifiedPlaceKey);
                    }
                } else {
                    place.fence = newFence;
                }
            }

            for (Map.Entry<String, ? extends Geofence> kv: fences.entrySet()) {
                String key = kv.getKey();
                Geofence fence = kv.getValue();

                String pkey = placeKey(clientTask, key);
                // Places kept by the first pass are already present and are skipped here.
                if (places.containsKey(pkey))
                    continue;

                Place place = new Place(clientTask, key, fence);
                // The place is stored even when it is not applicable. It then keeps a null unified
                // key, NotAvailable availability and an Unknown event.
                places.put(place.placeKey, place);

                if (!applicable(fence)) {
                    adapter.log(LogLevel.Info,
                            "setGeofenceSub: specified geofence is not applicable for this geofence provider; "
                            + "clientTask = " + clientTask
                            + ", key = " + key
                            + ", fence = " + fence.toString());
                    continue;
                }

                UnifiedPlace unifiedPlace = null;
                // Linear search by shape that reuses the first match. For example, client A's key
                // "home" and client B's key "x" with the same circle share one UnifiedPlace whose
                // set is {"A/home", "B/x"}, and addFences sees that shape only once.
                for (UnifiedPlace up: unifiedPlaces.values()) {
                    if (fence.hasSameShape(up.fence)) {
                        unifiedPlace = up;
                        break;
                    }
                }

                if (unifiedPlace == null) {
                    unifiedPlace = new UnifiedPlace(fence);
                    // Only newly created shapes are handed to addFences; places that join an
                    // existing shape reuse the provider fence already registered.
                    addedFences.put(unifiedPlace.unifiedPlaceKey, fence);
                    unifiedPlaces.put(unifiedPlace.unifiedPlaceKey, unifiedPlace);
                }
                place.unifiedPlaceKey = unifiedPlace.unifiedPlaceKey;
                // Availability is asked for every new place, including places that join an
                // existing shape.
                place.availability = available(adapter, unifiedPlace.unifiedPlaceKey, fence);
                unifiedPlace.places.add(place.placeKey);

                adapter.log(LogLevel.Trace,
                        "setGeofenceSub: added new geofence; clientTask = " + clientTask
                        + ", key = " + key
                        + ", fence = " + fence.toString()
                        + ", availability = " + place.availability.name());
            }

            // Saved once, after both passes have finished.
            save(adapter);
        }

        // Removals are sent before additions, and both happen outside the lock.
        if (removedKeys.size() != 0)
            removeFences(adapter, removedKeys);

        if (addedFences.size() != 0)
            addFences(adapter, addedFences);
    }

    /**
     * Check which geofence object is applicable to this geofence provider.
     * @param fence a geofence object which shall be checked.
     * @return True if applicable.
     */
    protected abstract boolean applicable(Geofence fence);

    /**
     * Check geofence availability for an unified shape.
     * @param adapter a task adapter.
     * @param unifiedPlaceKey an unified place key.
     * @param fence a geofence object.
     * @return Geofence availability.
     */
    protected abstract IGeofence.Availability available(
            S3Task.Adapter adapter, String unifiedPlaceKey, Geofence fence);

    /**
     * Remove unregistered geofence from geofence provider.
     * @param adapter task adapter.
     * @param unifiedPlaceKeys unified place keys shall be removed.
     */
    protected abstract void removeFences(S3Task.Adapter adapter, Set<String> unifiedPlaceKeys);

    /**
     * Add newly added geofences to geofence provider.
     * @param adapter task adapter.
     * @param fences map between unified place key and geofence object.
     */
    protected abstract void addFences(S3Task.Adapter adapter, Map<String, Geofence> fences);

    /**
     * Maps a provider availability change for one shape onto all places that share it, and calls
     * back only the clients whose stored availability actually changes.
     */
    void notifyAvailability(S3Task.Adapter adapter, String unifiedPlaceKey, IGeofence.Availability availability) {
        List<CallOnGeofenceAvailabilityChanged> calls = new ArrayList<CallOnGeofenceAvailabilityChanged>();
        synchronized (lock) {
            restore(adapter);
            UnifiedPlace unifiedPlace = unifiedPlaces.get(unifiedPlaceKey);
            // An unknown key, for example a shape already removed, is logged and ignored, and
            // nothing is saved.
            if (unifiedPlace == null) {
                adapter.log(LogLevel.Trace,
                        "notifyAvailability: specified key is not present on unifiedPlaces; "
                        + "key = " + unifiedPlaceKey);
                return;
            }

            for (String placeKey: unifiedPlace.places) {
                Place place = places.get(placeKey);
                // Skipping unchanged places keeps a client from being told the same availability
                // twice.
                if (place.availability == availability)
                    continue;

                place.availability = availability;
                calls.add(new CallOnGeofenceAvailabilityChanged(
                        place.clientTask, place.key, place.availability));
            }

            save(adapter);
        }

        if (calls.size() == 0)
            return;

        // The callbacks run after the lock is released, between beginRecursive and end on the
        // session provider.
        SessionProvider sp = adapter.get(SessionProvider.class);
        sp.beginRecursive();
        for (final CallOnGeofenceAvailabilityChanged call: calls) {
            TaskUtils.invokeClientMethod(adapter, IGeofence.class,
                    call.clientTask, "onGeofenceAvailabilityChanged", call.getMessage(),
                    new TaskUtils.CallMethod<IGeofence>() {
                        @Override
                        public void call(S3Task.Adapter adapter, IGeofence remote) throws JSONException {
                            remote.onGeofenceAvailabilityChanged(adapter, accuracyClass, call.key, call.availability);
                        }
                    });
        }
        sp.end();
    }

    protected abstract TController newControllerInstance();

    @Override
    protected <T extends Controller> T getController(Adapter adapter, Class<T> expected, String clientTask) {
        // Each call makes a new controller bound to this task and the client task. expected.cast
        // throws ClassCastException if the controller is not of the requested type.
        TController controller = newControllerInstance();
        controller.configure(this, clientTask);
        return expected.cast(controller);
    }

    /**
     * Get geofence availability of specified client task and place key.
     * @param adapter a task adapter.
     * @param clientTask a client task name.
     * @param key geofence unique key.
     * @return geofence availability.
     */
    IGeofence.Availability getAvailability(S3Task.Adapter adapter, String clientTask, String key) {
        // An unknown place reports NotAvailable rather than null.
        synchronized (lock) {
            restore(adapter);

            String pkey = placeKey(clientTask, key);
            Place place = places.get(pkey);
            if (place == null) {
                adapter.log(LogLevel.Trace,
                        "getAvailability: specified key is not present; clientTask = " + clientTask
                        + ", key = " + key);
                return IGeofence.Availability.NotAvailable;
            }

            adapter.log(LogLevel.Trace,
                    "getAvailability: returns " + place.availability.name() + "; clientTask = " + clientTask
                    + ", key = " + key);
            return place.availability;
        }
    }

    /**
     * Notify geofence event to clients.
     * In this method, all callbacks are bundled per client task.
     * @param adapter a task adapter.
     * @param events The key of supplied map is unified place key, not a place key.
     */
    void notifyEvent(S3Task.Adapter adapter, Map<String, ? extends GeofenceEvent> events) {
        // An empty batch returns before any restore or save.
        if (events.size() == 0)
            return;

        // Keyed by client task, so each client receives one bundled call for all of its changed
        // places.
        Map<String, CallOnGeofenceEvent> calls = new HashMap<String, CallOnGeofenceEvent>();
        synchronized (lock) {
            restore(adapter);

            for (Map.Entry<String, ? extends GeofenceEvent> kv: events.entrySet()) {
                String key = kv.getKey();
                GeofenceEvent event = kv.getValue();

                UnifiedPlace unifiedPlace = unifiedPlaces.get(key);
                if (unifiedPlace == null) {
                    adapter.log(LogLevel.Trace,
                            "notifyEvent: specified key is not present on unifiedPlaces; "
                            + "key = " + key);
                    // An unknown unified place key is skipped, and the rest of the batch is still
                    // processed, saved and delivered.
                    continue;
                }

                for (String placeKey: unifiedPlace.places) {
                    Place place = places.get(placeKey);
                    // Only a change of state is delivered; an event with the same state as the
                    // stored one is dropped for that place.
                    if (place.event.getState() == event.getState())
                        continue;

                    CallOnGeofenceEvent call = calls.get(place.clientTask);
                    if (call == null) {
                        // The client's state map is built once, when the first changed place of
                        // that client is found in this batch.
                        call = new CallOnGeofenceEvent(place.clientTask, accuracyClass, getCurrentStateSub(place.clientTask));
                        calls.put(place.clientTask, call);
                    }

                    // The event is cloned under the client's own key, so the client never sees the
                    // unified place key.
                    place.event = event.clone(place.key);
                    call.addEvent(place.key, place.event);
                }
            }

            save(adapter);
        }

        if (calls.size() == 0)
            return;

        SessionProvider sp = adapter.get(SessionProvider.class);
        sp.beginRecursive();
        // One invocation per client task, carrying every event collected for that client.
        for (CallOnGeofenceEvent call: calls.values()) {
            call.invoke(adapter);
        }
        sp.end();
    }

    Map<String, GeofenceEvent> getCurrentState(S3Task.Adapter adapter, String clientTask) {
        synchronized (lock) {
            restore(adapter);
            return getCurrentStateSub(clientTask);
        }
    }

    /**
     * The caller must hold lock and have restored the state. Values are keyed by the client's own
     * keys, and places that were not applicable appear with their Unknown event.
     */
    private Map<String, GeofenceEvent> getCurrentStateSub(String clientTask) {
        Map<String, GeofenceEvent> results = new HashMap<String, GeofenceEvent>();
        for (Place place: places.values()) {
            if (!place.clientTask.equals(clientTask))
                continue;
            results.put(place.key, place.event);
        }
        return results;
    }

    @Override
    protected void onClientDeactivated(Adapter adapter, String clientTask) {
        Set<String> removedKeys = new HashSet<String>();
        synchronized (lock) {
            restore(adapter);
            for (Iterator<Place> ix = places.values().iterator(); ix.hasNext();) {
                Place place = ix.next();
                if (!place.clientTask.equals(clientTask))
                    continue;

                ix.remove();
                if (place.unifiedPlaceKey == null)
                    continue;

                UnifiedPlace unifiedPlace = unifiedPlaces.get(place.unifiedPlaceKey);
                unifiedPlace.places.remove(place.placeKey);
                if (unifiedPlace.places.size() == 0) {
                    removedKeys.add(unifiedPlace.unifiedPlaceKey);
                    unifiedPlaces.remove(unifiedPlace.unifiedPlaceKey);
                }
            }

            save(adapter);
        }

        if (removedKeys.size() != 0)
            removeFences(adapter, removedKeys);
    }

    @Override
    protected Class<?> requiredInterface(Adapter adapter, Class<? extends Controller> type) {
        return IGeofence.class;
    }

    @Override
    protected Intent onIntent(Adapter adapter, Intent intent) throws JSONException {
        String action = intent.getAction();
        // A null action becomes the empty string, because a switch on a null String throws
        // NullPointerException.
        if (action == null)
            action = "";

        // Any action other than ACTION_SET_GEOFENCE is ignored, and the method returns null.
        switch (action) {
            case ACTION_SET_GEOFENCE:
                String clientTask = intent.getStringExtra(EXTRA_CLIENT_TASK);
                Map<String, Geofence> fences = null;
                // A missing extra leaves fences null, which setGeofenceSub treats as clearing all
                // of the client's places.
                if (intent.getStringExtra(EXTRA_FENCES) != null) {
                    String json = intent.getStringExtra(EXTRA_FENCES);
                    fences = JsonUtils.fromJSONObject(new JSONObject(json), Geofence.class, geofenceFactory);
                }
                setGeofenceSub(adapter, clientTask, fences);
                break;
        }

        return null;
    }

    /**
     * Name of the persistent section used by this task.
     */
    private static final String stateKey = GeofenceProviderTask.class.getSimpleName();

    /**
     * Only the first successful call reads storage. putAll merges the stored entries into the
     * maps, which are empty at that point.
     */
    private void restore(S3Task.Adapter adapter) {
        if (restored)
            return;

        try {
            // A missing section yields an empty object.
            JSONObject root = restore(adapter, stateKey);
            places.putAll(JsonUtils.fromJSONObject(root.optJSONObject("places"), Place.class, new JsonUtils.Factory<Place>() {
                @Override
                public Place newInstance(JSONObject json) throws JSONException {
                    return new Place(json);
                }
            }));
            unifiedPlaces.putAll(JsonUtils.fromJSONObject(root.optJSONObject("unifiedPlaces"), UnifiedPlace.class, new JsonUtils.Factory<UnifiedPlace>() {
                @Override
                public UnifiedPlace newInstance(JSONObject json) throws JSONException {
                    return new UnifiedPlace(json);
                }
            }));
            restored = true;
        } catch (JSONException ex) {
            adapter.log(LogLevel.Error, "failed to restore state", ex);
        }
    }

    /**
     * Writes both whole maps on each call. A failure is only logged, and the in-memory state stays
     * as it is.
     */
    private void save(S3Task.Adapter adapter) {
        try {
            JSONObject root = new JSONObject();
            root.put("places", JsonUtils.toJSONObject(places));
            root.put("unifiedPlaces", JsonUtils.toJSONObject(unifiedPlaces));
            save(adapter, stateKey, root);
        } catch (JSONException ex) {
            adapter.log(LogLevel.Error, "failed to save state", ex);
        }
    }

    /**
     * Kept separate from lock, so the read-modify-write of the shared root object is serialised by
     * these two methods alone.
     */
    private final int[] stateLock = new int[0];

    /**
     * Returns the named section of the adapter's root object, or a new empty object when that
     * section is absent.
     */
    JSONObject restore(Adapter adapter, String key) throws JSONException {
        synchronized (stateLock) {
            JSONObject root = adapter.restore();
            return root.has(key) ? root.getJSONObject(key) : new JSONObject();
        }
    }

    /**
     * Reads the whole root, replaces one key and writes it back, so any other sections in the root
     * are kept.
     */
    void save(Adapter adapter, String key, JSONObject subObject) throws JSONException {
        synchronized (stateLock) {
            JSONObject root = adapter.restore();
            root.put(key, subObject);
            adapter.save(root);
        }
    }

    /**
     * A Callback method invocation for onGeofenceAvailabilityChanged.
     */
    private static class CallOnGeofenceAvailabilityChanged {
        /**
         * Values are captured under the lock, so a callback delivers the state as it was decided
         * even if the maps change afterwards.
         */
        final String clientTask;
        final String key;
        final IGeofence.Availability availability;

        CallOnGeofenceAvailabilityChanged(String clientTask, String key, IGeofence.Availability availability) {
            this.clientTask = clientTask;
            this.key = key;
            this.availability = availability;
        }

        /**
         * Text handed to invokeClientMethod together with the call.
         */
        String getMessage() {
            return "key = " + this.key + ", availability = " + this.availability.name();
        }
    }

    /**
     * Joins client task and key with a slash, so "taskA" and "home" give "taskA/home".
     */
    private static String placeKey(String clientTask, String key) {
        return clientTask + '/' + key;
    }

    /**
     * One fence registered by one client under its own key, with the last availability and event
     * delivered to that client.
     */
    private static class Place implements JsonCompatible {
        final String placeKey;
        final String clientTask;
        final String key;
        Geofence fence;
        /**
         * Stays NotAvailable until the provider's available check or an availability notification
         * changes it.
         */
        IGeofence.Availability availability = IGeofence.Availability.NotAvailable;
        GeofenceEvent event;
        /**
         * Null when the fence was not applicable to this provider.
         */
        String unifiedPlaceKey;

        Place(String clientTask, String key, Geofence fence) {
            this.placeKey = placeKey(clientTask, key);
            this.clientTask = clientTask;
            this.key = key;
            this.fence = fence;
            // Starts in the Unknown state, so the first event with any other state differs and is
            // delivered.
            event = new GeofenceEvent(0, 0, key, GeofenceEvent.State.Unknown, 0, null, GeofenceEvent.RouteEstimation.Unknown);
        }

        /**
         * The place key is computed again rather than read from JSON. An IllegalArgumentException
         * from valueOf is rethrown as JSONException, so the restore's catch handles it.
         */
        Place(JSONObject src) throws JSONException {
            try {
                this.clientTask = src.getString("clientTask");
                this.key = src.getString("key");
                this.placeKey = placeKey(this.clientTask, this.key);
                this.fence = Geofence.restoreFromJson(src.getJSONObject("fence"));
                this.availability = IGeofence.Availability.valueOf(src.getString("availability"));
                this.event = new GeofenceEvent(src.getJSONObject("event"));
                // A null unified key was not written, because JSONObject.put with a null value
                // removes the name, so it reads back as null here.
                this.unifiedPlaceKey = src.optString("unifiedPlaceKey", null);
            } catch (IllegalArgumentException ex) {
                throw new JSONException("failed to convert enum value; e = " + ex);
            }
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject dst = new JSONObject();
                dst.put("clientTask", clientTask);
                dst.put("key", key);
                dst.put("fence", fence.toJson());
                dst.put("availability", availability.name());
                dst.put("event", event.toJson());
                dst.put("unifiedPlaceKey", unifiedPlaceKey);
                return dst;
            } catch (JSONException ex) {
                // The JSONException is wrapped in an unchecked exception, because toJson declares
                // no checked exceptions.
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * One distinct shape registered with the provider, listing the place keys of every client that
     * shares it.
     */
    private static class UnifiedPlace implements JsonCompatible {
        final String unifiedPlaceKey;
        final Geofence fence;
        final Set<String> places = new HashSet<String>();

        UnifiedPlace(Geofence fence) {
            // A new UUID is made for each creation, so a shape that is removed and later added
            // again gets a different key.
            this.unifiedPlaceKey = UUID.randomUUID().toString();
            this.fence = fence;
        }

        UnifiedPlace(JSONObject src) throws JSONException {
            this.unifiedPlaceKey = src.getString("unifiedPlaceKey");
            this.fence = Geofence.restoreFromJson(src.getJSONObject("fence"));
            // The member place keys are restored from a JSON array of strings.
            this.places.addAll(JsonUtils.fromRawJSONArray(src.optJSONArray("places"), String.class));
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject dst = new JSONObject();
                dst.put("unifiedPlaceKey", this.unifiedPlaceKey);
                dst.put("fence", fence.toJson());
                dst.put("places", JsonUtils.toRawJSONArray(this.places));
                return dst;
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
