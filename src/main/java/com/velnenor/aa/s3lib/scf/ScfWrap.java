package com.velnenor.aa.s3lib.scf;

import android.content.Context;

import com.velnenor.aa.s3lib.S3NativeBufferService;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.util.S3Log;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Shields the library from a compile-time dependency on SCF. The implementation
 * is loaded by reflection when present; otherwise this class acts as a stub.
 */
public class ScfWrap {
    /**
     * Cached once set; later calls ignore their context.
     */
    private static ScfWrap instance;

    /**
     * Stub behaviour; the loaded subclass overrides these methods.
     */
    public int estimateTransportationContext(S3Task.Adapter adapter,
                                             final S3NativeBufferService.NativeTaskHandler taskHandler,
                                             List<ScfPlaceContext> placeContext)
            throws JSONException
    {
        // stub
        return 0;
    }

    /**
     * The stub returns null, so callers must handle null.
     */
    public List<ScfPlaceInfo> updatePlaceContextModel(S3Task.Adapter adapter,
                                                      final S3NativeBufferService.NativeTaskHandler taskHandler,
                                                      List<ScfLocation> locationList)
            throws JSONException
    {
        // stub
        return null;
    }

    public List<ScfPlaceInfo> updatePlaceContextModelDirect(S3Task.Adapter adapter,
                                                            final S3NativeBufferService.NativeTaskHandler taskHandler,
                                                            File modelPath,
                                                            File statePath,
                                                            List<ScfLocation> locationList)
            throws JSONException
    {
        // stub
        return null;
    }

    public void clearAllModels(Context context) {
        // stub
    }

    public void updateTransportationContext(S3Task.Adapter adapter,
                                            final S3NativeBufferService.NativeTaskHandler taskHandler,
                                            List<ScfPlaceContext> placeContext)
            throws JSONException
    {
        // stub
    }

    /**
     * Check if {@link ScfWrap} is implemented. The stub returned by {@link #i(Context)}
     * when the implementation cannot be loaded is not.
     * @return true iff. {@link ScfWrap} is implemented.
     */
    public boolean implemented() {
        return false;
    }

    /**
     * Get the local time zone offset, including daylight saving, at the given
     * time as supplied by {@link System#currentTimeMillis}.
     * @param time to calculate offset for
     * @return the offset in milliseconds
     */
    public static int getScfTimeOffset(long time) {
        TimeZone tz = TimeZone.getDefault();
        // At 01:00 UTC+1 in summer time with one hour saving this gives 3,600,000 + 3,600,000 =
        // 7,200,000.
        return tz.getRawOffset() +
                (tz.inDaylightTime(new Date(time)) ? tz.getDSTSavings() : 0);
    }

    /**
     * Not synchronized; concurrent first calls may each create an instance.
     */
    public static ScfWrap i(Context context) {
        if(instance != null) {
            return instance;
        }

        String debugMessage = "Failed to create an instance of SCF, using stub implementation";

        try {
            final ClassLoader cl = context.getClassLoader();

            if (cl == null) {
                throw new IllegalStateException();
            }

            // Needs a public no-argument constructor in the loaded class.
            instance = (ScfWrap)cl
                    .loadClass("com.velnenor.aa.scf.s3lib.ScfWrapImp")
                    .newInstance();
            return instance;

        } catch(java.lang.ClassNotFoundException e) {
            debugMessage = "SCF is not found, using stub implementation";
        } catch(Exception e) {
            // fall back to the stub
        }

        S3Log.i("ScfWrap", debugMessage);
        // The stub is cached too, so no later call retries loading.
        instance = new ScfWrap();
        return instance;
    }
}
