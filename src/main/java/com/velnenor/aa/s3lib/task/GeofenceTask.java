/*
 * Multiplexes the geofences of many client tasks onto one provider controller per accuracy class.
 * Each client gets a Controller, keyed by its task name, that holds its fences per accuracy class.
 * schedule merges every client's fences for a class under composite keys
 * "clientTask/accuracyClass/key" and hands them to that class's provider. Provider callbacks are
 * split back by parsing the composite key and forwarded to the owning client with its own key.
 * State is restored from the adapter on first use and saved after each change, under the task's
 * monitor.
 */
package com.velnenor.aa.s3lib.task;

import android.content.Context;

import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.IGeofence;
import com.velnenor.aa.s3lib.i.SessionProvider;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTask extends S3Task implements IGeofence {

    /**
     * Creates instances for the framework, since the constructor is private.
     */
    public static class Factory extends S3Task.Factory {
        @Override
        protected S3Task createTask(Context context) {
            return new GeofenceTask();
        }
    }

    /**
     * The split is limited to three parts so a key containing "/" stays whole: "nav/Raw/home/a"
     * gives client "nav", class Raw and key "home/a". valueOf throws IllegalArgumentException if
     * the middle part is not an AccuracyClass name.
     */
    private static IGeofence.AccuracyClass fenceKeyToAccuracyClass(String fenceKey) {
        return IGeofence.AccuracyClass.valueOf(fenceKey.split("/", 3)[1]);
    }

    /**
     * Inverse of the three parsers around it: ("nav", Filtered, "home") gives "nav/Filtered/home".
     */
    private static String fenceKey(String clientTask, IGeofence.AccuracyClass accuracyClass, String key) {
        return clientTask + "/" + accuracyClass.name() + "/" + key;
    }

    private static String fenceKeyToClientTask(String fenceKey) {
        return fenceKey.split("/", 3)[0];
    }

    private static String fenceKeyToKey(String fenceKey) {
        return fenceKey.split("/", 3)[2];
    }

    /**
     * Per-client state; schedule reads the fences map of every controller to build the merged set
     * sent to each provider.
     */
    private class Controller extends IGeofence.Controller implements JsonCompatible {

        final String clientTask;
        final Map<IGeofence.AccuracyClass, Map<String, Geofence>> fences = new HashMap<IGeofence.AccuracyClass, Map<String, Geofence>>();

        Controller(String clientTask) {
            this.clientTask = clientTask;
        }

        /**
         * Reads the shape written by toJson: each class's fences sit under "_" plus the class
         * name, and a missing class is left out of the map rather than stored as empty.
         */
        Controller(JSONObject json) throws JSONException {
            this.clientTask = json.getString("clientTask");
            for (IGeofence.AccuracyClass accuracyClass : IGeofence.AccuracyClass.values()) {
                JSONObject accuracyClassFences = json.optJSONObject("_" + accuracyClass.name());
                if (accuracyClassFences == null) {
                    continue;
                }
                fences.put(accuracyClass, new HashMap<String, Geofence>(JsonUtils.fromJSONObject(accuracyClassFences, Geofence.class, new JsonUtils.Factory<Geofence>() {
                    @Override
                    public Geofence newInstance(JSONObject json) throws JSONException {
                        return Geofence.restoreFromJson(json);
                    }
                })));
            }
        }

        /**
         * Asks the provider for its whole state and keeps only entries whose client part is this
         * client, cloning each event with the client-local key. Returns an empty map when no
         * provider is registered for the class, and throws IllegalStateException when the provider
         * has been garbage-collected.
         */
        @Override
        public Map<String, GeofenceEvent> getCurrentState(IGeofence.AccuracyClass accuracyClass) {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "getCurrentState", "accuracyClass = " + accuracyClass.name());
            Adapter adapter = getAdapter();
            Map<String, GeofenceEvent> result = new HashMap<String, GeofenceEvent>();
            // Locks the outer task, the same monitor as the synchronized getController and
            // onClientDeactivated, so fences, controllers and provider change together.
            synchronized (GeofenceTask.this) {
                restore(adapter);
                // restore registers only Raw, Filtered and Verify, so any other class yields null
                // here.
                WeakReference<GeofenceProviderController> providerWeakRef = provider.get(accuracyClass);
                if (providerWeakRef == null) {
                    log(TaskUtils.infoIfClient(clientTask), clientTask, "getCurrentState", "result = {}");
                    return result;
                }
                GeofenceProviderController provider = providerWeakRef.get();
                if (provider == null) {
                    throw new IllegalStateException();
                }
                for (Map.Entry<String, GeofenceEvent> entry : provider.getCurrentState().entrySet()) {
                    String fenceKey = entry.getKey();
                    if (fenceKeyToClientTask(fenceKey).equals(clientTask)) {
                        String key = fenceKeyToKey(fenceKey);
                        result.put(key, entry.getValue().clone(key));
                    }
                }
            }
            log(TaskUtils.infoIfClient(clientTask), clientTask, "getCurrentState", "result = " + JsonUtils.toJSONObject(result).toString());
            return result;
        }

        /**
         * Replaces rather than adds this client's fences for the class; null or an empty
         * collection clears them. Among fences with the same key the last one wins. The merged set
         * of all clients is then pushed to the provider and persisted.
         */
        @Override
        public void setGeofence(IGeofence.AccuracyClass accuracyClass, Collection<? extends Geofence> geofences) {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "setGeofence", "accuracyClass = " + accuracyClass.name() + ", fences = " + (geofences == null ? "null" : JsonUtils.toJSONArray(geofences).toString()));
            Adapter adapter = getAdapter();
            synchronized (GeofenceTask.this) {
                restore(adapter);
                Map<String, Geofence> accuracyClassFences = fences.get(accuracyClass);
                if (accuracyClassFences == null) {
                    fences.put(accuracyClass, accuracyClassFences = new HashMap<String, Geofence>());
                } else {
                    accuracyClassFences.clear();
                }
                if (geofences != null) {
                    for (Geofence geofence : geofences) {
                        accuracyClassFences.put(geofence.getKey(), geofence);
                    }
                }
                schedule(accuracyClass);
                save(adapter);
            }
        }

        /**
         * Per class, the fences are stored under "_" plus the class name, which the JSON
         * constructor reads back; a JSONException is rethrown unchecked.
         */
        @Override
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("clientTask", clientTask);
                for (Map.Entry<AccuracyClass, Map<String, Geofence>> entry : fences.entrySet()) {
                    json.put("_" + entry.getKey().name(), JsonUtils.toJSONObject(entry.getValue()));
                }
                return json;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

    }

    /**
     * Weak references keep the task from holding provider controllers alive; schedule skips a
     * cleared reference, while getCurrentState rejects it.
     */
    private final Map<IGeofence.AccuracyClass, WeakReference<GeofenceProviderController>> provider = new HashMap<IGeofence.AccuracyClass, WeakReference<GeofenceProviderController>>();
    private final Map<String, Controller> controllers = new HashMap<String, Controller>();
    /**
     * Set only after a successful parse, so a failed restore is retried on the next call.
     */
    private boolean restored;

    private GeofenceTask() {
        // prevent manual instantiation
    }

    /**
     * Keeps events for one client and one accuracy class and re-keys them by the client-local key,
     * cloning each event with that key.
     */
    private Map<String, GeofenceEvent> filterEvents(Map<String, ? extends GeofenceEvent> events, String clientTask, IGeofence.AccuracyClass accuracyClass) {
        Map<String, GeofenceEvent> result = new HashMap<String, GeofenceEvent>();
        for (Map.Entry<String, ? extends GeofenceEvent> entry : events.entrySet()) {
            String fenceKey = entry.getKey();
            String key = fenceKeyToKey(fenceKey);
            GeofenceEvent event = entry.getValue();
            if (clientTask.equals(fenceKeyToClientTask(fenceKey)) && accuracyClass == (fenceKeyToAccuracyClass(fenceKey))) {
                result.put(key, event.clone(key));
            }
        }
        return result;
    }

    /**
     * Runs its body once per task; later calls return at once. The provider map is filled before
     * parsing, so it is also refilled on each retry after a failure.
     */
    private void restore(Adapter adapter) {
        if (restored) {
            return;
        }
        provider.put(IGeofence.AccuracyClass.Raw, new WeakReference<GeofenceProviderController>(adapter.get(GoogleGeofenceProviderController.class)));
        provider.put(IGeofence.AccuracyClass.Filtered, new WeakReference<GeofenceProviderController>(adapter.get(FilteredGeofenceProviderController.class)));
        provider.put(IGeofence.AccuracyClass.Verify, new WeakReference<GeofenceProviderController>(adapter.get(VerifierGeofenceProviderController.class)));
        try {
            JSONObject json = adapter.restore();
            controllers.putAll(JsonUtils.<Controller> fromJSONObject(json.optJSONObject("controllers"), Controller.class, new JsonUtils.Factory<Controller>() {
                @Override
                public Controller newInstance(JSONObject json) throws JSONException {
                    return new Controller(json);
                }
            }));
            restored = true;
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to restore state", e);
        }
    }

    /**
     * A failure is logged and not thrown, so stored state can fall behind memory until the next
     * successful save.
     */
    private void save(Adapter adapter) {
        try {
            JSONObject json = new JSONObject();
            json.put("controllers", JsonUtils.toJSONObject(controllers));
            adapter.save(json);
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to save state", e);
        }
    }

    /**
     * Used when a client leaves, since its fences may sit in any class.
     */
    private void schedule() {
        for (IGeofence.AccuracyClass accuracyClass : IGeofence.AccuracyClass.values()) {
            schedule(accuracyClass);
        }
    }

    /**
     * The merged map is rebuilt from scratch, so fences no longer held by any controller drop out.
     * Composite keys keep equal keys from two clients apart: "a/Raw/home" and "b/Raw/home".
     */
    private void schedule(IGeofence.AccuracyClass accuracyClass) {
        Map<String, Geofence> fences = new HashMap<String, Geofence>();
        for (Controller controller : controllers.values()) {
            Map<String, Geofence> controllerFences = controller.fences.get(accuracyClass);
            if (controllerFences == null) {
                continue;
            }
            for (Geofence fence : controllerFences.values()) {
                fences.put(fenceKey(controller.clientTask, accuracyClass, fence.getKey()), fence);
            }
        }
        WeakReference<GeofenceProviderController> providerWeakRef = provider.get(accuracyClass);
        if (providerWeakRef == null) {
            return;
        }
        GeofenceProviderController provider = providerWeakRef.get();
        if (provider != null) {
            provider.setGeofence(fences);
        }
    }

    /**
     * clazz must be IGeofence.Controller or a supertype of it. A first request from a client
     * creates its controller and saves it at once.
     */
    @Override
    protected synchronized <T extends S3Task.Controller> T getController(Adapter adapter, Class<T> clazz, String clientTask) {
        if (!clazz.isAssignableFrom(IGeofence.Controller.class)) {
            throw new IllegalArgumentException();
        }
        restore(adapter);
        Controller controller = controllers.get(clientTask);
        if (controller == null) {
            controllers.put(clientTask, controller = new Controller(clientTask));
            save(adapter);
        }
        return clazz.cast(controller);
    }

    @Override
    protected synchronized void onClientDeactivated(Adapter adapter, String clientTask) {
        restore(adapter);
        // Rescheduling and saving happen only if the client had a controller, so the providers
        // stop receiving its fences.
        if (controllers.remove(clientTask) != null) {
            schedule();
            save(adapter);
        }
    }

    /**
     * The class passed to the client is parsed from fenceKey; the call is routed to the client
     * named in the key.
     */
    @Override
    public void onGeofenceAvailabilityChanged(Adapter adapter, AccuracyClass accuracyClass, String fenceKey, final Availability availability) {
        final String clientTask = fenceKeyToClientTask(fenceKey);
        final IGeofence.AccuracyClass fenceAccuracyClass = fenceKeyToAccuracyClass(fenceKey);
        final String key = fenceKeyToKey(fenceKey);
        TaskUtils.invokeClientMethod(adapter, IGeofence.class, clientTask, "onGeofenceAvailabilityChanged", "accuracyClass = " + fenceAccuracyClass.name() + ", key = " + key + ", availability = " + availability.name(), new TaskUtils.CallMethod<IGeofence>() {
            @Override
            public void call(Adapter adapter, IGeofence client) throws JSONException {
                client.onGeofenceAvailabilityChanged(adapter, fenceAccuracyClass, key, availability);
            }
        });
    }

    /**
     * Groups by client and class: the first event for a pair builds one call holding that pair's
     * current events and all of its new events, so later entries for the same pair are skipped.
     * For example, "a/Raw/x", "a/Raw/y" and "b/Raw/z" give two calls. All calls run between one
     * session begin and end, and none runs if no event is present.
     */
    @Override
    public void onGeofenceEvent(Adapter adapter, AccuracyClass accuracyClass, Map<String, ? extends GeofenceEvent> events, Map<String, ? extends GeofenceEvent> currentEvents) {
        Map<String, CallOnGeofenceEvent> callsByClient = new HashMap<String, CallOnGeofenceEvent>();
        for (Map.Entry<String, ? extends GeofenceEvent> entry : events.entrySet()) {
            String fenceKey = entry.getKey();
            String clientTask = fenceKeyToClientTask(fenceKey);
            AccuracyClass fenceAccuracyClass = fenceKeyToAccuracyClass(fenceKey);
            String clientAccuraceKey = clientTask + "/" + fenceAccuracyClass.name();
            CallOnGeofenceEvent call = callsByClient.get(clientAccuraceKey);
            if (call != null) {
                continue;
            }
            call = new CallOnGeofenceEvent(clientTask, fenceAccuracyClass, filterEvents(currentEvents, clientTask, fenceAccuracyClass));
            call.addEvents(filterEvents(events, clientTask, fenceAccuracyClass));
            callsByClient.put(clientAccuraceKey, call);
        }
        if (callsByClient.size() == 0) {
            return;
        }
        SessionProvider sessionProvider = adapter.get(SessionProvider.class);
        sessionProvider.begin();
        for (CallOnGeofenceEvent call : callsByClient.values()) {
            call.invoke(adapter);
        }
        sessionProvider.end();
    }

    /**
     * Every controller type requires clients to implement IGeofence.
     */
    @Override
    protected Class<?> requiredInterface(Adapter adapter, Class<? extends S3Task.Controller> controllerType) {
        return IGeofence.class;
    }

}
