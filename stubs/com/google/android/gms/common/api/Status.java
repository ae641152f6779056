package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Stands in for Google Play services' {@code Status}: the status code of a finished call.
 */
public final class Status implements Result {

    /** A successful call. */
    public static final Status RESULT_SUCCESS = new Status(CommonStatusCodes.SUCCESS);

    private final int mStatusCode;

    private final PendingIntent mResolution;

    /**
     * Creates a status.
     *
     * @param statusCode a {@link CommonStatusCodes} value
     */
    public Status(int statusCode) {
        this(statusCode, null);
    }

    /**
     * Creates a status that the user can resolve by the given screen.
     *
     * @param statusCode a {@link CommonStatusCodes} value
     * @param resolution the screen that resolves it, or null
     */
    public Status(int statusCode, PendingIntent resolution) {
        mStatusCode = statusCode;
        mResolution = resolution;
    }

    /**
     * Starts the screen that resolves this status; its result comes back to the activity.
     *
     * @param activity the activity receiving the result
     * @param requestCode the request code of the result
     * @throws IntentSender.SendIntentException if the screen cannot be started
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution != null) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null,
                    0, 0, 0);
        }
    }

    /**
     * Returns the status code.
     *
     * @return the code
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns whether the call succeeded.
     *
     * @return true for {@link CommonStatusCodes#SUCCESS}
     */
    public boolean isSuccess() {
        return mStatusCode <= CommonStatusCodes.SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + CommonStatusCodes.getStatusCodeString(mStatusCode) + "}";
    }
}
