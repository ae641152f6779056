/*
 * Shows the Google Play services error-resolution dialog for the current availability status, then
 * reports a boolean outcome as a local broadcast and finishes. The broadcast action comes from the
 * starting intent. The result is true only when the dialog's activity returns RESULT_OK.
 * Cancelling, an already available service, or a dialog that cannot be shown all report false.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velnenor.anytimetalk.voice.util.Log;

public class GoogleApiErrorDialogActivity extends Activity
        implements DialogInterface.OnCancelListener {

    private static final String LOG_TAG = GoogleApiErrorDialogActivity.class.getSimpleName();

    /**
     * Key of the boolean result extra that receivers of the broadcast read.
     */
    public static final String EXTRA_RESULT = "result";
    private static final String EXTRA_RESULT_ACTION = "result_action";

    /**
     * Links the dialog's activity result back to onActivityResult.
     */
    private static final int RC_ERROR_DIALOG = 8002;

    private String mResultAction;

    /**
     * With a null action the activity still runs and finishes, but sendResult broadcasts nothing.
     */
    public static Intent createStartIntent(Context context, String action) {
        Intent intent = new Intent(context, GoogleApiErrorDialogActivity.class);
        intent.putExtra(EXTRA_RESULT_ACTION, action);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode="
                + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are ignored and the activity stays open.
        if (requestCode == RC_ERROR_DIALOG) {
            sendResult(resultCode == Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        sendResult(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else, because the early-exit path just below already calls
        // sendResult.
        mResultAction = getIntent().getStringExtra(EXTRA_RESULT_ACTION);

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(
                GoogleApiErrorDialogActivity.this);
        // Nothing to resolve, or no error dialog could be shown
        if (resultCode == ConnectionResult.SUCCESS
                || !googleApiAvailability.showErrorDialogFragment(
                GoogleApiErrorDialogActivity.this, resultCode,
                RC_ERROR_DIALOG, GoogleApiErrorDialogActivity.this)) {
            // SUCCESS also reports false, so a receiver cannot tell "nothing to fix" apart from a
            // failed resolution.
            sendResult(false);
            finish();
        }
    }

    private void sendResult(boolean result) {
        // With no action there is no one to notify, so the result is silently dropped.
        if (mResultAction == null) {
            return;
        }
        Intent intent = new Intent(mResultAction);
        intent.putExtra(EXTRA_RESULT, result);
        // A local broadcast stays inside this app's process.
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(GoogleApiErrorDialogActivity.this);
        localBroadcastManager.sendBroadcast(intent);
    }
}
