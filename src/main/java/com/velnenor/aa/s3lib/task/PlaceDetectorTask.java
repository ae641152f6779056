/*
 * Collects location fixes in a local SQLite table, feeds them to the SCF place-context model in a
 * background job that needs charging, and delivers the resulting places to client tasks that hold
 * place-type requests. Each fix is timestamped, checked for a large backward clock jump and
 * stored; then schedule() asks for or withdraws location updates, depending on whether any client
 * Controller holds a request, and makes sure a learning job is pending. When the job runs, learn()
 * reads and sorts the stored fixes, turns each returned place into a circular geofence, swaps the
 * new set into the persisted places map and broadcasts the old and new sets; onIntent then calls
 * onPlaceDetected on each requesting client inside one session. Instance state is loaded lazily by
 * restore() and written back by save() under the task's monitor, while the database helper is a
 * static shared under mtShared.
 */
package com.velnenor.aa.s3lib.task;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.velnenor.aa.s3lib.Compat;
import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3NativeBufferService;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.Utils;
import com.velnenor.aa.s3lib.i.CircularGeofence;
import com.velnenor.aa.s3lib.i.DetectedPlace;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.ILocation;
import com.velnenor.aa.s3lib.i.IPlaceDetector;
import com.velnenor.aa.s3lib.i.SessionProvider;
import com.velnenor.aa.s3lib.scf.ScfLocation;
import com.velnenor.aa.s3lib.scf.ScfPlaceInfo;
import com.velnenor.aa.s3lib.scf.ScfPlaceType;
import com.velnenor.aa.s3lib.scf.ScfWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetectorTask extends S3Task implements ILocation {
    /**
     * Common prefix for the intent actions, extras and job name below.
     */
    private static final String prefix = "com.velnenor.aa.s3lib.task.PlaceDetectorTask";
    private static final String ACTION_PLACE_DETECTED = prefix + ".ACTION_PLACE_DETECTED";
    private static final String ACTION_SCHEDULE = prefix + ".ACTION_SCHEDULE";

    private static final String JOB_LEARNING = prefix + ".JOB_LEARNING";
    /**
     * 24 hours in milliseconds: the job's override deadline, and, doubled, the age after which
     * restore() cancels a pending learning job.
     */
    private static final long tmDeadline = 24 * 60 * 60 * 1000L;
    private static final long tmMinLatency = 6 * 60 * 60 * 1000L;

    public static final String EXTRA_PREVIOUS_STATE = prefix + ".EXTRA_PREVIOUS_STATE";
    public static final String EXTRA_PLACES = prefix + ".EXTRA_PLACES";

    /**
     * Shared by every instance and guarded by mtShared; clearInternalState sets it back to null so
     * the next getDb opens a fresh helper.
     */
    private static Db db;
    /**
     * Set once adapter state has loaded without error, so restore() reads stored state only once
     * per instance.
     */
    private boolean restored;
    private boolean locationRequested;
    /**
     * Wall-clock time when the learning job was last scheduled; 0 means no job has been recorded.
     */
    private long tmLearningJobIssued;
    /**
     * Only moves forward, so it holds the latest wall-clock time seen and is the reference for
     * detecting a clock set back.
     */
    private long tmLastSample; // last sampling timestamp

    /**
     * Keyed by ids of the form "<millis>-<index>" built in learn().
     */
    private final Map<String, DetectedPlace> places = new HashMap<>();
    /**
     * One controller per client task name, persisted with the rest of the state.
     */
    private final Map<String, Controller> controllers = new HashMap<>();

    /**
     * Zero-length array used only as a lock object for the static db field.
     */
    private static final int[] mtShared = new int[0];

    /**
     * Lazily creates the helper from the adapter's context; the lock stops two threads from each
     * creating one.
     */
    private Db getDb(Adapter adapter) {
        synchronized (mtShared) {
            if (db == null) {
                db = new Db(adapter.getContext());
            }
            return db;
        }
    }

    private PlaceDetectorTask() {
    }

    /**
     * Reuses the open helper or opens a temporary one, deletes all stored fixes, closes it and
     * clears the static, so later callers reopen the database. SCF models are cleared on a new
     * single-thread executor, so this returns before that work ends.
     */
    private static void clearInternalState(final Context context) {
        synchronized (mtShared) {
            Db cache = db != null ? db : new Db(context);
            db = null;
            try {
                cache.getWritableDatabase().delete("location_history",  null, null);
            } catch (Exception e) {
                Utils.log("unknown", LogLevel.Error, "PlaceDetectorTask: clearInternalState: failed to clear databases", e);
            } finally {
                cache.close();
            }
        }
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                ScfWrap.i(context).clearAllModels(context);
            }
        });
    }

    /**
     * Public form taking a name and a prior JSON value, both ignored; it always returns null.
     */
    public static JSONObject clearInternalState(Context context, String name, JSONObject pre) {
        clearInternalState(context);
        return null;
    }

    private void learn(Adapter adapter) {
        Db db = getDb(adapter);

        List<ScfLocation> locations = new ArrayList<>();
        // Reads every stored row's payload with no ordering, so the order is fixed by the sort
        // below.
        try (Cursor cursor = db.getReadableDatabase().query(
                "location_history",
                new String[] {"payload"},
                null, null, null, null, null)
        ) {
            if (cursor != null && cursor.getCount() != 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    try {
                        // A row that fails to parse is logged and skipped, so one bad row does not
                        // stop learning from the rest.
                        locations.add(ScfLocation.fromJson(new JSONObject(cursor.getString(0))));
                    } catch (Exception e) {
                        adapter.log(LogLevel.Error, "failed to convert from db to scf.Location; value = "
                                + cursor.getString(0), e);
                    }
                }
            }
        }
        // With no usable fixes it returns before touching places or deleting rows.
        if (locations.size() == 0) {
            return;
        }

        List<ScfPlaceInfo> placeInfos = null;
        try {
            Collections.sort(locations, ScfLocation.compareByTimestamp);
            placeInfos = ScfWrap.i(adapter.getContext()).updatePlaceContextModel(adapter, new S3NativeBufferService.NativeTaskHandler(adapter), locations);
        } catch (Exception e) {
            adapter.log(LogLevel.Error, "Failed to update PlaceContext", e);
            // Returning here skips the delete at the end, so the stored fixes remain for the next
            // job run.
            return;
        }

        // A null result skips publishing, but the stored fixes are still deleted below.
        if (placeInfos != null) {
            Map<String, DetectedPlace> detectedPlaces = new HashMap<String, DetectedPlace>();

            int idx = 0;
            long now = S3Clock.currentTimeMillis();
            // Ids share the run's timestamp and count up from 0; with now = 5000 and three places
            // they are "5000-0", "5000-1" and "5000-2".
            String prefix = now + "-";
            for(ScfPlaceInfo placeInfo : placeInfos) {
                // idx is advanced before the try, so a place dropped by the catch below leaves a
                // gap in the ids.
                final String id = prefix + idx++;
                try {
                    // Each place becomes a circle of fixed radius 150 around the model's
                    // coordinates, typed from its integer place type.
                    CircularGeofence geofence = new CircularGeofence(id,
                        ScfPlaceType.fromIntegerPlaceType(placeInfo.integerPlaceType),
                        placeInfo.latitude,
                        placeInfo.longitude,
                        150);
                    // The model's stay duration and stay count travel along as opaque JSON under
                    // the "SCF" key.
                    JSONObject opaque = new JSONObject().put("SCF",
                        new JSONObject()
                            .put("duration", placeInfo.durationMillis)
                            .put("numberOfStays", placeInfo.numberOfStays));
                    DetectedPlace detected = new DetectedPlace(geofence, opaque);
                    detectedPlaces.put(id, detected);
                } catch (JSONException e) {
                    adapter.log(LogLevel.Error, "Failed to convert from PlaceInfo to DetectedPlace", e);
                }
            }

            Intent intent = new Intent(ACTION_PLACE_DETECTED);
            // Under the monitor, state is restored first so the previous set is the persisted one;
            // it is serialized before being cleared, and the new set replaces it wholesale rather
            // than merging.
            synchronized (this) {
                restore(adapter);
                intent.putExtra(EXTRA_PREVIOUS_STATE, JsonUtils.toJSONObject(places).toString());
                places.clear();
                places.putAll(detectedPlaces);
                intent.putExtra(EXTRA_PLACES, JsonUtils.toJSONObject(places).toString());
                save(adapter);
            }
            // Sent after the monitor is released; onIntent receives it and notifies the clients.
            adapter.sendIntent(null, intent, null);
        }

        try {
            // Clears the history after each successful run, so each learning pass works on the
            // fixes gathered since the previous one.
            db.getWritableDatabase().delete("location_history", null, null);
        } catch (Exception e) {
            adapter.log(LogLevel.Error, "Failed to remove scf.Location from db", e);
        }
    }

    // Returns true when the clock went back more than a week; the learned state is
    // cleared unless the clock was changed within the last five minutes.
    private synchronized boolean checkTimeReverted(Adapter adapter, long tmNow) {
        // Restores first so tmLastSample holds the persisted value before the comparison.
        restore(adapter);
        // Flags a jump of more than seven days: with tmLastSample at day 10 and tmNow at day 2, 2
        // + 7 < 10 holds, so the sample counts as reverted.
        if (tmNow + 7 * 24 * 60 * 60 * 1000L < tmLastSample) {
            if (S3Clock.elapsedRealtime() < S3Clock.lastTimeChanged() + 5 * 60 * 1000L) {
                // The clock changed within five minutes of elapsed realtime, so the sample is
                // dropped but the learned state is kept.
                return true;
            } else {
                // Resetting to 0 lets the next sample pass the check and set a new reference time.
                tmLastSample = 0;
                save(adapter);

                clearInternalState(adapter.getContext());
                return true;
            }
        }
        tmLastSample = Math.max(tmLastSample, tmNow);
        save(adapter);
        return false;
    }

    /**
     * On JSONException the failure is logged and restored stays false, so the next call tries
     * again.
     */
    private void restore(Adapter adapter) {
        if (restored) {
            return;
        }
        try {
            JSONObject json = adapter.restore();
            locationRequested = json.optBoolean("locationRequested");
            tmLearningJobIssued = json.optLong("tmLearningJobIssued", 0);
            tmLastSample = json.optLong("tmLastSample", 0);
            places.putAll(JsonUtils.<DetectedPlace>fromJSONObject(json.optJSONObject("places"), DetectedPlace.class, null));
            controllers.putAll(JsonUtils.fromJSONObject(json.optJSONObject("controllers"), Controller.class, new JsonUtils.Factory<Controller>() {
                @Override
                public Controller newInstance(JSONObject json) throws JSONException {
                    return new Controller(json);
                }
            }));
            // Marked before the job check so the job cleanup below runs at most once per instance.
            restored = true;
            // Job cleanup runs only on the main thread and only when a learning job is pending.
            if (!Compat.isMainThread()) {
                return;
            }
            if (adapter.findScheduledJob(JOB_LEARNING).size() == 0) {
                return;
            }
            long now = S3Clock.currentTimeMillis();
            try {
                // Cancels a job issued more than 48 hours ago; with tmLearningJobIssued still 0,
                // any pending job counts as stale.
                if (tmLearningJobIssued + 2 * tmDeadline < now) {
                    adapter.cancel(JOB_LEARNING);
                }
                // An issue time later than now means the clock went back, so the pending job is
                // cancelled too; errors here are ignored.
                if (tmLearningJobIssued != 0 && now < tmLearningJobIssued) {
                    adapter.cancel(JOB_LEARNING);
                }
            } catch (Exception e) {
            }
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to restore state", e);
        }
    }

    /**
     * Writes all five fields as one JSON object; on failure the in-memory state stays as it is and
     * the error is logged.
     */
    private void save(Adapter adapter) {
        try {
            JSONObject json = new JSONObject();
            json.put("locationRequested", locationRequested);
            json.put("tmLearningJobIssued", tmLearningJobIssued);
            json.put("tmLastSample", tmLastSample);
            json.put("places", JsonUtils.toJSONObject(places));
            json.put("controllers", JsonUtils.toJSONObject(controllers));
            adapter.save(json);
        } catch (JSONException e) {
            adapter.log(LogLevel.Error, "failed to save state", e);
        }
    }

    private synchronized void schedule(Adapter adapter) {
        restore(adapter);

        boolean requested = false;
        // Location updates are wanted when any controller has at least one request.
        for (Controller controller : controllers.values()) {
            if (controller.requests.size() != 0) {
                requested = true;
            }
        }
        // The location request is added or removed only when the wanted state differs from the
        // stored flag, which is then persisted.
        if (locationRequested != requested) {
            if (requested) {
                adapter.get(ILocation.Controller.class).addRequest(
                        "location",
                        0,
                        30 * 60 * 1000,
                        10);
            } else {
                adapter.get(ILocation.Controller.class).removeRequest("location");
            }
            locationRequested = requested;
            save(adapter);
        }

        // A pending learning job is left alone, so its recorded issue time stays unchanged.
        if (adapter.findScheduledJob(JOB_LEARNING).size() != 0) {
            return;
        }
        // Persisted across reboots, requiring charging, run no sooner than 6 hours and no later
        // than 24 hours after scheduling.
        JobInfo job = adapter
                .buildJob(JOB_LEARNING)
                .setMinimumLatency(tmMinLatency)
                .setOverrideDeadline(tmDeadline)
                .setPersisted(true)
                .setRequiresCharging(true)
                .build();
        // The issue time is recorded before scheduling so restore() can later judge whether the
        // job is stale.
        tmLearningJobIssued = S3Clock.currentTimeMillis();
        adapter.schedule(job);
        save(adapter);
    }

    @Override
    protected synchronized <T extends S3Task.Controller> T getController(Adapter adapter, Class<T> clazz, String clientTask) {
        // Accepts only classes that IPlaceDetector.Controller can be assigned to; any other class
        // throws.
        if (! clazz.isAssignableFrom(IPlaceDetector.Controller.class)) {
            throw new IllegalArgumentException();
        }
        restore(adapter);
        // The first request from a client task creates and persists its controller; later calls
        // return that same instance.
        Controller controller = controllers.get(clientTask);
        if (controller == null) {
            controllers.put(clientTask, controller = new Controller(clientTask));
            save(adapter);
        }
        return clazz.cast(controller);
    }

    @Override
    protected void onActivate(Adapter adapter) {
        // Fails activation early when the SCF module is absent, since learning depends on it.
        if (!ScfWrap.i(adapter.getContext()).implemented()) {
            throw new IllegalStateException("This feature requires SCF module");
        }

        adapter.get(ILocation.Controller.class);
    }

    @Override
    protected synchronized void onClientDeactivated(Adapter adapter, String clientTask) {
        restore(adapter);
        // Reschedules only when a controller was removed, so the location request can be withdrawn
        // if no requests remain.
        if (controllers.remove(clientTask) != null) {
            schedule(adapter);
        }
    }

    @Override
    protected Intent onIntent(Adapter adapter, Intent intent) throws JSONException {
        // Every intent is relayed before its action is dispatched.
        S3NativeBufferService.relayIntent(adapter, intent);

        String action = intent.getAction();
        if (action == null) {
            // A switch on a null String throws, so a missing action is mapped to the empty string,
            // which matches no case.
            action = "";
        }
        switch (action) {
            case ACTION_SCHEDULE: {
                schedule(adapter);
                break;
            }

            case ACTION_PLACE_DETECTED: {
                final Map<String, DetectedPlace> places = JsonUtils.fromJSONObject(
                        new JSONObject(intent.getStringExtra(EXTRA_PLACES)), DetectedPlace.class, null);
                final Map<String, DetectedPlace> previousState = JsonUtils.fromJSONObject(
                        new JSONObject(intent.getStringExtra(EXTRA_PREVIOUS_STATE)), DetectedPlace.class, null);

                List<String> clientTasks = new ArrayList<>();
                // Requesting clients are gathered under the monitor; the callbacks below run after
                // it is released.
                synchronized (this) {
                    restore(adapter);
                    for (Controller c : controllers.values()) {
                        if (c.requests.size() != 0) {
                            clientTasks.add(c.clientTask);
                        }
                    }
                }

                // Without requesting clients no session is opened and nothing is delivered.
                if (clientTasks.size() == 0) {
                    break;
                }

                SessionProvider session = adapter.get(SessionProvider.class);
                session.begin();
                for(String clientTask : clientTasks) {
                    // Both sets are rendered as JSON arrays for the description string passed with
                    // each call.
                    final String strPlaces = String.valueOf(JsonUtils.toJSONArray(places.values()));
                    final String strPreviousState = String.valueOf(JsonUtils.toJSONArray(previousState.values()));
                    TaskUtils.invokeClientMethod(adapter, IPlaceDetector.class, clientTask, "onPlaceDetected",
                            "places = " + strPlaces + ", previousState = " + strPreviousState,
                            new TaskUtils.CallMethod<IPlaceDetector>() {
                                @Override
                                public void call(Adapter adapter, IPlaceDetector client) throws JSONException {
                                    client.onPlaceDetected(adapter, places.values(), previousState.values());
                                }
                            });
                }
                session.end();
                break;
            }
        }
        return null;
    }

    @Override
    public void onLocationAvailabilityChanged(Adapter adapter, boolean available) {
    }

    @Override
    public void onLocationEvent(Adapter adapter, android.location.Location locationEvent) {
        ContentValues values = new ContentValues();
        // The stored timestamp is the wall-clock time of receipt, not the fix's own time.
        long now = S3Clock.currentTimeMillis();

        if (checkTimeReverted(adapter, now)) {
            return;
        }
        values.put("payload", new ScfLocation(
                now,
                ScfWrap.getScfTimeOffset(now),
                locationEvent.getLatitude(),
                locationEvent.getLongitude(),
                locationEvent.getAccuracy(),
                ScfLocation.ActualLocationFlag_Actually).toJson().toString());
        // No _id is supplied, so SQLite assigns a new row id to each fix.
        getDb(adapter).getWritableDatabase().insertWithOnConflict(
                "location_history",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        // Each fix triggers scheduling, keeping the location request and the learning job in step
        // with the controllers.
        schedule(adapter);
    }

    @Override
    protected synchronized boolean onStartJob(final Adapter adapter, final JobParameters params) {
        // Learning runs off the calling thread; returning true tells the job system the work is
        // still going, and finished() in the finally ends it without a retry.
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    learn(adapter);
                } catch (Exception e) {
                    adapter.log(LogLevel.Error, "Exception raised", e);
                } finally {
                    adapter.finished(params, false);
                }
            }
        });
        return true;
    }

    @Override
    protected Class<?> requiredInterface(Adapter adapter, Class<? extends S3Task.Controller> clientTask) {
        return IPlaceDetector.class;
    }

    /**
     * Database version 1; an upgrade drops the table and recreates it, discarding stored fixes.
     */
    private static class Db extends SQLiteOpenHelper {
        Db(Context context) {
            super(context, "place_detector.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table location_history (_id integer primary key not null,payload text not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table location_history;");
            onCreate(db);
        }
    }

    /**
     * Holds one client's requests, each key mapped to a set of place types, stored as
     * {"clientTask": name, "requests": {key: [type names]}}.
     */
    private class Controller extends IPlaceDetector.Controller implements JsonCompatible {
        Controller(String clientTask) {
            this.clientTask = clientTask;
        }

        Controller(JSONObject json) throws JSONException {
            try {
                // clientTask is required, while a missing "requests" object gives an empty map.
                clientTask = json.getString("clientTask");
                JSONObject requests = json.optJSONObject("requests");
                if (requests != null) {
                    for (Iterator<String> it = requests.keys(); it.hasNext(); ) {
                        String key = it.next();

                        JSONArray value = requests.getJSONArray(key);
                        Set<Geofence.PlaceType> placeTypes = new HashSet<>();
                        for (int i = 0; i < value.length(); i++) {
                            placeTypes.add(Geofence.PlaceType.valueOf(value.getString(i)));
                        }
                        this.requests.put(key, placeTypes);
                    }
                }
            } catch (IllegalArgumentException e) {
                // An unknown place-type name surfaces as JSONException, so restore() logs it as a
                // failed restore.
                throw new JSONException("failed to convert enum value; e = " + e);
            }
        }

        @Override
        public JSONObject toJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("clientTask", clientTask);

                JSONObject requests = new JSONObject();
                for(Map.Entry<String, Set<Geofence.PlaceType>> entry : this.requests.entrySet()) {
                    JSONArray value = new JSONArray();
                    for(Geofence.PlaceType placeType : entry.getValue()) {
                        value.put(placeType.name());
                    }
                    requests.put(entry.getKey(), value);
                }
                json.put("requests", requests);

                return json;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Created in the instance initializer, so the map already exists when either constructor
         * body runs.
         */
        final Map<String, Set<Geofence.PlaceType>> requests;
        final String clientTask;

        {
            requests = new HashMap<>();
        }

        @Override
        public void addRequest(String from, int flags, Geofence.PlaceType[] placeTypes) {
            Adapter adapter = getAdapter();
            log(TaskUtils.infoIfClient(clientTask), clientTask, "addRequest", "key = " + from + ", flags = " + flags + ", types = " + Arrays.asList(placeTypes).toString());
            synchronized (PlaceDetectorTask.this) {
                // A repeated key replaces that key's set, and duplicate types in the array
                // collapse to one entry.
                requests.put(from, new HashSet<>(Arrays.asList(placeTypes)));
                save(adapter);
                // Scheduling is requested by intent and done in onIntent, not run directly here.
                adapter.sendIntent(null, new Intent(ACTION_SCHEDULE), null);
            }
        }

        @Override
        public Collection<DetectedPlace> getDetectedPlaces() {
            log(TaskUtils.infoIfClient(clientTask), clientTask, "getDetectedPlaces", "");
            synchronized (PlaceDetectorTask.this) {
                // Returns a copy, so callers cannot change the shared places map.
                Collection<DetectedPlace> ret = new ArrayList<>(places.values());
                log(TaskUtils.infoIfClient(clientTask), clientTask, "getDetectedPlaces", "result = " + JsonUtils.toJSONArray(ret).toString());
                return ret;
            }
        }

        @Override
        public void removeRequest(String from) {
            Adapter adapter = getAdapter();
            log(TaskUtils.infoIfClient(clientTask), clientTask, "removeRequest", "key = " + from);
            synchronized (PlaceDetectorTask.this) {
                // Removing an absent key still saves and sends a scheduling intent.
                requests.remove(from);
                save(adapter);
                adapter.sendIntent(null, new Intent(ACTION_SCHEDULE), null);
            }
        }
    };

    /**
     * Tasks are created only through this factory, since the constructor is private.
     */
    public static class Factory extends S3Task.Factory {
        @Override
        protected S3Task createTask(Context context) {
            return new PlaceDetectorTask();
        }
    }
}
