/*
 * Turns a stream of location readings and geofence enter/exit events into smoothed enter and exit
 * events for a set of registered fences. Each push screens the location through a speed filter and
 * then an accuracy filter, classifies the input as an IncomingEventPattern, and turns it into a
 * per-fence distance estimate. poll then advances a fixed-pitch clock that feeds the log10 of each
 * distance through a per-fence Filter, and runs a stay state machine (currentStay) over the
 * filtered values that sends events to a weakly held listener. Thresholds come either from a
 * vector of values in [0,1] or from the fixed set in newVerifierInstance. The object round-trips
 * through Java serialization into a Base64 string, and restore must reattach the transient
 * listener, logger and checkers through postRestore.
 */
package com.velnenor.aa.s3lib.task;

import android.util.Base64;

import com.velnenor.aa.s3lib.S3Clock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceFilter implements Closeable, Serializable {

    /**
     * Values for Event.initialFiringCause. AfterRegistered and Restarted are set by addFence and
     * Resumed by pause; each tags the first events fired afterwards. LastStay retags an enter into
     * the stay that was current before the last pause or that was passed to the constructor.
     */
    public static final String CAUSE_AFTER_REGISTERED = "AfterRegistered";
    public static final String CAUSE_RESUMED = "Resumed";
    public static final String CAUSE_RESTARTED = "Restarted";
    public static final String CAUSE_LAST_STAY = "LastStay";

    public interface OnEventListener {
        void onEvent(long tm, Collection<? extends Event> events);
    }

    public interface LogWriter {
        void writeLog(String type, String log);
    }

    /**
     * Classifies one push input by whether it carries a usable location, geofence events, or both.
     * The two SameLocation variants catch a location resent unchanged just as geofence events
     * arrive or just after them. A pattern's position in the static lists below is its index into
     * the per-pattern parameter arrays.
     */
    private enum IncomingEventPattern {
        Location(true, false),
        Geofence(false, true),
        GenfenceWithLocation(true, true),
        GenfenceWithSameLocationAfterL(true, true),
        SameLocationAfterGwL(true, false),
        ;

        /**
         * Filled in declaration order. withLocation is [Location, GenfenceWithLocation,
         * GenfenceWithSameLocationAfterL, SameLocationAfterGwL], withGeofence is [Geofence,
         * GenfenceWithLocation, GenfenceWithSameLocationAfterL], and withGeofenceAndLocation holds
         * the two patterns with both flags. Their sizes 4, 3 and 2 fix the array lengths in the
         * factories, so reordering the constants changes which parameter each pattern reads.
         */
        static final List<IncomingEventPattern> withLocation = new ArrayList<>();
        static final List<IncomingEventPattern> withGeofence = new ArrayList<>();
        static final List<IncomingEventPattern> withGeofenceAndLocation = new ArrayList<>();
        static {
            for (IncomingEventPattern p : IncomingEventPattern.values()) {
                if (p.hasLocation) {
                    withLocation.add(p);
                }
                if (p.hasGeofence) {
                    withGeofence.add(p);
                }
                if (p.hasLocation && p.hasGeofence) {
                    withGeofenceAndLocation.add(p);
                }
            }
        }

        final boolean hasLocation;
        final boolean hasGeofence;

        IncomingEventPattern(boolean hasLocation, boolean hasGeofence) {
            this.hasLocation = hasLocation;
            this.hasGeofence = hasGeofence;
        }
    }

    /**
     * Per-fence state. distance is the latest clamped and gain-scaled estimate, and filter smooths
     * its log10 once per poll step. filtered is the last smoothed value compared with thEnter and
     * thExit. tmLastEstimatedDelay is added to the delay of events fired for this fence.
     */
    private static class Place implements Serializable {
        private static final long serialVersionUID = 1L;
        Fence fence;
        float distance;
        float distanceGain;
        long tmLastEstimatedDelay;
        Filter filter;
        float filtered;
    }

    /**
     * One sample in, one smoothed sample out, keeping its own window between calls; poll pushes
     * once per step into each place that has a filter.
     */
    private static abstract class Filter implements Serializable {
        private static final long serialVersionUID = 1L;

        abstract float push(float f);

        static Filter createThroughFilter() {
            return new ThroughFilter();
        }

        /**
         * A width of 0 yields a ThroughFilter. This also keeps GaussianFilter from being built
         * with a zero variance, which would divide by zero in its kernel.
         */
        static Filter createMedianFilter(int width, float initialValue) {
            return width == 0 ? new ThroughFilter() : new MedianFilter(width, initialValue);
        }

        static Filter createGaussianFilter(int width, float initialValue) {
            return width == 0 ? new ThroughFilter() : new GaussianFilter(width, initialValue);
        }
    }

    private static class ThroughFilter extends Filter implements Serializable {
        private static final long serialVersionUID = 1L;

        private ThroughFilter() {
        }

        @Override
        float push(float f) {
            return f;
        }
    }

    /**
     * Running median over the last 2*width+1 samples. The window starts filled with initialValue,
     * so a new constant level only shows in the output after width+1 samples of it have arrived.
     */
    private static class MedianFilter extends Filter implements Serializable {
        private static final long serialVersionUID = 1L;

        private final float[] values;
        private int ptr;

        private final float[] sorted;

        MedianFilter(int width, float initialValue) {
            values = new float[width * 2 + 1];
            sorted = new float[values.length];
            Arrays.fill(values, initialValue);
        }

        @Override
        float push(float f) {
            // ptr wraps, making values a ring buffer; sorting a copy leaves the ring order intact.
            // For width 2, pushing 5 into [3,3,3,3,3] sorts to [3,3,3,3,5] and returns 3.
            values[ptr++] = f;
            if (ptr >= values.length) {
                ptr = 0;
            }
            System.arraycopy(values, 0, sorted, 0, values.length);
            //TODO efficient sort
            Arrays.sort(sorted);
            return sorted[sorted.length / 2];
        }
    }

    /**
     * Weighted moving average over 2*width+1 samples using a Gaussian kernel whose sigma is
     * width/3 (held in variance). The weights are normalized to sum to 1, so a constant input
     * comes out unchanged.
     */
    private static class GaussianFilter extends Filter implements Serializable {
        private static final long serialVersionUID = 1L;

        private final float[] values;
        private final float[] kernel;
        private int ptr;

        GaussianFilter(int width, float initialValue) {
            kernel = new float[width * 2 + 1];
            values = new float[width * 2 + 1];
            Arrays.fill(values, initialValue);
            double variance = ((double) width) / 3;
            for (int i = -width; i <= +width; i++) {
                // The leading 1/(2π·variance²) factor cancels in the normalization below, so only
                // the exponential shape matters. For width 3, variance is 1 and the raw weights
                // are proportional to exp(-i²/2) for i = -3..3.
                kernel[i + width] = (float) (1 / (2 * Math.PI * variance * variance) * Math.exp(-(i * i) / (2 * variance * variance)));
            }

            float sum = 0;
            for (float f : kernel) {
                sum += f;
            }
            float k = 1 / sum;
            for (int i = -width; i <= +width; i++) {
                kernel[i + width] *= k;
            }
        }

        @Override
        float push(float f) {
            values[ptr++] = f;
            if (ptr >= values.length) {
                ptr = 0;
            }
            float s = 0;
            // After the increment ptr points at the oldest sample, so i walks from oldest to
            // newest. The kernel is symmetric, so the direction of the walk does not change the
            // sum.
            for (int i = 0; i < kernel.length; i++) {
                s += kernel[i] * values[(ptr + i) % values.length];
            }
            return s;
        }
    }

    /**
     * Keeps the last length locations and, once that history counts as stable, lets
     * checkLocationValidity reject a new one. The checker is an anonymous class over the outer
     * instance and is not Serializable, so it is transient here and reattached after
     * deserialization through setCheckLocationValidity.
     */
    private static class LocationFilter implements Serializable {
        private static final long serialVersionUID = 1L;
        private final int length;
        private final long tmWindow;
        private final List<LocationHistory> history = new ArrayList<>();
        private transient CheckLocationValidity checkLocationValidity;

        LocationFilter(int length, long tmWindow, CheckLocationValidity checkLocationValidity) {
            this.length = length;
            this.tmWindow = tmWindow;
            this.checkLocationValidity = checkLocationValidity;
        }

        /**
         * A null location passes and leaves history untouched. The history counts as stable only
         * when it holds length entries spanning at most tmWindow ms and the checker's isStable
         * agrees; otherwise any location passes. The new entry is appended whether or not it
         * passed. With length 1 and tmWindow -1, as in newVerifierInstance, a span of 0 already
         * exceeds -1, so every location passes.
         */
        boolean pass(long tm, Location location) {
            if (location == null) {
                return true;
            }

            boolean stable;
            if (history.size() < length
                    || history.get(history.size() - 1).tm - history.get(0).tm > tmWindow) {
                stable = false;
            } else {
                stable = checkLocationValidity.isStable(history);
            }

            boolean pass = true;
            LocationHistory lh = new LocationHistory();
            lh.tm = tm;
            lh.location = location;
            if (stable) {
                pass = checkLocationValidity.pass(history, lh);
            }
            history.add(lh);
            // Trimming after the add keeps at most length entries, so history.get(0) is the oldest
            // sample used in the span check.
            if (history.size() > length) {
                history.remove(0);
            }
            return pass;
        }

        void reset() {
            history.clear();
        }

        void setCheckLocationValidity(CheckLocationValidity checkLocationValidity) {
            this.checkLocationValidity = checkLocationValidity;
        }
    }

    private static class LocationHistory implements Serializable {
        private static final long serialVersionUID = 1L;

        long tm;
        Location location;
    }

    /**
     * isStable judges the recent history as a whole. pass judges one new sample against it and is
     * only called after isStable returned true.
     */
    private interface CheckLocationValidity {
        boolean isStable(List<LocationHistory> history);
        boolean pass(List<LocationHistory> history, LocationHistory lh);
    }

    private static final long serialVersionUID = 1L;

    /**
     * Built by setupCheckLocationValidity from the threshold fields below. They are transient
     * because they are not serializable, and postRestore rebuilds them.
     */
    private transient CheckLocationValidity checkAccuracy;
    private transient CheckLocationValidity checkSpeed;

    /**
     * places is keyed by Fence.key. dirtyPlaces maps a fence key to the cause to attach to its
     * next event, and poll empties it whenever any batch of events fires.
     */
    private final HashMap<String, Place> places = new HashMap<>();
    private final HashMap<String, String> dirtyPlaces = new HashMap<>();
    /**
     * Indexed by position in IncomingEventPattern.withGeofence, withLocation, withLocation and
     * withGeofenceAndLocation, in that order.
     */
    private final boolean[] enableInputGeofence;
    private final boolean[] enableInputLocation;
    private final float[] thAccuracyForLocation;
    private final float[] thAccuracyForGeofence;
    private final float minDistance;
    private final float maxDistance;
    private final float radiusEnter;
    private final float radiusExit;
    private final float distanceWithNoLocation;
    /**
     * Four arrays of withLocation.size()*3 entries. distance() indexes them by pattern and by
     * whether the place is the current stay, another place is, or no place is.
     */
    private final float[] baseDistanceDelta;
    private final float[] thAccuracyForDistanceDelta;
    private final float[] accuracyLimitForDistanceDelta;
    private final float[] distanceDeltaGain;
    private final float thAccuracyForDistanceCorrection;
    private final float distanceCorrectionBonusToEnter;
    private final float distanceCorrectionBonusToExit;
    private final float distanceCorrectionValidAccuracy;
    private final float distanceCorrectionInvalidAccuracy;
    private final FilterType filterType;
    private final long tmPitch;
    private final float stickyBonus;
    private final float thStableAccuracyForSpeedFilter;
    private final float thValidAccuracyForSpeedFilter;
    private final float speedLimitAsStable;
    private final float speedLimitAsValid;
    private final float thStableAccuracyForAccuracyFilter;
    private final float thValidAccuracyForAccuracyFilter;
    private final LocationFilter speedFilter;
    private final LocationFilter accuracyFilter;
    private transient WeakReference<OnEventListener> listener;
    private transient WeakReference<LogWriter> logWriter;

    /**
     * thEnter and thExit are log10 thresholds compared with Place.filtered. filterWidth is
     * tmFilter counted in pitches and rounded up. tmFillFilter is the span of one full filter
     * window, and tmDelay is the lag of the window centre.
     */
    private final float thEnter;
    private final float thExit;
    private final int filterWidth;
    private final long tmFillFilter;
    private final long tmDelay;

    /**
     * tmCurrent is the time of the next poll step. tmLastInput is Long.MIN_VALUE after
     * construction and after pause, which makes the next poll jump straight to its time. lastStay
     * is the stay whose next enter event gets CAUSE_LAST_STAY.
     */
    private boolean started;
    private long tmCurrent;
    private long tmLastInput;
    private String currentStay;
    private String lastStay;

    /**
     * The previous push input, used to spot a location resent unchanged. addFence, removeFence and
     * pause clear it, so the next location is not treated as a repeat.
     */
    private boolean prevHasGeofence;
    private Location prevLocation;

    private void setupCheckLocationValidity() {

        checkSpeed = new CheckLocationValidity() {

            // With distanceBetween in meters, dividing by elapsed ms and multiplying by 3600 gives
            // km/h. The elapsed time is floored at 1 ms so two readings with equal timestamps do
            // not divide by zero; 500 m over 60000 ms gives 30.
            private float speedKmh(LocationHistory a, LocationHistory b) {
                return distanceBetween(a.location.latitude, a.location.longitude, b.location.latitude, b.location.longitude)
                        / Math.max(1, b.tm - a.tm) * 3600;
            }

            @Override
            public boolean isStable(List<LocationHistory> history) {

                // Stable only if every entry has a known accuracy within
                // thStableAccuracyForSpeedFilter and no consecutive pair moved faster than
                // speedLimitAsStable.
                for (LocationHistory lh : history) {
                    if (lh.location.accuracy <= 0 || lh.location.accuracy > thStableAccuracyForSpeedFilter) {
                        return false;
                    }
                }

                for (int i = 1; i < history.size(); i++) {
                    float s = speedKmh(history.get(i - 1), history.get(i));
                    if (s > speedLimitAsStable) {
                        return false;
                    }
                }

                return true;
            }

            @Override
            public boolean pass(List<LocationHistory> history, LocationHistory lh) {
                // The new reading is rejected for an unknown or too coarse accuracy, or when the
                // speed from the last history entry to it exceeds speedLimitAsValid.
                if (lh.location.accuracy <= 0 || lh.location.accuracy > thValidAccuracyForSpeedFilter) {
                    return false;
                }
                float s = speedKmh(history.get(history.size() - 1), lh);
                if (s > speedLimitAsValid) {
                    return false;
                }
                return true;
            }
        };

        // Same accuracy rule as the speed checker but with its own thresholds and no speed test;
        // pass ignores the history.
        checkAccuracy = new CheckLocationValidity() {
            @Override
            public boolean isStable(List<LocationHistory> history) {
                for (LocationHistory lh : history) {
                    if (lh.location.accuracy <= 0 || lh.location.accuracy > thStableAccuracyForAccuracyFilter) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean pass(List<LocationHistory> history, LocationHistory lh) {
                if (lh.location.accuracy <= 0 || lh.location.accuracy > thValidAccuracyForAccuracyFilter) {
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * Chooses which Filter activateFilter creates for each place. Through also makes push return
     * tm without any settle time.
     */
    protected enum FilterType {
        Through,
        Gaussian,
        Median,
    }

    protected GeofenceFilter(
            boolean[] enableInputGeofence, boolean[] enableInputLocation,
            float[] thAccuracyForLocation, float thAccuracyForGeofence[],
            float minDistance, float maxDistance, float radiusEnter, float radiusExit, float distanceWithNoLocation,
            float[] baseDistanceDelta, float[] thAccuracyForDistanceDelta, float[] accuracyLimitForDistanceDelta, float[] distanceDeltaGain,
            float thAccuracyForDistanceCorrection, float distanceCorrectionBonusToEnter, float distanceCorrectionBonusToExit,
            float distanceCorrectionValidAccuracy, float distanceCorrectionInvalidAccuracyMin,
            FilterType filterType, long tmPitch,
            long tmFilter, float stickyBonus,
            int speedFilterLength, float thStableAccuracyForSpeedFilter, float thValidAccuracyForSpeedFilter,
            float speedLimitAsStable, float speedLimitAsValid, long speedFilterTmWindow,
            int accuracyFilterLength, float thStableAccuracyForAccuracyFilter, float thValidAccuracyForAccuracyFilter,
            long accuracyFilterTmWindow, OnEventListener listener, LogWriter logWriter,
            String lastStay) {
        this.enableInputGeofence = enableInputGeofence;
        this.enableInputLocation = enableInputLocation;
        this.thAccuracyForLocation = thAccuracyForLocation;
        this.thAccuracyForGeofence = thAccuracyForGeofence;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.radiusEnter = radiusEnter;
        this.radiusExit = radiusExit;
        this.distanceWithNoLocation = distanceWithNoLocation;
        this.baseDistanceDelta = baseDistanceDelta;
        this.thAccuracyForDistanceDelta = thAccuracyForDistanceDelta;
        this.accuracyLimitForDistanceDelta = accuracyLimitForDistanceDelta;
        this.distanceDeltaGain = distanceDeltaGain;
        this.thAccuracyForDistanceCorrection = thAccuracyForDistanceCorrection;
        this.distanceCorrectionBonusToEnter = distanceCorrectionBonusToEnter;
        this.distanceCorrectionBonusToExit = distanceCorrectionBonusToExit;
        this.distanceCorrectionValidAccuracy = distanceCorrectionValidAccuracy;
        // Forcing the invalid accuracy to at least twice the valid one keeps the two apart for
        // positive values, so the log ratio in push does not divide by zero. The verifier values
        // give max(20000, 100000) = 100000.
        this.distanceCorrectionInvalidAccuracy = Math.max(2 * distanceCorrectionValidAccuracy, distanceCorrectionInvalidAccuracyMin);
        this.filterType = filterType;
        this.tmPitch = tmPitch;
        this.stickyBonus = stickyBonus;
        this.thStableAccuracyForSpeedFilter = thStableAccuracyForSpeedFilter;
        this.thValidAccuracyForSpeedFilter = thValidAccuracyForSpeedFilter;
        this.speedLimitAsStable = speedLimitAsStable;
        this.speedLimitAsValid = speedLimitAsValid;

        this.thStableAccuracyForAccuracyFilter = thStableAccuracyForAccuracyFilter;
        this.thValidAccuracyForAccuracyFilter = thValidAccuracyForAccuracyFilter;

        // Must run before the LocationFilters are built, because they take checkSpeed and
        // checkAccuracy as they are at that moment and would otherwise hold null.
        setupCheckLocationValidity();

        this.speedFilter = new LocationFilter(speedFilterLength, speedFilterTmWindow, checkSpeed);
        this.accuracyFilter = new LocationFilter(accuracyFilterLength, accuracyFilterTmWindow, checkAccuracy);

        // Held weakly: the caller must keep its own strong reference, or events and logs stop
        // without notice once the object is collected.
        this.listener = listener == null ? null : new WeakReference<>(listener);
        this.logWriter = logWriter == null ? null : new WeakReference<>(logWriter);

        // With radiusEnter 150, thEnter is log10(150), about 2.176.
        thEnter = convert(radiusEnter);
        thExit = convert(radiusExit);
        // Ceiling division. A tmFilter of 1800000 ms at a tmPitch of 60000 gives filterWidth 30,
        // tmFillFilter 61 * 60000 = 3660000 ms and tmDelay 1800000 ms.
        filterWidth = (int) ((tmFilter + tmPitch - 1) / tmPitch);
        tmFillFilter = (2 * filterWidth + 1) * tmPitch;
        tmDelay = filterWidth * tmPitch;
        started = true;
        tmLastInput = Long.MIN_VALUE;
        this.lastStay = lastStay;
    }

    /**
     * Creates a filter only for a place that has none, seeded with the log10 of its current
     * distance so smoothing starts from the present estimate. Existing filters keep their window.
     * filter is cleared only by pause.
     */
    private void activateFilter(Place place) {
        if (place.filter != null) {
            return;
        }
        switch (filterType) {
            case Through:
                place.filter = Filter.createThroughFilter();
                break;
            case Gaussian:
                place.filter = Filter.createGaussianFilter(filterWidth, convert(place.distance));
                break;
            case Median:
                place.filter = Filter.createMedianFilter(filterWidth, convert(place.distance));
                break;
        }
    }

    /**
     * Distances are filtered on a log scale and floored at minDistance, so log10 never sees 0 or a
     * negative value; a minDistance of 1 gives a floor of 0.
     */
    private float convert(float distance) {
        return (float) Math.log10(Math.max(minDistance, distance));
    }

    /**
     * index = 3 * (position of ep in withLocation) + 0 if this place is the current stay, 1 if
     * another place is, 2 if none is. For ep = GenfenceWithLocation with no stay, index is 1*3+2 =
     * 5.
     */
    private float distance(Place place, Location location, IncomingEventPattern ep) {
        int index = IncomingEventPattern.withLocation.indexOf(ep) * 3 + (place.fence.key.equals(currentStay) ? 0 : currentStay != null ? 1 : 2);
        float base = baseDistanceDelta[index];
        float th = thAccuracyForDistanceDelta[index];
        float lim = accuracyLimitForDistanceDelta[index];
        float gain = distanceDeltaGain[index];
        // An unknown accuracy (≤ 0) falls back to the pattern's location accuracy threshold.
        float ac = location.accuracy <= 0 ? thAccuracyForLocation[IncomingEventPattern.withLocation.indexOf(ep)] : location.accuracy;
        // The correction grows linearly with accuracy beyond th, capped at lim. With the
        // verifier's base 0, th 100 and gain -1, an accuracy of 250 gives -150, so a reading 400
        // away counts as 250 before distanceGain and the [minDistance, maxDistance] clamp.
        float correction = base + (ac < th ? 0 : (gain * Math.min(lim, ac - th)));
        float d = distanceBetween(place.fence.latitude, place.fence.longitude, location.latitude, location.longitude);
        return Math.max(minDistance, Math.min(maxDistance, place.distanceGain * (d + correction)));
    }

    /**
     * Straight-line chord between two points on a sphere. Each point becomes unit Cartesian
     * coordinates, and the length of their difference is scaled by 6378137. For nearby points the
     * chord is practically equal to the arc.
     */
    private float distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2) {

        double xp = Math.cos(latitude1 * (Math.PI / 180)) * Math.cos(longitude1 * (Math.PI / 180)) -
                Math.cos(latitude2 * (Math.PI / 180)) * Math.cos(longitude2 * (Math.PI / 180));
        double yp = Math.cos(latitude1 * (Math.PI / 180)) * Math.sin(longitude1 * (Math.PI / 180)) -
                Math.cos(latitude2 * (Math.PI / 180)) * Math.sin(longitude2 * (Math.PI / 180));
        double zp = Math.sin(latitude1 * (Math.PI / 180)) -
                Math.sin(latitude2 * (Math.PI / 180));

        return (float) (Math.sqrt(xp * xp + yp * yp + zp * zp) * 6378137);
    }

    /**
     * True only for a known accuracy (> 0) no larger than the given threshold.
     */
    private static boolean hasAccuracy(Location l, float accuracy) {
        return l.accuracy > 0 && l.accuracy <= accuracy;
    }

    /**
     * Writes the message, then a state snapshot whose times are relative to the clock reading
     * taken here, so a negative tmCurrent means the filter clock is behind it. Nothing is written
     * when no log writer is set or it has been collected.
     */
    private void log(String log) {
        if (logWriter == null) {
            return;
        }
        LogWriter lw = logWriter.get();
        if (lw == null) {
            return;
        }

        lw.writeLog("geofenceFilter", log);

        {
            StringBuilder sb = new StringBuilder();
            long tm = S3Clock.elapsedRealtime();
            sb.append("tm=").append(tm)
                    .append(", started=").append(started)
                    .append(", tmCurrent=").append(tmCurrent - tm)
                    .append(", tmLastInput=").append(tmLastInput - tm)
                    .append(", currentStay=").append(currentStay)
                    .append(", lastStay=").append(lastStay)
            ;

            {
                StringBuilder sb2 = new StringBuilder();
                for (Place place : places.values()) {
                    if (sb2.length() != 0) {
                        sb2.append(", ");
                    }
                    sb2.append("{");
                    sb2.append("key=");
                    sb2.append(place.fence.key);
                    sb2.append(", distance=");
                    sb2.append(place.distance);
                    sb2.append(", distance=");
                    sb2.append(place.distance);
                    sb2.append(", filtered=");
                    sb2.append(place.filtered);
                    sb2.append(", tmLastEstimatedDelay=");
                    sb2.append(place.tmLastEstimatedDelay);
                    sb2.append("}");
                }
                sb.append(", places=[").append(sb2.toString()).append("]");
            }

            {
                StringBuilder sb2 = new StringBuilder();
                for (Map.Entry<String, String> e : dirtyPlaces.entrySet()) {
                    if (sb2.length() != 0) {
                        sb2.append(", ");
                    }
                    sb2.append("{");
                    sb2.append(e.getKey());
                    sb2.append(":");
                    sb2.append(e.getValue());
                    sb2.append("}");
                }
                sb.append(", dirtyPlaces=[").append(sb2.toString()).append("]");
            }

            lw.writeLog("geofenceFilterState", sb.toString());
        }
    }

    /**
     * Clamps each built-in value into [0, 1], then builds through the parameter-vector factory.
     */
    public static GeofenceFilter newInstance(OnEventListener listener, LogWriter logWriter, String lastStay) {
        double[] dparam = new double[]{0.5549330711364746,0.5631501078605652,0.7980073094367981,0.6898528337478638,0.8174186944961548,0.8854926228523254,0.42799025774002075,-0.0686616450548172,-0.023023243993520737,0.13603349030017853,0.2680596709251404,0.3417917490005493,-0.031223639845848083,0.5027168989181519,0.022930976003408432,0.13581007719039917,0.12974710762500763,0.5728759169578552,0.051257163286209106,0.3015269935131073,0.21896564960479736,0.5059924125671387,0.09344573318958282,0.028235994279384613,0.18391084671020508,0.5062216520309448,0.6528022289276123,0.3482358753681183,0.6815066337585449,0.5608142614364624,0.42602118849754333,0.13941948115825653,0.5924214124679565,0.5698114633560181,0.0014655314153060317,0.14138659834861755,0.3334464132785797,0.20875585079193115,0.27709147334098816,0.6181811690330505,0.5091279149055481,0.8737128973007202,0.3709443509578705,0.6338428854942322,0.27221691608428955,0.1266707479953766,0.8014520406723022,0.7803047299385071,0.7518490552902222,0.6139634847640991,0.7798462510108948,0.5523772239685059,0.7595444917678833,0.5111196041107178,0.21859416365623474,0.36067163944244385,0.5465878248214722,0.6862199902534485,0.2898348271846771,0.5066521167755127,0.501582682132721,0.325647234916687,0.18744239211082458,0.6992889046669006,0.7374647855758667,0.3147417902946472,0.6749541759490967,0.13094013929367065,0.9741065502166748,0.014295734465122223,0.005044643767178059,0.7055113315582275,0.6096512675285339,0.4908114969730377,0.01765710674226284,0.17424637079238892,0.4731525182723999,0.31489264965057373,0.17811477184295654,0.8853744268417358,0.4678100645542145,0.6276648640632629};
        float[] param = new float[dparam.length];
        for (int i = 0; i < dparam.length; i++) {
            param[i] = Math.max(0, Math.min(1.0f, (float) dparam[i]));
        }
        return newInstance(listener, logWriter, lastStay, param);
    }

    /**
     * Reads param in a fixed order and maps each value from [0,1] onto a range: booleans are true
     * at ≥ 0.5, and most thresholds are 1 + p*5000. The index checks at 13 and 61 catch a change
     * in the IncomingEventPattern list sizes. The vector needs at least parameters() entries or an
     * ArrayIndexOutOfBoundsException is thrown. A null param falls back to the built-in set.
     */
    public static GeofenceFilter newInstance(OnEventListener listener, LogWriter logWriter, String lastStay, float[] param) {

        if (param == null) {
            return newInstance(listener, logWriter, lastStay);
        }

        int index = 0;

        // enableInputGeofence[]
        boolean[] enableInputGeofence = new boolean[IncomingEventPattern.withGeofence.size()];
        for (int i = 0; i < IncomingEventPattern.withGeofence.size(); i++) {
            enableInputGeofence[i] = param[index++] >= 0.5f;
        }

        // enableInputLocation[]
        boolean[] enableInputLocation = new boolean[IncomingEventPattern.withLocation.size()];
        for (int i = 0; i < IncomingEventPattern.withLocation.size(); i++) {
            enableInputLocation[i] = param[index++] >= 0.5f;
        }

        // thAccuracyForLocation[]
        float[] thAccuracyForLocation = new float[IncomingEventPattern.withLocation.size()];
        for (int i = 0; i < IncomingEventPattern.withLocation.size(); i++) {
            thAccuracyForLocation[i] = 1 + param[index++] * 5000;
        }

        // thAccuracyForGeofence[]
        float[] thAccuracyForGeofence = new float[IncomingEventPattern.withGeofenceAndLocation.size()];
        for (int i = 0; i < IncomingEventPattern.withGeofenceAndLocation.size(); i++) {
            thAccuracyForGeofence[i] = 1 + param[index++] * 5000;
        }

        if (index != 13) {
            throw new IllegalStateException();
        }

        float minDistance = 1;
        float maxDistance = 10000;
        float radiusEnter = 150;

        // baseDistanceDelta[], thAccuracyForDistanceDelta[], accuracyLimitForDistanceDelta[], distanceDeltaGain[]
        // are read interleaved, one element of each per step
        float[] baseDistanceDelta = new float[IncomingEventPattern.withLocation.size() * 3];
        float[] thAccuracyForDistanceDelta = new float[IncomingEventPattern.withLocation.size() * 3];
        float[] accuracyLimitForDistanceDelta = new float[IncomingEventPattern.withLocation.size() * 3];
        float[] distanceDeltaGain = new float[IncomingEventPattern.withLocation.size() * 3];
        // Each of the 12 steps reads four values, one per array, so entries 13 to 60 cycle through
        // base, threshold, limit and gain.
        for (int i = 0; i < IncomingEventPattern.withLocation.size() * 3; i++) {
            baseDistanceDelta[i] = (-1 + param[index++] * 2) * 1000;
            thAccuracyForDistanceDelta[i] = 1 + param[index++] * 5000;
            accuracyLimitForDistanceDelta[i] = 1 + param[index++] * 5000;
            distanceDeltaGain[i] = -1.5f + param[index++] * 3;
        }

        if (index != 61) {
            throw new IllegalStateException();
        }

        // radiusExit
        float radiusExit = 10 + param[index++] * 500;

        // distanceWithNoLocation
        float distanceWithNoLocation = 10 + param[index++] * 500;

        float thAccuracyForDistanceCorrection = 1 + param[index++] * 5000;
        float distanceCorrectionBonusToEnter = (-1 + param[index++] * 2) * 1000;
        float distanceCorrectionBonusToExit = (-1 + param[index++] * 2) * 1000;
        float distanceCorrectionValidAccuracy = 1 + param[index++] * 5000;
        float distanceCorrectionInvalidAccuracyMin = 1 + param[index++] * 5000;
        // Picks Through, Gaussian or Median by thirds of p. p = 1 would give index 3, so it is
        // clamped to 2.
        FilterType filterType = FilterType.values()[Math.min(FilterType.values().length - 1, (int) (FilterType.values().length * param[index++]))];
        // Whole seconds from 5 to 65; p = 0.5 gives 35000 ms.
        long tmPitch = 1000L * (long) (5 + param[index++] * 60);
        long tmFilter = 1000L * (long) (5 + param[index++] * 300);
        float stickyBonus = -0.5f + param[index++] * 1;

        // 1 + (int)(p*10) gives a history length from 1 to 11.
        int speedFilterLength = 1 + (int) (param[index++] * 10);
        float thStableAccuracyForSpeedFilter = 1 + param[index++] * 5000;
        float thValidAccuracyForSpeedFilter = 1 + param[index++] * 5000;
        float speedLimitAsStable = 10 + param[index++] * 500;
        float speedLimitAsValid = 10 + param[index++] * 500;
        // A window from 0 up to four hours, in ms.
        long speedFilterTmWindow = (long) (param[index++] * (4 * 60 * 60 * 1000));

        int accuracyFilterLength = 1 + (int) (param[index++] * 10);
        float thStableAccuracyForAccuracyFilter = 1 + param[index++] * 5000;
        float thValidAccuracyForAccuracyFilter = 1 + param[index++] * 5000;
        long accuracyFilterTmWindow = (long) (param[index++] * (4 * 60 * 60 * 1000));

        return new GeofenceFilter(enableInputGeofence, enableInputLocation, thAccuracyForLocation, thAccuracyForGeofence,
                minDistance, maxDistance, radiusEnter, radiusExit, distanceWithNoLocation,
                baseDistanceDelta, thAccuracyForDistanceDelta, accuracyLimitForDistanceDelta, distanceDeltaGain,
                thAccuracyForDistanceCorrection, distanceCorrectionBonusToEnter, distanceCorrectionBonusToExit,
                distanceCorrectionValidAccuracy, distanceCorrectionInvalidAccuracyMin, filterType, tmPitch,
                tmFilter, stickyBonus, speedFilterLength, thStableAccuracyForSpeedFilter,
                thValidAccuracyForSpeedFilter, speedLimitAsStable, speedLimitAsValid, speedFilterTmWindow,
                accuracyFilterLength, thStableAccuracyForAccuracyFilter, thValidAccuracyForAccuracyFilter,
                accuracyFilterTmWindow, listener, logWriter, lastStay
        );
    }

    /**
     * Fixed parameter set using Median filtering over 30 minutes at a one-minute pitch. The array
     * lengths match the IncomingEventPattern list sizes (3, 4, 4, 2 and 12). Both LocationFilters
     * have length 1 and window -1, so they accept every location.
     */
    public static GeofenceFilter newVerifierInstance(OnEventListener listener, LogWriter logWriter, String lastStay) {

        // enableInputGeofence[]
        boolean[] enableInputGeofence = new boolean[]{true, true, true};

        // enableInputLocation[]
        boolean[] enableInputLocation = new boolean[]{true, true, true, true};

        // thAccuracyForLocation[]
        float[] thAccuracyForLocation = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};

        // thAccuracyForGeofence[]
        float[] thAccuracyForGeofence = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        float minDistance = 1;
        float maxDistance = 10000;
        float radiusEnter = 150;

        // radiusExit
        float radiusExit = 150;

        // distanceWithNoLocation
        float distanceWithNoLocation = 100;

        // baseDistanceDelta[]
        float[] baseDistanceDelta = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // thAccuracyForDistanceDelta[]
        float[] thAccuracyForDistanceDelta = new float[]{100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};

        // accuracyLimitForDistanceDelta[]
        float[] accuracyLimitForDistanceDelta = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};

        // distanceDeltaGain[]
        float[] distanceDeltaGain = new float[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        float thAccuracyForDistanceCorrection = Float.MAX_VALUE;
        float distanceCorrectionBonusToEnter = 0;
        float distanceCorrectionBonusToExit = 0;
        float distanceCorrectionValidAccuracy = 10000;
        float distanceCorrectionInvalidAccuracyMin = 100000;
        FilterType filterType = FilterType.Median;
        long tmPitch = 60000;
        long tmFilter = 30 * 60 * 1000;
        float stickyBonus = -0f;

        int speedFilterLength = 1;
        float thStableAccuracyForSpeedFilter = 0;
        float thValidAccuracyForSpeedFilter = 0;
        float speedLimitAsStable = 0;
        float speedLimitAsValid = 0;
        long speedFilterTmWindow = -1;

        int accuracyFilterLength = 1;
        float thStableAccuracyForAccuracyFilter = 0;
        float thValidAccuracyForAccuracyFilter = 0;
        long accuracyFilterTmWindow = -1;

        return new GeofenceFilter(enableInputGeofence, enableInputLocation, thAccuracyForLocation, thAccuracyForGeofence,
                minDistance, maxDistance, radiusEnter, radiusExit, distanceWithNoLocation,
                baseDistanceDelta, thAccuracyForDistanceDelta, accuracyLimitForDistanceDelta, distanceDeltaGain,
                thAccuracyForDistanceCorrection, distanceCorrectionBonusToEnter, distanceCorrectionBonusToExit,
                distanceCorrectionValidAccuracy, distanceCorrectionInvalidAccuracyMin, filterType, tmPitch,
                tmFilter, stickyBonus, speedFilterLength, thStableAccuracyForSpeedFilter,
                thValidAccuracyForSpeedFilter, speedLimitAsStable, speedLimitAsValid, speedFilterTmWindow,
                accuracyFilterLength, thStableAccuracyForAccuracyFilter, thValidAccuracyForAccuracyFilter,
                accuracyFilterTmWindow, listener, logWriter, lastStay
        );
    }

    /**
     * Number of values newInstance reads from its param vector: 13 + 48 + 21.
     */
    public static int parameters() {
        return 82;
    }

    /**
     * An accuracy of 0 or less is treated everywhere as unknown.
     */
    public static class Location implements Serializable {
        private static final long serialVersionUID = 1L;

        public Location() {
        }

        public double latitude;
        public double longitude;
        public float accuracy;

        public Location(double latitude, double longitude, float accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }
    }

    /**
     * addFence sets the place's distanceGain from radius as 150 / radius.
     */
    public static class Fence implements Serializable {
        private static final long serialVersionUID = 1L;

        public Fence() {
        }

        public String key;
        public double latitude;
        public double longitude;
        public float radius;

        public Fence(String key, double latitude, double longitude, float radius) {
            this.key = key;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    /**
     * tm must equal the push time for incoming events. On input, tmEstimatedDelay is copied into
     * the place. On output it is that value plus tmDelay, or 0 when initialFiringCause is set.
     */
    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;

        public Event() {
        }

        public long tm;
        public long tmEstimatedDelay;
        public String key;
        public boolean enter;
        public String initialFiringCause;

        public Event(long tm, long tmEstimatedDelay, String key, boolean enter) {
            this.tm = tm;
            this.tmEstimatedDelay = tmEstimatedDelay;
            this.key = key;
            this.enter = enter;
        }
    }

    /**
     * Re-adding an existing key only replaces the Fence; distance, filter and distanceGain stay as
     * they were, so the gain is not recomputed for a new radius. A new place starts at maxDistance
     * with filtered at log10(maxDistance), so it cannot trigger an enter until input brings it
     * closer. A radius of 300 gives gain 0.5, halving measured distances.
     */
    public void addFence(Fence fence, boolean restarted) {

        Place place = places.get(fence.key);
        if (place != null) {
            place.fence = fence;
        }
        else {
            place = new Place();
            place.fence = fence;
            place.distanceGain = 150.0f / fence.radius;
            place.distance = maxDistance;
            place.filtered = convert(maxDistance);
            places.put(fence.key, place);
        }

        // Marks the key so the next event batch carries Restarted or AfterRegistered.
        dirtyPlaces.put(fence.key, restarted ? CAUSE_RESTARTED : CAUSE_AFTER_REGISTERED);

        prevHasGeofence = false;
        prevLocation = null;

        log("addFence: " + fence.key + " {latitude=" + fence.latitude + ", longitude=" + fence.longitude + ", radius=" + fence.radius + "}");
    }

    @Override
    public void close() {
        listener = null;
        logWriter = null;
    }

    public boolean isResumed() {
        return started;
    }

    /**
     * Drops every filter so the next input reseeds it, and marks every place Resumed. Keeps the
     * current stay as lastStay so re-entering it is tagged LastStay. Clears the stay, clock and
     * location histories without firing an exit event.
     */
    public void pause() {
        if (!started) {
            return;
        }

        for (String key : places.keySet()) {
            places.get(key).filter = null;
            dirtyPlaces.put(key, CAUSE_RESUMED);
        }

        started = false;
        tmCurrent = 0;
        tmLastInput = Long.MIN_VALUE;
        lastStay = currentStay;
        currentStay = null;

        prevHasGeofence = false;
        prevLocation = null;
        speedFilter.reset();
        accuracyFilter.reset();
    }

    /**
     * Steps tmCurrent by tmPitch up to tm, feeding each place's current distance into its filter
     * once per step and running the stay state machine. push calls it before and after applying an
     * input; calling it alone lets the filters settle over time.
     */
    public void poll(long tm) {
        if (!started) {
            return;
        }

        log("poll(begin): tm=" + tm);

        List<Event> events = new ArrayList<>();
        while (tmCurrent < tm) {
            // Once a full window plus one pitch has passed since the last input, each window holds
            // only the unchanged distance and its output no longer moves, so the clock jumps to
            // tm. Adding a positive span to the initial Long.MIN_VALUE does not overflow, so a
            // fresh or resumed filter jumps too.
            if (tmLastInput + tmFillFilter + tmPitch <= tmCurrent) {
                tmCurrent = tm;
                break;
            }

            float min = Float.MAX_VALUE;
            String key = null;
            for (Place place : places.values()) {
                // A place without a filter reads as maxDistance. min tracks the nearest place by
                // filtered value; on a tie the place met first in HashMap order wins.
                place.filtered = place.filter == null ? convert(maxDistance) : place.filter.push(convert(place.distance));
                if (min > place.filtered) {
                    min = place.filtered;
                    key = place.fence.key;
                }
            }

            // The same list is cleared and reused at every step, so a listener that keeps events
            // must copy them.
            events.clear();
            if (currentStay == null) {
                // Enter the nearest place once its filtered value is at or below
                // log10(radiusEnter).
                if (min <= thEnter) {
                    pushEvent(events, tmCurrent, key, true);
                    currentStay = key;
                }
            }
            else {
                if (!currentStay.equals(key) && min > thEnter) {
                    // min > radiusEnter が続き、radiusExitのthを下回ることがないとき
                    // genfenceイベントを出さないようにcurrentStayは変化させない
                    key = currentStay;
                    min = places.get(key).filtered;
                }
                // When the nearest place is the stay itself, leave once it rises above
                // log10(radiusExit). Otherwise a nearer place within the enter threshold takes
                // over.
                if (currentStay.equals(key)) {
                    if (min > thExit) {
                        pushEvent(events, tmCurrent, currentStay, false);
                        currentStay = null;
                    }
                }
                else {
                    // A switch happens when the current stay plus stickyBonus reads farther than
                    // the nearest place. A positive bonus makes switching easier, while a negative
                    // one requires the other place to be nearer by that margin in log10 units. A
                    // switch emits an exit and an enter at the same tmCurrent.
                    if (places.get(currentStay).filtered + stickyBonus > min) {
                        pushEvent(events, tmCurrent, currentStay, false);
                        pushEvent(events, tmCurrent, key, true);
                        currentStay = key;
                    }
                }
            }

            if (events.size() != 0) {
                for (Event event : events) {
                    // Keys not in dirtyPlaces get null. Clearing after any batch means only the
                    // first batch after add, restart or pause is tagged, even for places not in
                    // it.
                    event.initialFiringCause = dirtyPlaces.get(event.key);
                }
                dirtyPlaces.clear();

                // Only an enter into lastStay is retagged. lastStay is dropped after the first
                // batch whether or not it matched.
                if (lastStay != null) {
                    for (Event event : events) {
                        if (event.key.equals(lastStay) && event.enter) {
                            event.initialFiringCause = CAUSE_LAST_STAY;
                            log("suppressed " + event.key + "(enter)");
                        }
                    }
                    lastStay = null;
                }

                // Tagged events report no delay.
                for (Event event : events) {
                    if (event.initialFiringCause != null) {
                        event.tmEstimatedDelay = 0;
                    }
                }
            }

            if (events.size() != 0 && listener != null) {
                log("poll(call listener): tm=" + tm);
                OnEventListener l = listener.get();
                if (l != null) {
                    // The listener receives tmCurrent, the time of this step, not the poll
                    // argument.
                    l.onEvent(tmCurrent, events);
                }
            }

            tmCurrent += tmPitch;
        }

        log("poll: tm=" + tm);
    }

    /**
     * Delay is the place's last input delay plus tmDelay; with the verifier settings and no input
     * delay that is 1800000 ms.
     */
    private void pushEvent(List<Event> events, long tm, String key, boolean enter) {
        Place place = places.get(key);
        events.add(new Event(tm, place.tmLastEstimatedDelay + tmDelay, key, enter));
    }

    /**
     * Must run after deserialization because listener, logger and both checkers are transient and
     * would otherwise be null. The checkers are rebuilt from the restored thresholds and attached
     * to both LocationFilters.
     */
    protected void postRestore(OnEventListener listener, LogWriter logWriter) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
        this.logWriter = logWriter == null ? null : new WeakReference<>(logWriter);
        setupCheckLocationValidity();
        speedFilter.setCheckLocationValidity(checkSpeed);
        accuracyFilter.setCheckLocationValidity(checkAccuracy);
    }

    /**
     * Applies one input at time tm and returns the time at which poll will stop stepping. It
     * returns tm unchanged when paused or when the input is ignored. events may be null or empty.
     */
    public long push(long tm, Location location, Collection<? extends Event> events) {
        if (logWriter != null) {
            StringBuilder sb = new StringBuilder();
            if (events != null) {
                for (Event e : events) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append("{");
                    sb.append("key=");
                    sb.append(e.key);
                    sb.append(", enter=");
                    sb.append(e.enter);
                    sb.append(", delay=");
                    sb.append(e.tmEstimatedDelay);
                    Place place = places.get(e.key);
                    if (place != null) {
                        sb.append(", latitude=");
                        sb.append(place.fence.latitude);
                        sb.append(", longitude=");
                        sb.append(place.fence.longitude);
                        sb.append(", radius=");
                        sb.append(place.fence.radius);
                    }
                    sb.append("}");
                }
            }
            log("push: tm=" + tm + ", events=[" + sb.toString() + "]" + (location == null ? "" : (", location={latitude=" + location.latitude + ", longitude=" + location.longitude + ", accuracy=" + location.accuracy) + "}") + ", ret=" + (-1));
        }

        if (!started) {
            return tm;
        }

        boolean hasGeofence = events != null && events.size() != 0;
        boolean hasLocation = location != null;
        if (hasLocation) {
            // The order matters: because of short-circuiting, a location rejected by the speed
            // filter is not added to the accuracy filter's history.
            if (!speedFilter.pass(tm, location) || !accuracyFilter.pass(tm, location)) {
                hasLocation = false;
            }
        }

        IncomingEventPattern ep;
        // All three fields must match exactly. A repeat sent together with new geofence events, or
        // right after them, gets its own pattern; any other repeat without events is dropped.
        boolean sameLocation = prevLocation != null && hasLocation
                && prevLocation.latitude == location.latitude
                && prevLocation.longitude == location.longitude
                && prevLocation.accuracy == location.accuracy;
        if (sameLocation && hasGeofence && !prevHasGeofence) {
            ep = IncomingEventPattern.GenfenceWithSameLocationAfterL;
        }
        else if (sameLocation && !hasGeofence && prevHasGeofence) {
            ep = IncomingEventPattern.SameLocationAfterGwL;
        }
        else if (sameLocation && !hasGeofence) {
            return tm;
        }
        else if (hasLocation && hasGeofence) {
            ep = IncomingEventPattern.GenfenceWithLocation;
        }
        else if (hasLocation) {
            ep = IncomingEventPattern.Location;
        }
        else if (hasGeofence) {
            ep = IncomingEventPattern.Geofence;
        }
        else {
            return tm;
        }

        prevHasGeofence = hasGeofence;
        // A copy is stored, so later changes to the caller's object do not affect the repeat
        // check.
        prevLocation = location == null ? null : new Location(location.latitude, location.longitude, location.accuracy);

        // Brings the filters up to tm using the old distances before this input changes them.
        poll(tm);

        // The per-pattern enable switches can disable either part of the input.
        hasGeofence = ep.hasGeofence && enableInputGeofence[IncomingEventPattern.withGeofence.indexOf(ep)] && hasGeofence;
        hasLocation = ep.hasLocation && enableInputLocation[IncomingEventPattern.withLocation.indexOf(ep)] && hasLocation;
        if (ep.hasLocation && location != null) {
            if (hasAccuracy(location, thAccuracyForLocation[IncomingEventPattern.withLocation.indexOf(ep)])) {
                hasLocation = false;
            }
            if (ep.hasGeofence && hasAccuracy(location, thAccuracyForGeofence[IncomingEventPattern.withGeofenceAndLocation.indexOf(ep)])) {
                hasGeofence = false;
            }
        }

        // A usable location recomputes every place's distance and clears every per-place delay.
        if (hasLocation) {
            for (Place place : places.values()) {
                place.distance = distance(place, location, ep);
                place.tmLastEstimatedDelay = 0;
            }

            // With geofence events and an accurate enough location, each event's place is blended
            // toward a target x. For an enter, x is distance plus bonus clamped to [minDistance,
            // radiusEnter]; for an exit, it is clamped to [radiusExit, maxDistance].
            if (hasGeofence && hasAccuracy(location, thAccuracyForDistanceCorrection)) {
                for (Event event : events) {
                    // An event timed differently from tm throws IllegalArgumentException; events
                    // for unknown keys are skipped.
                    if (event.tm != tm) {
                        throw new IllegalArgumentException();
                    }
                    Place place = places.get(event.key);
                    if (place == null) {
                        continue;
                    }

                    float x = event.enter
                            ? Math.max(minDistance, Math.min(radiusEnter, place.distance + distanceCorrectionBonusToEnter))
                            : Math.min(maxDistance, Math.max(radiusExit, place.distance + distanceCorrectionBonusToExit));

                    // r is the log-scale position of the accuracy between the invalid value (r =
                    // 0) and the valid value (r = 1). For valid 10, invalid 1000 and accuracy 100,
                    // r = (ln100 - ln1000)/(ln10 - ln1000) = 0.5, so the distance moves halfway to
                    // x.
                    float r = (float) ((Math.log(Math.max(distanceCorrectionValidAccuracy,
                            Math.min(distanceCorrectionInvalidAccuracy, location.accuracy)))
                            - Math.log(distanceCorrectionInvalidAccuracy))
                            / (Math.log(distanceCorrectionValidAccuracy)
                            - Math.log(distanceCorrectionInvalidAccuracy)));
                    place.distance = (1 - r) * place.distance + r * x;
                    place.tmLastEstimatedDelay = event.tmEstimatedDelay;
                }
            }

            // Filters are created only after the distances are set, so new filters are seeded with
            // the fresh value.
            for (Place place : places.values()) {
                activateFilter(place);
            }
        }
        else if (hasGeofence) {
            // Without a usable location only the places named by events move: an enter sets
            // distanceWithNoLocation and an exit sets maxDistance.
            for (Event event : events) {
                if (event.tm != tm) {
                    throw new IllegalArgumentException();
                }
                Place place = places.get(event.key);
                if (place == null) {
                    continue;
                }
                place.distance = event.enter ? distanceWithNoLocation : maxDistance;
                place.tmLastEstimatedDelay = event.tmEstimatedDelay;
                activateFilter(place);
            }
        }

        tmLastInput = tm;

        // When input was used and filtering is not Through, ret = tm + tmFillFilter + tmPitch, the
        // time at which poll stops stepping; with the verifier settings that is tm + 3720000 ms.
        long ret = tm + ((!hasLocation && !hasGeofence) || filterType == FilterType.Through ? 0 : (tmFillFilter + tmPitch));
        // Polls one pitch ahead so a step that contains the new distances runs at once.
        tm += tmPitch;
        poll(tm);

        if (logWriter != null) {
            StringBuilder sb = new StringBuilder();
            if (events != null) {
                for (Event e : events) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append("{");
                    sb.append("key=");
                    sb.append(e.key);
                    sb.append(", enter=");
                    sb.append(e.enter);
                    sb.append(", delay=");
                    sb.append(e.tmEstimatedDelay);
                    sb.append("}");
                }
            }
            log("push: tm=" + (tm - tmPitch) + ", events=[" + sb.toString() + "]" + (location == null ? "" : (", location={latitude=" + location.latitude + ", longitude=" + location.longitude + ", accuracy=" + location.accuracy) + "}") + ", ret=" + (ret - (tm - tmPitch)));
        }

        return ret;
    }

    /**
     * No exit event is emitted when the removed fence was the current stay; the stay is simply
     * cleared.
     */
    public void removeFence(String key) {
        places.remove(key);
        if (key.equals(currentStay)) {
            currentStay = null;
        }
        this.prevHasGeofence = false;
        this.prevLocation = null;

        log("removeFence: " + key);
    }

    public void resume() {
        // Only re-enables push and poll. Filters, stay and clock are rebuilt from the next input,
        // and since tmLastInput is still Long.MIN_VALUE the first poll jumps straight to its time.
        started = true;
    }

    /**
     * Java-serializes the whole filter, without its transient listener, logger and checkers, and
     * encodes the bytes with Android's Base64.DEFAULT.
     */
    public static String save(GeofenceFilter filter) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ObjectOutputStream oo = new ObjectOutputStream(bo)) {
            oo.writeObject(filter);
        }
        return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Inverse of save. postRestore attaches the given listener and logger and rebuilds the
     * checkers before the filter is returned.
     */
    public static GeofenceFilter restore(String save, OnEventListener listener, LogWriter logWriter) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bi = new ByteArrayInputStream(Base64.decode(save, Base64.DEFAULT));
        GeofenceFilter filter;
        try (ObjectInputStream oi = new ObjectInputStream(bi)) {
            filter = (GeofenceFilter) oi.readObject();
        }
        filter.postRestore(listener, logWriter);
        return filter;
    }
}
