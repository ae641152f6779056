/*
 * Shows a cancellable alert dialog while a service rings the phone, and tears the alert down when
 * the user stops it. onAttach casts the host to FindphoneAlertActivity and fetches the keyguard
 * manager. onCreateDialog then registers a receiver for screen-off and close-system-dialogs,
 * disables the keyguard, starts the service with action "findphone.start" and builds the dialog.
 * The stop button, a cancel and a close-system-dialogs broadcast each clear the activity's visible
 * flag and call sendStopIntent, while screen-off only broadcasts a local vibrate request. The
 * keyguard lock and receiver fields are shared teardown state, nulled after release so
 * sendStopIntent and onDestroy can both run without releasing twice.
 */
package jp.co.draratro.agent.client.findphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.service.FindphoneAlertService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindphoneAlertDialog extends DialogFragment {
    private final Logger mLogger = LoggerFactory.getLogger(FindphoneAlertDialog.class);
    /**
     * Set in onAttach and used by every helper, so no helper may run before the fragment is
     * attached.
     */
    private FindphoneAlertActivity alertActivity;
    /**
     * Non-null only while registered on the application context, which lets each teardown path
     * tell whether unregistering is still needed.
     */
    private DismissReceiver screenReceiver;

    /**
     * Non-null means this fragment currently holds the keyguard disabled and must re-enable it.
     */
    KeyguardManager.KeyguardLock keyguardLock;
    KeyguardManager keyguardManager;
    /**
     * Starts ringing with startService and the "findphone.start" action; the service is not bound,
     * so it keeps running after the dialog goes until something stops it.
     */
    private void startAlert() {
        mLogger.debug("startAlert is called.");
        Intent intentStart = new Intent(alertActivity, FindphoneAlertService.class);
        intentStart.setAction("findphone.start");
        alertActivity.startService(intentStart);
    }

    /**
     * Stops the service first, then releases the keyguard and receiver, so the screen can lock
     * again once ringing ends.
     */
    private void sendStopIntent() {
        mLogger.debug("sendStopIntent is called.");
        Intent intentStop = new Intent(alertActivity, FindphoneAlertService.class);
        intentStop.setAction("findphone.stop");
        alertActivity.stopService(intentStop);
        // Each field is nulled right after release so a later call, such as from onDestroy, skips
        // it; unregistering the same receiver twice would throw IllegalArgumentException.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (screenReceiver != null) {
            alertActivity.getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private void sendVibrateIntent() {
        mLogger.debug("sendStartVibrateIntent is called.");
        // Goes through LocalBroadcastManager, so only receivers registered with the local manager
        // in this process see it, not the system-wide receiver above.
        Intent intentVibrateStart = new Intent("findphone.start.vibrate");
        intentVibrateStart.setPackage(alertActivity.getPackageName());
        LocalBroadcastManager.getInstance(alertActivity.getApplicationContext()).sendBroadcast(intentVibrateStart);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLogger.debug("onAttach");
        // Class.cast throws ClassCastException if the dialog is attached to any other activity
        // type.
        alertActivity = FindphoneAlertActivity.class.cast(activity);
        keyguardManager = (KeyguardManager) alertActivity.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mLogger.debug("onCancel is called.");
        super.onCancel(dialog);
        // Reached by back press or touching outside, because setCancelable(true) is set below; it
        // ends the alert the same way as the stop button.
        FindphoneAlertActivity.setAlertVisible(false);
        sendStopIntent();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mLogger.debug("onCreateDialog is called.");
        // The null check keeps a recreated dialog from registering a second receiver while the
        // first is still registered.
        if (screenReceiver == null) {
            screenReceiver = new DismissReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            alertActivity.getApplicationContext().registerReceiver(screenReceiver, intentFilter);
        }
        // The lock is taken and disabled so the alert can be seen over the lock screen while it
        // rings; getSystemService may return null, hence the guard.
        if (keyguardManager != null) {
            keyguardLock = keyguardManager.newKeyguardLock("Keyguard_Lock_Test");
            keyguardLock.disableKeyguard();
        }
        // Ringing starts when the dialog is built, not when it is shown; each rebuild of the
        // dialog sends another start request.
        startAlert();
        PackageManager packageManager = alertActivity.getPackageManager();
        AlertDialog.Builder builder = new AlertDialog.Builder(alertActivity);
        builder.setTitle(packageManager.getApplicationLabel(alertActivity.getApplicationInfo()));
        builder.setMessage(AppResource.StringRes.sagent_findphone_finding);
        builder.setPositiveButton(AppResource.StringRes.sagent_btn_stopringing, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FindphoneAlertActivity.setAlertVisible(false);
                sendStopIntent();
            }
        });
        // Makes onCancel reachable, giving the user a second way to stop besides the button.
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy is called.");
        super.onDestroy();
        // Same release steps as in sendStopIntent, covering destruction without a stop; the nulled
        // fields make this a no-op after an earlier stop.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (screenReceiver != null) {
            alertActivity.getApplicationContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void onStop() {
        mLogger.debug("onStop is called.");
        super.onStop();
    }

    /**
     * Registered on the application context in onCreateDialog, so it keeps receiving until
     * explicitly unregistered, even if the activity is paused.
     */
    private class DismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.debug("Received intent :{}", action);
            // Screen-off keeps the alert running and only asks for vibration, while closing system
            // dialogs (for example pressing Home) ends the alert.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                sendVibrateIntent();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                FindphoneAlertActivity.setAlertVisible(false);
                sendStopIntent();
            }
        }
    }

}
