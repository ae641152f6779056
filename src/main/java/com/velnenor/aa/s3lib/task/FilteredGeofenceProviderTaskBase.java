/*
 * Filters raw geofence snapshots through a subclass-supplied GeofenceFilter and republishes the
 * filtered transitions as GeofenceEvent notifications, optionally tagged with a route estimation.
 * Session callbacks collect the latest event per fence and the last location, and onEndSession
 * pushes them into the filter, which may ask to be polled later through a persisted chain of
 * deferred-pull jobs. The filter reports results to onEventListener, which processes them inline
 * or serializes them into a PROCESS_EVENT job. Processing records transitions in a
 * per-accuracy-class SQLite database, estimates transport for exits and broadcasts
 * ACTION_NOTIFY_EVENT. Instance state is restored lazily from JSON on first use and saved after
 * each change, and fence changes and notifications are routed through intents handled in onIntent.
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
import android.os.PersistableBundle;

import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.JsonUtils.Factory;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Clock;
import com.velnenor.aa.s3lib.S3NativeBufferService;
import com.velnenor.aa.s3lib.S3NativeBufferService.NativeTaskHandler;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.SerializableUtils;
import com.velnenor.aa.s3lib.Utils;
import com.velnenor.aa.s3lib.i.CircularGeofence;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.GeofenceEvent.Cause;
import com.velnenor.aa.s3lib.i.GeofenceEvent.RouteEstimation;
import com.velnenor.aa.s3lib.i.GeofenceEvent.State;
import com.velnenor.aa.s3lib.i.IGeofence;
import com.velnenor.aa.s3lib.i.ILocation;
import com.velnenor.aa.s3lib.i.ISession;
import com.velnenor.aa.s3lib.scf.ScfPlaceContext;
import com.velnenor.aa.s3lib.scf.ScfPlaceType;
import com.velnenor.aa.s3lib.scf.ScfTransitionType;
import com.velnenor.aa.s3lib.scf.ScfTransportationType;
import com.velnenor.aa.s3lib.scf.ScfWrap;
import com.velnenor.aa.s3lib.task.GeofenceFilter.Event;
import com.velnenor.aa.s3lib.task.GeofenceFilter.LogWriter;
import com.velnenor.aa.s3lib.task.GeofenceFilter.OnEventListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the filter instance and a version string; a saved filter whose version differs
 * from the current one is discarded on restore.
 */
abstract class FilteredGeofenceProviderTaskBase<TController extends GeofenceProviderController> extends GeofenceProviderTask<TController> implements IGeofence, ILocation, ISession {

    /**
     * The taskId and json arguments are ignored; this wipes the stored transitions for the
     * accuracy class, clears the models and always returns null.
     */
    static JSONObject clearInternalState(IGeofence.AccuracyClass ac, Context context, String taskId, JSONObject json) {
        clearInternalState(ac, context);
        return null;
    }

    /**
     * Removing the cached helper under the lock makes the next getDb open a fresh one; if none was
     * cached, a temporary helper is opened only to clear the tables. Both tables are emptied and
     * the helper is closed whether or not the deletes succeed.
     */
    private static void clearInternalState(IGeofence.AccuracyClass ac, final Context context) {
        synchronized (mtShared) {
            Db m = db.remove(ac);
            if (m == null) {
                m = new Db(context, ac.name());
            }
            try {
                m.getWritableDatabase().delete(Db.TABLE_NAME_GEOFENCE_HISTORY, null, null);
                m.getWritableDatabase().delete(Db.TABLE_NAME_GEOFENCE_TRANSITION, null, null);
            } catch (Exception ex) {
                Utils.log("unknown", LogLevel.Error, "FilteredGeofenceProviderTaskBase(" + ac.name() + "): clearInternalState: failed to clear databases", ex);
            } finally {
                m.close();
            }
        }
        // Model clearing runs on its own single-thread executor, after the database lock has been
        // released.
        Executors.newSingleThreadExecutor().submit(new Runnable() {

            @Override
            public void run() {
                ScfWrap.i(context).clearAllModels(context);
            }

        });
    }

    /**
     * One database file per accuracy class, named from the class name. The history table feeds the
     * learning job and is emptied after a successful model update; the transition table carries a
     * wall-clock time for windowed queries and is pruned after each estimation.
     */
    private static class Db extends SQLiteOpenHelper {

        public static final String TABLE_NAME_GEOFENCE_HISTORY = "geofence_history";

        public static final String TABLE_NAME_GEOFENCE_TRANSITION = "geofence_transition";

