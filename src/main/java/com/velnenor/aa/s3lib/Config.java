/*
 * Holds the library's overridable settings: a subclass can override each protected method, and
 * each has a default here. install stores one shared instance, trying a user subclass first and
 * falling back to this class, and i() returns it or throws until then. The static tables map
 * controller names to task factory names and name the handlers used to clear saved state. The
 * cyclic log name methods turn a timestamp into a file name and back, and they share one date
 * formatter under a lock.
 */
package com.velnenor.aa.s3lib;

import android.content.Context;

import com.velnenor.aa.s3lib.i.IDebugUtils;
import com.velnenor.aa.s3lib.i.IGeofence;
import com.velnenor.aa.s3lib.i.ILocation;
import com.velnenor.aa.s3lib.i.IPlaceDetector;
import com.velnenor.aa.s3lib.i.ISession;
import com.velnenor.aa.s3lib.i.IWifiScan;
import com.velnenor.aa.s3lib.i.SessionProvider;
import com.velnenor.aa.s3lib.task.DebugUtilsTask;
import com.velnenor.aa.s3lib.task.FilteredGeofenceProviderController;
import com.velnenor.aa.s3lib.task.FilteredGeofenceProviderTask;
import com.velnenor.aa.s3lib.task.GeofenceTask;
import com.velnenor.aa.s3lib.task.GoogleGeofenceProviderController;
import com.velnenor.aa.s3lib.task.GoogleGeofenceProviderTask;
import com.velnenor.aa.s3lib.task.ILocationAvailability;
import com.velnenor.aa.s3lib.task.LocationAvailabilityTask;
import com.velnenor.aa.s3lib.task.LocationTask;
import com.velnenor.aa.s3lib.task.PlaceDetectorTask;
import com.velnenor.aa.s3lib.task.SessionTask;
import com.velnenor.aa.s3lib.task.VerifierGeofenceProviderController;
import com.velnenor.aa.s3lib.task.VerifierGeofenceProviderTask;
import com.velnenor.aa.s3lib.task.WifiScanTask;
import com.velnenor.aa.s3lib.util.S3Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration object for extendable options.
 * Specified methods may be overridden by user.
 */

public class Config {
    /**
     * Links a key to a task class and its factory class name. The factory name is also put into
     * dependentTasks, so the set holds className whenever it is non-null. For both handlers below
     * the set ends up holding only that factory name.
     */
    public static final class ClearInternalStateHandler {
        final Class<?> cls;
        final String className;
        final Set<String> dependentTasks = new HashSet<String>();
        final String key;

        ClearInternalStateHandler(String key, Class<?> cls, String className, String... dependentTasks) {
            this.key = key;
            this.cls = cls;
            this.className = className;
            if (dependentTasks == null) {
                this.dependentTasks.clear();
            } else {
                this.dependentTasks.addAll(Arrays.asList(dependentTasks));
            }
            if (className != null) {
                this.dependentTasks.add(className);
            }
        }
    }

    /**
     * Maps a fully qualified controller interface name to the factory class name that provides it.
     * SessionTask.Factory serves two keys, ISession.Controller and SessionProvider. Names are
     * compared as exact strings.
     */
    private static final Map<String, String> serviceCatalog = new HashMap<String, String>() {{
        put(ISession.Controller.class.getName(), SessionTask.Factory.class.getName());
        put(ILocation.Controller.class.getName(), LocationTask.Factory.class.getName());
        put(ILocationAvailability.Controller.class.getName(), LocationAvailabilityTask.Factory.class.getName());
        put(IGeofence.Controller.class.getName(), GeofenceTask.Factory.class.getName());
        put(IPlaceDetector.Controller.class.getName(), PlaceDetectorTask.Factory.class.getName());
        put(IWifiScan.Controller.class.getName(), WifiScanTask.Factory.class.getName());
        put(SessionProvider.class.getName(), SessionTask.Factory.class.getName());
        put(GoogleGeofenceProviderController.class.getName(), GoogleGeofenceProviderTask.Factory.class.getName());
        put(FilteredGeofenceProviderController.class.getName(), FilteredGeofenceProviderTask.Factory.class.getName());
        put(VerifierGeofenceProviderController.class.getName(), VerifierGeofenceProviderTask.Factory.class.getName());
        put(IDebugUtils.Controller.class.getName(), DebugUtilsTask.Factory.class.getName());
    }};

    /**
     * A fixed-size list of two handlers, keyed "placeDetectorModel" and "geofenceModel".
     */
    static private final List<ClearInternalStateHandler> clearInternalStateHandlers =
        Arrays.asList(
            new ClearInternalStateHandler(
                "placeDetectorModel",
                PlaceDetectorTask.class,
                PlaceDetectorTask.Factory.class.getName()
                ),
            new ClearInternalStateHandler(
                "geofenceModel",
                FilteredGeofenceProviderTask.class,
                FilteredGeofenceProviderTask.Factory.class.getName()
                )
            );

