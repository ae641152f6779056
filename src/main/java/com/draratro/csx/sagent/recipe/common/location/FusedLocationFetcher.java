package com.draratro.csx.sagent.recipe.common.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a convenient way to retrieve the current location.
 * This class requests a Location from the FusedLocationProviderAPI, synchronously.
 *
 */
public class FusedLocationFetcher {
    private final Logger mLogger = LoggerFactory.getLogger(FusedLocationFetcher.class);

    /**
     * Maximum wait time to retrieve location.
     */
    private final long timeoutMs;

    /**
     * Initiate FusedLocationFetcher with a default Timeout.
     */
    public FusedLocationFetcher() {
        // Default wait of 5000 ms, i.e. five seconds.
        this(5000);
    }

    /**
     * Initiate FusedLocationFetcher.
     *
     * @param timeoutMs {@link #timeoutMs}
     */
    public FusedLocationFetcher(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /*
     * Wait until the location task completes or timeout.
     *
     * @param fusedLocationTask Task to execute to get location.
     * @return The location if location is retrieved successfully, or null if timeout was reached.
     * @throws InterruptedException Await is interrupted.
     */
    private Location awaitLocation(Task<Location> fusedLocationTask)
            throws InterruptedException {

        // Counted down once by the completion listener, so the wait below ends as soon as the task
        // finishes, whether it succeeded, failed or was cancelled.
        final CountDownLatch latch = new CountDownLatch(1);

        // Specify executor to avoid using main thread for a callback.
        ExecutorService completeExecutor = Executors.newSingleThreadExecutor();
        // A new single-thread executor is made on every call and shut down in the finally block,
        // so no thread is left running after this method returns.
        fusedLocationTask.addOnCompleteListener(completeExecutor, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                mLogger.trace("onComplete() : task={}", task);

                // Whether the locationTask is successful or not, exit.
                latch.countDown();
            }
        });

        Location result = null;
        try {
            // Waits at most timeoutMs; a false return means the task has not finished and null is
            // returned while the task keeps running in the background.
            if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                // Only reached once the task is complete, so getResult() returns at once; a failed
                // task throws RuntimeExecutionException, which is caught below and leaves result
                // null.
                result = fusedLocationTask.getResult();
            } else {
                mLogger.warn("executeLocationTask() : await timeout.");
            }
        } catch (InterruptedException ex) {
            mLogger.debug("executeLocationTask() : interrupted.", ex);
            // Rethrown after logging so the caller sees the interruption; the finally block still
            // shuts the executor down first.
            throw ex;
        } catch (RuntimeExecutionException ex) {
            // getResult() throws RuntimeExecutionException when the task has failed.
            mLogger.error("executeLocationTask() : RuntimeExecutionException", ex);
        } finally {
            // shutdown() does not cancel a listener that is still queued; it only stops the
            // executor taking new work and lets its thread exit once idle.
            completeExecutor.shutdown();

            mLogger.trace("executeLocationTask() : result={}", result);
        }

        return result;
    }

    /**
     * Returns the Google Play services availability status.
     */
    protected int getPlayServicesStatus(Context appContext) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
    }

    /**
     * Returns whether the given permission is granted.
     */
    protected int checkPermission(Context appContext, String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission);
    }

    /**
     * Notes : This method requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.
     *
     * @param appContext context to be set in FusedLocationProviderClient
     * @return The fused location, or null if failed to retrieve.
     * @throws InterruptedException Await is interrupted.
     */
    public Location getFusedLocation(Context appContext)
            throws InterruptedException {
        mLogger.trace("getFusedLocation() : appContext={}", appContext);

        // Fails fast with NullPointerException before any Play services or permission lookups.
        Preconditions.checkNotNull(appContext);

        // Check services and permission is available before GetLocation
        if (!isLocationServiceAvailable(appContext)) {
            mLogger.info("getFusedLocation() : location service is not available");
            return null;
        }

        // Asks only for the last known location, so the result may be null even when the task
        // succeeds.
        Task<Location> lastLoc = getLastLocationTask(appContext);

        return awaitLocation(lastLoc);
    }

    /**
     * Check if it is possible to use Google PlayService and Location Permission.
     *
     * @param appContext Application Context.
     * @return Success or not.
     */
    protected boolean isLocationServiceAvailable(Context appContext) {
        boolean available = false;

        int status = getPlayServicesStatus(appContext);
        if (status == ConnectionResult.SUCCESS) {
            // Either permission is enough; fine is checked first and coarse only when fine is not
            // granted.
            available = checkPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || checkPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (!available) {
                mLogger.info(
                        "isLocationServiceAvailable() : Not available. Enable ACCESS_FINE_LOCATION or "
                                + "ACCESS_COARSE_LOCATION");
            }
        } else {
            mLogger.warn("isLocationServiceAvailable() : google play service is not available.");
        }

        return available;
    }

    /**
     * Returns the task that retrieves the last known location.
     *
     * @param appContext app context
     * @return fused location task
     */
    @SuppressLint("MissingPermission")
    protected Task<Location> getLastLocationTask(Context appContext) {
        return LocationServices.getFusedLocationProviderClient(appContext).getLastLocation();
    }
}