        Db(Context context, String clsName) {
            super(context, "geofence_" + clsName + ".db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE_NAME_GEOFENCE_HISTORY + " ("
                    + "_id integer primary key not null,"
                    + "payload text not null"
                    + ");");
            db.execSQL("create table " + TABLE_NAME_GEOFENCE_TRANSITION + " ("
                    + "_id integer primary key not null,"
                    + "tm_wall integer not null,"
                    + "payload text not null"
                    + ");");
        }

        /**
         * Any version change drops both tables and recreates them, so stored transitions are not
         * carried across schema versions.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table " + TABLE_NAME_GEOFENCE_HISTORY + ";");
            db.execSQL("drop table " + TABLE_NAME_GEOFENCE_TRANSITION + ";");
            onCreate(db);
        }

    }

    /**
     * Lock object guarding the static helper map, shared by all instances.
     */
    private static final int[] mtShared = new int[0];

    /**
     * Open helpers cached per accuracy class, so instances with the same class share one database.
     */
    private static final Map<AccuracyClass, Db> db = new HashMap<>();

    /**
     * Minimum latency of the learning job; with tmDeadline the job runs between 6 hours and 1 day
     * after scheduling.
     */
    private static final long tmMinLatency = TimeUnit.HOURS.toMillis(6);

    /**
     * Also used by restore: a learning job still pending more than two deadlines (48 hours) after
     * it was issued is cancelled.
     */
    private static final long tmDeadline = TimeUnit.DAYS.toMillis(1);

    private static final String prefix = "com.velnenor.aa.s3lib.task.FilteredGeofenceProviderTaskBase";

    private static final String stateKey = "FilteredGeofenceProviderTaskBase";

    private static final String JOB_DIFERRED_PULL = prefix + ".JOB_DIFERRED_PULL";

    private static final String JOB_LEARNING = prefix + ".JOB_LEARNING";

    private static final String JOB_PROCESS_EVENT = prefix + ".JOB_PROCESS_EVENT";

    private static final String ACTION_ADD_GEOFENCE = prefix + ".ACTION_ADD_GEOFENCE";

    private static final String ACTION_REMOVE_GEOFENCE = prefix + ".ACTION_REMOVE_GEOFENCE";

    private static final String ACTION_REQUEST_SCHEDULE = prefix + ".ACTION_REQUEST_SCHEDULE";

    private static final String ACTION_NOTIFY_EVENT = prefix + ".ACTION_NOTIFY_EVENT";

    private static final String EXTRA_FENCES = prefix + ".EXTRA_FENCES";

    private static final String EXTRA_KEYS = prefix + ".EXTRA_KEYS";

    private static final String EXTRA_EVENTS = prefix + ".EXTRA_EVENTS";

    /**
     * Used whenever a fence map is read back from JSON, in restore, in onIntent and in
     * invokeProcessEvent.
     */
    private static final JsonUtils.Factory<Geofence> geofenceFactory = new JsonUtils.Factory<Geofence>() {

        @Override
        public Geofence newInstance(JSONObject json) throws JSONException {
            return Geofence.restoreFromJson(json);
        }

    };

    private final AccuracyClass accuracyClass;

    private final boolean enableRouteEstimation;

    /**
     * Registered fences by key, persisted in the saved state and snapshotted into PROCESS_EVENT
     * jobs.
     */
    private final Map<String, Geofence> fences = new HashMap<>();

    /**
     * Keys of fences added but not yet seen in a session event. onEndSession clears a key on its
     * first event and drops that event if it reports Outer.
     */
    private final Set<String> dirtyPlaces = new HashSet<>();

    /**
     * Highest wall-clock time seen by onEventListener, used to detect a clock set backwards; saved
     * under "tmLastSample2".
     */
    private long tmLastSample;

    /**
     * True when the last permission change reported no denied permissions.
     */
    private boolean permissionGranted;

    /**
     * Together with permissionGranted decides whether the filter is resumed.
     */
    private Availability availability = Availability.NotAvailable;

    /**
     * Latest provider snapshot per fence key in the current session; cleared when a session begins
     * and consumed when it ends.
     */
    private final Map<String, GeofenceEvent> events = new HashMap<>();

    /**
     * Last location received in the current session, or null.
     */
    private Location location;

    private GeofenceFilter filter;

    /**
     * Version string of the filter held in the saved state, compared with geofenceFilterVersion()
     * on restore.
     */
    private String filterVersion = "";

    /**
     * Wall-clock time when the learning job was last scheduled, checked on restore to cancel stale
     * jobs.
     */
    private long tmLearningJobIssued;

    /**
     * Set only after a restore completes; if parsing throws, it stays false and the next call
     * retries.
     */
    private boolean restored;

    /**
     * Receives filtered events from the filter. Events are dropped if no adapter is held yet or if
     * the clock appears to have gone backwards.
     */
    private final OnEventListener onEventListener = new OnEventListener() {

        @Override
        public void onEvent(long tm, Collection<? extends Event> events) {
            // The adapter reference is only set by restore, so before the first restore this is
            // null and events are ignored.
            Adapter adapter = (FilteredGeofenceProviderTaskBase.this.adapter == null) ? null : FilteredGeofenceProviderTaskBase.this.adapter.get();
            if (adapter == null) {
                return;
            }
            if (checkTimeReverted(adapter, S3Clock.currentTimeMillis())) {
                return;
            }
            // Inline processing uses the live fence map; otherwise fences and events are
            // snapshotted into a persisted job so the work survives process death.
            if (lowLatencyMode()) {
                processEvent(adapter, FilteredGeofenceProviderTaskBase.this.fences, events, false);
            } else {
                try {
                    PersistableBundle persistableBundle = new PersistableBundle();
                    // The fence snapshot is taken now, so the job still sees a fence that is
                    // removed before it runs.
                    persistableBundle.putString("fences", JsonUtils.toJSONObject(FilteredGeofenceProviderTaskBase.this.fences).toString());
                    JSONArray arr = new JSONArray();
                    for (Event e : events) {
                        arr.put(SerializableUtils.serializableToString(e));
                    }
                    persistableBundle.putString("events", arr.toString());
                    // Zero latency with a 5 second deadline keeps the delay short while still
                    // running as a job.
                    adapter.schedule(adapter.buildJob(JOB_PROCESS_EVENT).setMinimumLatency(0).setOverrideDeadline(5000).setPersisted(true).setExtras(persistableBundle).build());
                } catch (Exception ex) {
                    adapter.log(LogLevel.Error, "failed to schedule PROCESS_EVENT");
                }
            }
        }

    };

    /**
     * Forwards filter log lines only when outputFilterLog() returns true, which it does not by
     * default.
     */
    private final LogWriter logWriter = new LogWriter() {

        @Override
        public void writeLog(String tag, String msg) {
            if (!outputFilterLog()) {
                return;
            }
            Adapter adapter = (FilteredGeofenceProviderTaskBase.this.adapter == null) ? null : FilteredGeofenceProviderTaskBase.this.adapter.get();
            if (adapter != null) {
                adapter.log(LogLevel.InfoWithFlush, tag + ": " + msg);
            }
        }

    };

    /**
     * Held weakly and set in restore; callers inside the filter callbacks must handle it being
     * null or cleared.
     */
    private WeakReference<Adapter> adapter;

    FilteredGeofenceProviderTaskBase(AccuracyClass accuracyClass, boolean enableRouteEstimation) {
        super(accuracyClass);
        this.accuracyClass = accuracyClass;
        this.enableRouteEstimation = enableRouteEstimation;
    }

    /**
     * The next pull is a fraction of the window: dt = min(time left, max(30 s, span/10)), floored
     * at 10 s, run between 2dt/3 and 4dt/3. Example: span 600000 and present = tmStart gives dt =
     * 60000, latency 40000, deadline 80000; with 5000 left, dt becomes 10000, giving 6666 and
     * 13333.
     */
    private JobInfo buildDeferredPullJob(Adapter adapter, long present, long tmStart, long span) {
        long dt = Math.min(tmStart + span - present, Math.max(TimeUnit.SECONDS.toMillis(30), span / 10));
        dt = Math.max(TimeUnit.SECONDS.toMillis(10), dt);
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putLong("tmStart", tmStart);
        persistableBundle.putLong("tmDelay", span);
        return adapter.buildJob(JOB_DIFERRED_PULL).setExtras(persistableBundle).setPersisted(true).setMinimumLatency(2 * dt / 3).setOverrideDeadline(4 * dt / 3).build();
    }

    /**
     * Rebuilds the next pull from the running job's extras; returns null once tmStart + span has
     * passed, which ends the chain.
     */
    private JobInfo buildDeferredPullJob(Adapter adapter, long present, JobParameters params) {
        PersistableBundle persistableBundle = params.getExtras();
        long tmStart = persistableBundle.getLong("tmStart");
        long span = persistableBundle.getLong("tmDelay");
        long tmEnd = tmStart + span;
        if (tmEnd < present) {
            return null;
        }
        return buildDeferredPullJob(adapter, present, tmStart, span);
    }

    /**
     * A sample more than 7 days before the highest seen time means the clock went back. Example:
     * tmLastSample = 10 days, tm = 2 days, and 2 + 7 < 10, so the event is dropped. Within 5
     * minutes of a clock change the event is only dropped; later, the mark is reset and all
     * learned data cleared.
     */
    private boolean checkTimeReverted(Adapter adapter, long tm) {
        restore(adapter);
        if (tm + TimeUnit.DAYS.toMillis(7) < tmLastSample) {
            if (S3Clock.elapsedRealtime() < S3Clock.lastTimeChanged() + TimeUnit.MINUTES.toMillis(5)) {
                return true;
            }
            tmLastSample = 0;
            save(adapter);
            clearInternalState(accuracyClass, adapter.getContext());
            return true;
        }
        // Otherwise the high-water mark only moves forward and is persisted on every call.
        tmLastSample = Math.max(tmLastSample, tm);
        save(adapter);
        return false;
    }

    /**
     * Creates the helper lazily and caches it per accuracy class; clearInternalState evicts it.
     */
    private Db getDb(Adapter adapter) {
        synchronized (mtShared) {
            Db m = db.get(accuracyClass);
            if (m == null) {
                m = new Db(adapter.getContext(), accuracyClass.name());
                db.put(accuracyClass, m);
            }
            return m;
        }
    }

    /**
     * Rebuilds the fence map and the events that onEventListener serialized into the job extras,
     * then processes them in must-finish mode.
     */
    private void invokeProcessEvent(final Adapter adapter, JobParameters params) throws IOException, ClassNotFoundException, JSONException {
        PersistableBundle persistableBundle = params.getExtras();
        Map<String, Geofence> fences = JsonUtils.fromJSONObject(new JSONObject(persistableBundle.getString("fences")), Geofence.class, geofenceFactory);
        List<Event> events = new ArrayList<>();
        JSONArray eventsJson = new JSONArray(persistableBundle.getString("events"));
        for (int i = 0; i < eventsJson.length(); i++) {
            Event e = SerializableUtils.stringToSerializable(Event.class, eventsJson.getString(i));
            events.add(e);
        }
        processEvent(adapter, fences, events, true);
    }

    /**
     * Feeds all history, sorted by time, to the model. The history is deleted only after the
     * update succeeds, so a failed run keeps it for the next one.
     */
    private void learn(final Adapter adapter) {
        List<ScfPlaceContext> placeContexts = readSortedPlaceContexts(adapter, Db.TABLE_NAME_GEOFENCE_HISTORY, null, null);
        if (placeContexts.size() == 0) {
            return;
        }
        try {
            ScfWrap.i(adapter.getContext()).updateTransportationContext(adapter, new NativeTaskHandler(adapter), placeContexts);
        } catch (Exception e) {
            adapter.log(LogLevel.Error, "Failed to update transportation context", e);
            return;
        }
        try {
            getDb(adapter).getWritableDatabase().delete(Db.TABLE_NAME_GEOFENCE_HISTORY, null, null);
        } catch (Exception ex) {
            adapter.log(LogLevel.Error, "Failed to remove scf.PlaceContext from db", ex);
        }
    }

    /**
     * Event times are elapsed-realtime milliseconds; tmDiff shifts them to wall-clock time.
     * Example: wall 1,000,000,000 with elapsed 400,000 gives tmDiff 999,600,000, so ev.tm 350,000
     * becomes 999,950,000.
     */
    private void processEvent(Adapter adapter, Map<String, Geofence> geofenceMap, Collection<? extends Event> events, final boolean mustFinish) {
        long tmDiff = S3Clock.currentTimeMillis() - S3Clock.elapsedRealtime();
        Map<String, RouteEstimation> routeEstimationMap = new HashMap<>();
        if (enableRouteEstimation) {
            long tmLastOut = 0;
            for (Event ev : events) {
                // Events with an initial firing cause are not real transitions, so they are
                // neither recorded nor estimated.
                if (ev.initialFiringCause != null) {
                    continue;
                }
                Geofence fence = geofenceMap.get(ev.key);
                // Events for keys missing from the map are not recorded, but they are still
                // notified below.
                if (fence == null) {
                    continue;
                }
                long tm = ev.tm + tmDiff;
                if (!ev.enter) {
                    tmLastOut = Math.max(tmLastOut, tm);
                }
                String json = new ScfPlaceContext(
                        tm,
                        ScfWrap.getScfTimeOffset(tm),
                        0,
                        0,
                        0,
                        -1,
                        ScfPlaceType.toIntegerPlaceType(fence.getPlaceType()),
                        ScfTransitionType.toIntegerTransitionType(ev.enter),
                        ""
                ).toJson().toString();
                {
                    // The same payload goes to both tables: history for learning, transitions for
                    // windowed estimation.
                    ContentValues cv = new ContentValues();
                    cv.put("payload", json);
                    getDb(adapter).getWritableDatabase().insertWithOnConflict(Db.TABLE_NAME_GEOFENCE_HISTORY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
                {
                    ContentValues cv = new ContentValues();
                    cv.put("tm_wall", tm);
                    cv.put("payload", json);
                    getDb(adapter).getWritableDatabase().insertWithOnConflict(Db.TABLE_NAME_GEOFENCE_TRANSITION, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // Scheduling goes through an intent so it runs in onIntent, where schedule skips if a
            // learning job is already pending.
            adapter.sendIntent(null, new Intent(ACTION_REQUEST_SCHEDULE), null);
            // Estimation runs only if at least one exit was recorded and the model is implemented.
            if (tmLastOut != 0 && ScfWrap.i(adapter.getContext()).implemented()) {
                for (Event ev : events) {
                    if (ev.initialFiringCause != null || ev.enter) {
                        continue;
                    }
                    long tm = ev.tm + tmDiff;
                    // The window is the 10 minutes ending at the exit, (tm - 600000, tm], which
                    // includes the exit row just inserted.
                    List<ScfPlaceContext> placeContexts = readSortedPlaceContexts(adapter, Db.TABLE_NAME_GEOFENCE_TRANSITION, "tm_wall > ? and tm_wall <= ?", new String[] {
                        "" + (tm - TimeUnit.MINUTES.toMillis(10)),
                        "" + tm
                    });
                    if (placeContexts.size() == 0) {
                        adapter.log(LogLevel.Error, "!?");
                        continue;
                    }
                    int transportType;
                    try {
                        // A native task handler is passed only on the job path; the inline path
                        // passes null.
                        transportType = ScfWrap.i(adapter.getContext()).estimateTransportationContext(
                            adapter,
                            (mustFinish ? new NativeTaskHandler(adapter) : null),
                            placeContexts
                        );
                    } catch (Exception ex) {
                        adapter.log(LogLevel.Error, "Failed to estimate transportation context", ex);
                        continue;
                    }
                    RouteEstimation re = ScfTransportationType.fromIntegerTransportationType(transportType);
                    // Unknown is not stored, and the notification defaults to Unknown anyway.
                    if (re != RouteEstimation.Unknown) {
                        routeEstimationMap.put(ev.key, re);
                    }
                }
                // Removes transitions older than 10 minutes before the latest exit; only newer
                // rows can fall into a later window.
                getDb(adapter).getWritableDatabase().delete(Db.TABLE_NAME_GEOFENCE_TRANSITION, "tm_wall <= ?", new String[] { "" + (tmLastOut - TimeUnit.MINUTES.toMillis(10)) });
            }
        }
        Map<String, GeofenceEvent> snapshots = new HashMap<>();
        for (Event ev : events) {
            // An unrecognised cause string leaves the cause null.
            Cause cause = null;
            if (ev.initialFiringCause != null) {
                switch (ev.initialFiringCause) {
                    case "Restarted":
                        cause = Cause.Restarted;
                        break;
                    case "Resumed":
                        cause = Cause.Resumed;
                        break;
                    case "AfterRegistered":
                        cause = Cause.AfterRegistered;
                        break;
                    case "LastStay":
                        cause = Cause.LastStay;
                        break;
                }
            }
            // Keyed by fence key, so a later event for the same key in one batch replaces an
            // earlier one; ev.tm is in milliseconds, and the second value scales it by 1,000,000.
            snapshots.put(
                    ev.key,
                    new GeofenceEvent(
                            ev.tm + tmDiff,
                            ev.tm * 1000000,
                            ev.key,
                            (ev.enter ? State.Inner : State.Outer),
                            ev.tmEstimatedDelay,
                            cause,
                            (routeEstimationMap.containsKey(ev.key) ? routeEstimationMap.get(ev.key) : RouteEstimation.Unknown)
                    )
            );
        }
        // Delivered as an intent so notifyEvent runs from onIntent.
        adapter.sendIntent(
                null,
                new Intent(ACTION_NOTIFY_EVENT).putExtra(EXTRA_EVENTS, JsonUtils.toJSONObject(snapshots).toString()),
                null
        );
    }

    /**
     * Returns the rows' payloads as place contexts sorted by timestamp, or an empty list. Rows
     * that fail to parse are logged and skipped.
     */
    private List<ScfPlaceContext> readSortedPlaceContexts(Adapter adapter, String tableName, String whereClause, String[] whereArgs) {
        List<ScfPlaceContext> placeContexts = new ArrayList<>();
        try (Cursor curs = getDb(adapter).getReadableDatabase().query(
            tableName,
            new String[] { "payload" },
            whereClause,
            whereArgs,
            null,
            null,
            null
        )) {
            if (curs != null && curs.getCount() != 0) {
                curs.moveToFirst();
                while (!curs.isAfterLast()) {
                    try {
                        ScfPlaceContext placeItem = ScfPlaceContext.fromJson(new JSONObject(curs.getString(0)));
                        placeContexts.add(placeItem);
                    } catch (Exception e) {
                        adapter.log(LogLevel.Error, "failed to convert from db to scf.PlaceContext; value = " + curs.getString(0), e);
                    }
                    curs.moveToNext();
                }
            }
        }
        Collections.sort(placeContexts, ScfPlaceContext.compareByTimestamp);
        return placeContexts;
    }

    /**
     * Runs its body only until one call succeeds. It stores the adapter reference, loads each
     * field with defaults, and creates a paused filter if none was saved, it fails to restore or
     * its version differs. updateFilterState then resumes it if allowed.
     */
    private void restore(Adapter adapter) {
        if (restored) {
            return;
        }
        this.adapter = new WeakReference<>(adapter);
        try {
            JSONObject json = restore(adapter, stateKey);
            permissionGranted = json.optBoolean("permissionGranted");
            fences.putAll(JsonUtils.fromJSONObject(json.optJSONObject("fences"), Geofence.class, geofenceFactory));
            dirtyPlaces.addAll(JsonUtils.fromRawJSONArray(json.optJSONArray("dirtyPlaces"), String.class));
            // An unknown name makes valueOf throw IllegalArgumentException, caught below, which
            // leaves the state unrestored.
            availability = Availability.valueOf(json.optString("availability", Availability.NotAvailable.name()));
            events.putAll(JsonUtils.<GeofenceEvent>fromJSONObject(json.optJSONObject("events"), GeofenceEvent.class, null));
            if (json.has("location")) {
                location = LocationTask.convertLocationFromJson(json.getJSONObject("location"), false);
            }
            if (json.has("filter")) {
                try {
                    filter = GeofenceFilter.restore(json.getString("filter"), onEventListener, logWriter);
                } catch (Exception ex) {
                    adapter.log(LogLevel.Error, "failed to restore filter state", ex);
                    filter = null;
                }
            }
            filterVersion = json.optString("filterVersion", "");
            String currentVersion = geofenceFilterVersion();
            if (!filterVersion.equals(currentVersion)) {
                filter = null;
            }
            if (filter == null) {
                adapter.log(LogLevel.Info, "filter version: " + currentVersion);
                filter = newGeofenceFilterInstance(onEventListener, logWriter);
                filter.pause();
                filterVersion = currentVersion;
            }
            tmLearningJobIssued = json.optLong("tmLearningJobIssued", 0);
            tmLastSample = json.optLong("tmLastSample2", 0);
            restored = true;
            // A learning job still pending more than two days after it was issued is cancelled;
            // nothing here reschedules it.
            if (adapter.findScheduledJob(JOB_LEARNING).size() != 0 && (tmLearningJobIssued + 2 * tmDeadline) < S3Clock.currentTimeMillis()) {
                try {
                    adapter.cancel(JOB_LEARNING);
                } catch (Exception ex) {
                    // ignore;
                }
            }
            // Requires a non-null filter, which the block above guarantees.
            updateFilterState();
        } catch (JSONException | IllegalArgumentException ex) {
            adapter.log(LogLevel.Error, "failed to restore state", ex);
        }
    }

    /**
     * Writes every field; a filter that fails to serialize is logged and left out, while the rest
     * is still saved. Keys must match those read in restore.
     */
    private void save(Adapter adapter) {
        try {
            JSONObject json =  new JSONObject();
            json.put("permissionGranted", permissionGranted);
            json.put("fences", JsonUtils.toJSONObject(fences));
            json.put("dirtyPlaces", JsonUtils.toRawJSONArray(dirtyPlaces));
            json.put("availability", availability.name());
            json.put("events", JsonUtils.toJSONObject(events));
            if (location != null) {
                json.put("location", LocationTask.convertLocationToJson(location, null, false));
            }
            if (filter != null) {
                try {
                    json.put("filter", GeofenceFilter.save(filter));
                } catch (Exception ex) {
                    adapter.log(LogLevel.Error, "failed to save filter state", ex);
                }
            }
            json.put("filterVersion", filterVersion);
            json.put("tmLearningJobIssued", tmLearningJobIssued);
            json.put("tmLastSample2", tmLastSample);
            save(adapter, stateKey, json);
        } catch (JSONException ex) {
            adapter.log(LogLevel.Error, "failed to save state", ex);
        }
    }

    /**
     * Skips if the model is not implemented or a learning job is already pending; records the
     * issue time for the staleness check in restore.
     */
    private void schedule(Adapter adapter) {
        if (!ScfWrap.i(adapter.getContext()).implemented()) {
            return;
        }
        if (adapter.findScheduledJob(JOB_LEARNING).size() != 0) {
            return;
        }
        restore(adapter);
        JobInfo job = adapter.buildJob(JOB_LEARNING).setMinimumLatency(tmMinLatency).setOverrideDeadline(tmDeadline).setPersisted(true).setRequiresCharging(true).build();
        tmLearningJobIssued = S3Clock.currentTimeMillis();
        adapter.schedule(job);
        save(adapter);
    }

    /**
     * Cancels every pending deferred pull except clearJobId, the job now running (or -1 for none),
     * before scheduling the new one, so only one chain continues.
     */
    private void scheduleDiferredPullJob(Adapter adapter, JobInfo job, int clearJobId) {
        for (int id: adapter.findScheduledJob(JOB_DIFERRED_PULL)) {
            if (id == clearJobId) {
                continue;
            }
            try {
                adapter.cancel(id);
            } catch (Exception ex) {
                // ignore
            }
        }
        adapter.schedule(job);
        save(adapter);
    }

    /**
     * The filter runs only with permission granted and availability other than NotAvailable; it
     * does nothing if the filter is already in that state. Requires restore to have created the
     * filter.
     */
    private void updateFilterState() {
        boolean enable = permissionGranted && availability != Availability.NotAvailable;
        if (enable == filter.isResumed()) {
            return;
        }
        if (enable) {
            filter.resume();
        } else {
            filter.pause();
        }
    }

    /**
     * The work is done in onIntent under ACTION_ADD_GEOFENCE.
     */
    @Override
    protected void addFences(Adapter adapter, Map<String, Geofence> fences) {
        adapter.sendIntent(
            null,
            new Intent(ACTION_ADD_GEOFENCE).putExtra(EXTRA_FENCES, JsonUtils.toJSONObject(fences).toString()),
            null
        );
    }

    @Override
    protected IGeofence.Availability available(Adapter adapter, String key, Geofence fence) {
        restore(adapter);
        return availability;
    }

    @Override
    protected boolean applicable(Geofence fence) {
        // onIntent casts added fences to CircularGeofence, which relies on this check.
        return (fence instanceof CircularGeofence);
    }

    protected abstract GeofenceFilter newGeofenceFilterInstance(OnEventListener onEventListener, LogWriter logWriter);

    protected abstract String geofenceFilterVersion();

    @Override
    protected void onActivate(Adapter adapter) {
        adapter.get(ISession.Controller.class).setEnabled(true);
        adapter.get(ILocation.Controller.class).addRequest(
                "passive",
                1,
                TimeUnit.SECONDS.toMillis(15),
                10
        );
    }

    /**
     * A new session drops the collected events and location; fences and filter state are kept.
     */
    @Override
    public void onBeginSession(Adapter adapter, long tm, long elapsedRealtime) {
        restore(adapter);
        events.clear();
        location = null;
        save(adapter);
    }

    /**
     * After a reboot a resumed filter is paused and resumed again; a paused filter is left alone.
     */
    @Override
    protected void onBoot(Adapter adapter) {
        restore(adapter);
        if (filter.isResumed()) {
            filter.pause();
            filter.resume();
        }
        save(adapter);
    }

    @Override
    public void onEndSession(Adapter adapter) {
        restore(adapter);

        // Tracks whether the loop below removed an event, so that an otherwise empty session still
        // saves.
        boolean dirty = false;
        for (Iterator<Map.Entry<String, GeofenceEvent>> itr = events.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry<String, GeofenceEvent> ent = itr.next();
            GeofenceEvent evt = ent.getValue();
            if (!dirtyPlaces.remove(evt.getKey())) {
                continue;
            }
            if (evt.getState() == State.Outer) {
                dirty = true;
                itr.remove();
            }
        }
        // With nothing to push, the state is saved only if dirty events were removed.
        if (events.size() == 0 && location == null) {
            if (dirty) {
                save(adapter);
            }
            return;
        }

        // The filter works in elapsed realtime, matching the deferred-pull job arithmetic.
        long present = S3Clock.elapsedRealtime();

        GeofenceFilter.Location location = (FilteredGeofenceProviderTaskBase.this.location == null) ? null : new GeofenceFilter.Location(
                FilteredGeofenceProviderTaskBase.this.location.getLatitude(),
                FilteredGeofenceProviderTaskBase.this.location.getLongitude(),
                FilteredGeofenceProviderTaskBase.this.location.getAccuracy()
        );
        Map<String, GeofenceFilter.Event> geofenceEvents = new HashMap<>();
        for (Map.Entry<String, GeofenceEvent> ent : events.entrySet()) {
            GeofenceEvent evt = ent.getValue();
            // Only Inner and Outer snapshots are forwarded to the filter.
            if (evt.getState() != State.Inner && evt.getState() != State.Outer) {
                continue;
            }
            // The delay is the snapshot's age, clamped at 0, plus the provider's estimated delay.
            // Example: present 100000, snapshot at 94000 and estimate 2000 give 8000.
            geofenceEvents.put(
                ent.getKey(),
                new GeofenceFilter.Event(
                    present,
                    Math.max(0, present - evt.getElapsedRealtime()) + evt.getEstimatedDelay(),
                    ent.getKey(),
                    (evt.getState() == State.Inner)
                )
            );
        }

        // push returns the elapsed time by which it wants to be polled; a positive remainder
        // starts a new pull chain, and -1 cancels all existing pulls.
        long tmDelay = filter.push(present, location, geofenceEvents.values()) - present;
        if (tmDelay > 0) {
            scheduleDiferredPullJob(adapter, buildDeferredPullJob(adapter, present, present, tmDelay), -1);
        }
        save(adapter);
    }

    /**
     * The reported availability is applied to the whole filter, whatever the key.
     */
    @Override
    public void onGeofenceAvailabilityChanged(Adapter adapter, IGeofence.AccuracyClass accuracyClass, String key, Availability availability) {
        restore(adapter);
        this.availability = availability;
        updateFilterState();
        notifyAvailability(adapter, key, availability);
        save(adapter);
    }

    /**
     * Snapshots overwrite by key and are only consumed at session end; the difference map is not
     * used.
     */
    @Override
    public void onGeofenceEvent(Adapter adapter, IGeofence.AccuracyClass accuracyClass, Map<String, ? extends GeofenceEvent> snapshots, Map<String, ? extends GeofenceEvent> difference) {
        restore(adapter);
        events.putAll(snapshots);
        save(adapter);
    }

    @Override
    protected Intent onIntent(Adapter adapter, Intent intent) throws JSONException {
        // Every intent is relayed first, including those handled below.
        S3NativeBufferService.relayIntent(adapter, intent);
        switch ((intent.getAction() == null) ? "" : intent.getAction()) {
            case ACTION_ADD_GEOFENCE:
                // Parsed before restore; a malformed extra throws JSONException out of onIntent.
                Map<String, Geofence> fences = JsonUtils.fromJSONObject(new JSONObject(intent.getStringExtra(EXTRA_FENCES)), Geofence.class, geofenceFactory);
                restore(adapter);
                this.fences.putAll(fences);
                dirtyPlaces.addAll(fences.keySet());
                for (Map.Entry<String, Geofence> ent : fences.entrySet()) {
                    // Safe because applicable() admits only circular fences.
                    CircularGeofence fence = (CircularGeofence) ent.getValue();
                    filter.addFence(
                        new GeofenceFilter.Fence(ent.getKey(), fence.getLatitude(), fence.getLongitude(), fence.getRadius()),
                        false
                    );
                }
                // The controller receives the full fence set, and availability is read for
                // whichever key the map iterates first.
                GoogleGeofenceProviderController geofenceController = adapter.get(GoogleGeofenceProviderController.class);
                geofenceController.setGeofence(this.fences);
                if (this.fences.size() != 0) {
                    availability = geofenceController.getAvailability(this.fences.keySet().iterator().next());
                    updateFilterState();
                }
                save(adapter);
                return null;
            // Removal also clears the keys' dirty marks and removes the fences from the filter.
            case ACTION_REMOVE_GEOFENCE:
                List<String> keys = JsonUtils.fromRawJSONArray(new JSONArray(intent.getStringExtra(EXTRA_KEYS)), String.class);
                restore(adapter);
                dirtyPlaces.removeAll(keys);
                for (String key : keys) {
                    this.fences.remove(key);
                    filter.removeFence(key);
                }
                adapter.get(GoogleGeofenceProviderController.class).setGeofence(this.fences);
                save(adapter);
                return null;
            case ACTION_REQUEST_SCHEDULE:
                schedule(adapter);
                return null;
            // Carries the events built by processEvent.
            case ACTION_NOTIFY_EVENT:
                Map<String, GeofenceEvent> events = JsonUtils.<GeofenceEvent>fromJSONObject(new JSONObject(intent.getStringExtra(EXTRA_EVENTS)), GeofenceEvent.class, null);
                notifyEvent(adapter, events);
                return null;
        }
        // Other actions go to the superclass.
        return super.onIntent(adapter, intent);
    }

    /**
     * Returning true processes filter events inline instead of via a PROCESS_EVENT job.
     */
    protected boolean lowLatencyMode() {
        return false;
    }

    boolean outputFilterLog() {
        return false;
    }

    @Override
    public void onLocationAvailabilityChanged(Adapter adapter, boolean available) {
    }

    /**
     * Kept for onEndSession, which pushes it into the filter with the session events.
     */
    @Override
    public void onLocationEvent(Adapter adapter, Location location) {
        restore(adapter);
        this.location = location;
        save(adapter);
    }

    /**
     * Any denied permission counts as not granted.
     */
    @Override
    protected void onPermissionChanged(Adapter adapter, Set<String> granted, Set<String> denied) {
        restore(adapter);
        permissionGranted = (denied.size() == 0);
        updateFilterState();
        save(adapter);
    }

    /**
     * An unknown job name returns false. Learning and event processing run on a background thread,
     * return true and call finished without rescheduling. A deferred pull runs inline: it polls
     * the filter, which may fire onEventListener, and then schedules the next pull while keeping
     * itself.
     */
    @Override
    protected boolean onStartJob(final Adapter adapter, final JobParameters params) {
        String jobName = adapter.getJobName(params.getJobId());
        if (jobName == null) {
            return false;
        }
        switch (jobName) {
            case JOB_LEARNING:
                Executors.newSingleThreadExecutor().submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            learn(adapter);
                        } catch (Exception ex) {
                            adapter.log(LogLevel.Error, "Exception raised", ex);
                        } finally {
                            adapter.finished(params, false);
                        }
                    }

                });
                return true;
            case JOB_DIFERRED_PULL:
                restore(adapter);
                long present = S3Clock.elapsedRealtime();
                filter.poll(present);
                JobInfo job = buildDeferredPullJob(adapter, present, params);
                if (job != null) {
                    scheduleDiferredPullJob(adapter, job, params.getJobId());
                }
                save(adapter);
                return false;
            case JOB_PROCESS_EVENT:
                Executors.newSingleThreadExecutor().submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            invokeProcessEvent(adapter, params);
                        } catch (Exception ex) {
                            adapter.log(LogLevel.Error, "Exception raised", ex);
                        } finally {
                            adapter.finished(params, false);
                        }
                    }

                });
                return true;
        }
        return false;
    }

    /**
     * The work is done in onIntent under ACTION_REMOVE_GEOFENCE.
     */
    @Override
    protected void removeFences(Adapter adapter, Set<String> keys) {
        adapter.sendIntent(
            null,
            new Intent(ACTION_REMOVE_GEOFENCE).putExtra(EXTRA_KEYS, JsonUtils.toRawJSONArray(keys).toString()),
            null
        );
    }

}