    /**
     * Shared by getCyclicLogFileName and getTimeOfCyclicLogFile, which both lock on it because
     * SimpleDateFormat keeps mutable state. It formats in the default time zone, so a name parses
     * back to the same instant only under the same zone.
     */
    private static final DateFormat dfCyclicLog = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
    private static Config instance;
    private static final Pattern pCyclicLog = Pattern.compile("log_(\\d+_\\d+).txt");

    /**
     * instance stays null until install stores a non-null value, so calling this any earlier logs
     * and throws IllegalStateException.
     */
    static Config i() {
        if (instance == null) {
            S3Log.i("Config", "Config.instance is not initialized");
            throw new IllegalStateException();
        }
        return instance;
    }

    protected boolean allowDebug() {
        return false;
    }

    /**
     * 4*7*24*60*60 is 2,419,200 as an int, and multiplying by 1000L turns the product into a long:
     * 2,419,200,000 ms, or 28 days. That value is larger than Integer.MAX_VALUE, so it needs the
     * long.
     */
    protected long cycligLogExpirationPeriod() {
        return 4 * 7 * 24 * 60 * 60 * 1000L;
    }

    /**
     * 7 days in milliseconds: 604,800,000.
     */
    protected long cyclicLogInterval() {
        return 7 * 24 * 60 * 60 * 1000L;
    }

    protected boolean enableCrashLog() {
        return false;
    }

    /**
     * A linear search by exact key. It returns null when nothing matches, including when key is
     * null.
     */
    final ClearInternalStateHandler getClearInternalStateHandler(String key) {
        for (ClearInternalStateHandler handler: clearInternalStateHandlers) {
            if (handler.key.equals(key)) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Returns null for a controller name that is not in the catalog. An override can add entries
     * or replace them.
     */
    protected String getControllerProviderTask(String controller) {
        return serviceCatalog.get(controller);
    }

    /**
     * Get cyclic log file name.
     */
    protected String getCyclicLogFileName(long ts) {
        // The formatter is locked for the whole format call. For example, ts 0 with a UTC default
        // zone gives "log_19700101_000000.txt".
        synchronized (dfCyclicLog) {
            return "log_" + dfCyclicLog.format(new Date(ts)) + ".txt";
        }
    }

    /**
     * Get output log directory.
     */
    protected File getLogDir() {
        // Because the context is held only weakly, this returns null once the context has been
        // collected. The "S3Log" directory is only named here and is not created.
        Context ctx = contextRef == null ? null : contextRef.get();
        return ctx == null ? null : new File(ctx.getFilesDir(), "S3Log");
    }

    /**
     * With a null logDir, java.io.File treats the name as a relative path "log.txt".
     */
    protected File getLogFile(File logDir) {
        return new File(logDir, "log.txt");
    }

    protected File getLogStateFile(File logDir) {
        return new File(logDir, "log_state.txt");
    }

    /**
     * Get the timestamp of specified cyclic log file.
     * @return timestamp, -1 if failed to get timestamp
     */
    protected long getTimeOfCyclicLogFile(String fileName) {
        // The whole file name must match the pattern. For example, "log.txt" fails the match and
        // returns -1.
        Matcher m = pCyclicLog.matcher(fileName);
        if (!m.matches()) {
            return -1;
        } else {
            synchronized (dfCyclicLog) {
                try {
                    // Group 1 holds the "digits_digits" part, which is parsed back in the
                    // formatter's zone into epoch milliseconds. A parse failure also gives -1.
                    return dfCyclicLog.parse(m.group(1)).getTime();
                } catch (ParseException pe) {
                    return -1;
                }
            }
        }
    }

    protected boolean haltOnExceptionRaised() {
        return false;
    }

    /**
     * Tag for logcat.
     */
    protected String logTag() {
        return null;
    }

    protected long maxLogSize() {
        // 16 * 1024 * 1024 = 16,777,216 bytes.
        return 16 * 1024 * 1024L;
    }

    protected boolean outputFullLogToLogcat() {
        return false;
    }

    protected LogLevel overwriteClientTaskCallLog() {
        return LogLevel.Info;
    }

    protected LogLevel overwriteLogLevel() {
        return null;
    }

    protected boolean runNativeLibrariesOnBufferProcess() {
        return false;
    }

    protected boolean saveInternalStateOnExceptionRaised() {
        return false;
    }

    protected int traceLogPostWindowSize() {
        return 40;
    }

    protected int traceLogPreWindowSize() {
        return 100;
    }

    /**
     * True only once install has stored a non-null instance.
     */
    static boolean installed() {
        return instance != null;
    }

    static void install(Context ctx) {
        // Only the first successful call takes effect, and later calls ignore their context. A
        // user class must have exactly the name com.velnenor.aa.s3lib.user.Config.
        if (instance == null) {
            instance = ConfigUtils.install(ctx, Config.class, "com.velnenor.aa.s3lib.user.Config");
        }
    }

    /**
     * A weak reference, so the Config does not keep the Context alive.
     */
    private WeakReference<Context> contextRef;

    /**
     * ConfigUtils reaches this base constructor through setAccessible. A user subclass, however,
     * needs a public (Context) constructor, because it is looked up with getConstructor.
     */
    protected Config(Context ctx) {
        this.contextRef = new WeakReference<Context>(ctx);
    }
}
