package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the geofences of the Play services stand-in in this process. It listens to the
 * platform's network and passive providers; on each fix it works out which geofences the device
 * entered or left and sends their intents with the event extras {@link GeofencingEvent} reads.
 * When the network provider is switched off, every intent gets the "not available" error and the
 * geofences are dropped, as Play services does.
 */
final class GeofenceMonitor implements LocationListener {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_TRIGGERING_LOCATION";
    static final String EXTRA_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";
    static final String EXTRA_LATITUDES = "com.google.android.gms.location.EXTRA_GEOFENCE_LATITUDES";
    static final String EXTRA_LONGITUDES = "com.google.android.gms.location.EXTRA_GEOFENCE_LONGITUDES";
    static final String EXTRA_RADII = "com.google.android.gms.location.EXTRA_GEOFENCE_RADII";

    /** Error code Play services sends when location is switched off. */
    static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private static GeofenceMonitor sInstance;

    private final Context mContext;

    private final Map<String, Entry> mEntries = new LinkedHashMap<>();

    private boolean mListening;

    /** One watched geofence with the intent it reports to and the side the device was last on. */
    private static final class Entry {
        final CircularRegion mRegion;
        final PendingIntent mIntent;
        final int mInitialTrigger;
        /** Null until the first fix, then whether the device was inside. */
        Boolean mInside;

        Entry(CircularRegion region, PendingIntent intent, int initialTrigger) {
            mRegion = region;
            mIntent = intent;
            mInitialTrigger = initialTrigger;
        }
    }

    private GeofenceMonitor(Context context) {
        mContext = context;
    }

    static synchronized GeofenceMonitor get(Context context) {
        if (sInstance == null) {
            sInstance = new GeofenceMonitor(context);
        }
        return sInstance;
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    synchronized void add(GeofencingRequest request, PendingIntent intent) {
        LocationManager manager = locationManager();
        if (!mListening) {
            for (String provider : new String[] {
                    LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            }
            mListening = true;
        }
        for (Geofence geofence : request.mGeofences) {
            mEntries.put(geofence.getRequestId(),
                    new Entry((CircularRegion) geofence, intent, request.mInitialTrigger));
        }
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            evaluate(last);
        }
    }

    synchronized void remove(Collection<String> ids) {
        for (String id : ids) {
            mEntries.remove(id);
        }
        stopIfEmpty();
    }

    private void stopIfEmpty() {
        if (mEntries.isEmpty() && mListening) {
            locationManager().removeUpdates(this);
            mListening = false;
        }
    }

    /**
     * Finds the transitions the fix shows and sends one event per intent and transition.
     */
    private void evaluate(Location location) {
        Map<PendingIntent, Map<Integer, List<CircularRegion>>> events = new LinkedHashMap<>();
        List<String> expired = new ArrayList<>();
        for (Map.Entry<String, Entry> e : mEntries.entrySet()) {
            Entry entry = e.getValue();
            if (entry.mRegion.isExpired()) {
                expired.add(e.getKey());
                continue;
            }
            boolean inside = entry.mRegion.contains(location);
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER
                    : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean report;
            if (entry.mInside == null) {
                int trigger = inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER
                        : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                report = (entry.mInitialTrigger & trigger) != 0;
            } else {
                report = entry.mInside != inside;
            }
            entry.mInside = inside;
            if (report && (entry.mRegion.mTransitionTypes & transition) != 0) {
                Map<Integer, List<CircularRegion>> byTransition = events.get(entry.mIntent);
                if (byTransition == null) {
                    byTransition = new LinkedHashMap<>();
                    events.put(entry.mIntent, byTransition);
                }
                List<CircularRegion> regions = byTransition.get(transition);
                if (regions == null) {
                    regions = new ArrayList<>();
                    byTransition.put(transition, regions);
                }
                regions.add(entry.mRegion);
            }
        }
        for (String id : expired) {
            mEntries.remove(id);
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<CircularRegion>>> e : events.entrySet()) {
            for (Map.Entry<Integer, List<CircularRegion>> t : e.getValue().entrySet()) {
                send(e.getKey(), eventIntent(t.getKey(), t.getValue(), location));
            }
        }
        stopIfEmpty();
    }

    private static Intent eventIntent(int transition, List<CircularRegion> regions, Location location) {
        int n = regions.size();
        String[] ids = new String[n];
        double[] latitudes = new double[n];
        double[] longitudes = new double[n];
        float[] radii = new float[n];
        for (int i = 0; i < n; i++) {
            CircularRegion region = regions.get(i);
            ids[i] = region.mRequestId;
            latitudes[i] = region.mLatitude;
            longitudes[i] = region.mLongitude;
            radii[i] = region.mRadius;
        }
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_LOCATION, location)
                .putExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_LATITUDES, latitudes)
                .putExtra(EXTRA_LONGITUDES, longitudes)
                .putExtra(EXTRA_RADII, radii);
    }

    /**
     * Sends the event; an intent that was cancelled loses its geofences.
     */
    private void send(PendingIntent intent, Intent fillIn) {
        try {
            intent.send(mContext, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            List<String> stale = new ArrayList<>();
            for (Map.Entry<String, Entry> entry : mEntries.entrySet()) {
                if (entry.getValue().mIntent.equals(intent)) {
                    stale.add(entry.getKey());
                }
            }
            for (String id : stale) {
                mEntries.remove(id);
            }
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        evaluate(location);
    }

    @Override
    public synchronized void onProviderDisabled(String provider) {
        if (!LocationManager.NETWORK_PROVIDER.equals(provider)) {
            return;
        }
        List<PendingIntent> intents = new ArrayList<>();
        for (Entry entry : mEntries.values()) {
            if (!intents.contains(entry.mIntent)) {
                intents.add(entry.mIntent);
            }
        }
        mEntries.clear();
        for (PendingIntent intent : intents) {
            send(intent, new Intent().putExtra(EXTRA_ERROR_CODE, GEOFENCE_NOT_AVAILABLE));
        }
        stopIfEmpty();
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
