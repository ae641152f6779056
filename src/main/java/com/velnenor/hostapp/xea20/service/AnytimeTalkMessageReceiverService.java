package com.velnenor.hostapp.xea20.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.velnenor.hdl.features.anytimetalk.voice.services.AnytimeTalkMessageReceiverServiceBase;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;

/**
 * Subclass of {@link AnytimeTalkMessageReceiverServiceBase} to support organising notifications
 * to be shown by the app.
 * <p>
 *
 * Put a reference to the defined service in the AndroidManifest
 * in the following way: <br>
 *
 *
 * <pre>
 *   {@code <service
 *          android:name="com.velnenor.hostapp.xea20.service.AnytimeTalkMessageReceiverService"
 *            android:enabled="true"
 *            android:exported="true" /> }
 * </pre>
 *
 * @see AnytimeTalkMessageReceiverServiceBase
 */
public class AnytimeTalkMessageReceiverService extends AnytimeTalkMessageReceiverServiceBase {

    private PendingIntent createPendingIntentForNotification() {
        final Intent intent = new Intent(this, Xea20FirstPageActivity.class);
        // CLEAR_TASK together with NEW_TASK throws away the existing task, so tapping always opens
        // a fresh first page.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every message,
        // and each call replaces its extras.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected Notification getNotification(final String message,
                                           final String senderEndpointName,
                                           final String groupUUID,
                                           final boolean isGroupSummary,
                                           final long timeStampInMillis) {
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // The ticker joins the sender and the message, for example "Alice, hi". A null argument
        // shows up as "null".
        final String title = senderEndpointName +", "+ message;

        builder.setContentTitle(senderEndpointName)
            .setContentText(message)
            .setGroup(groupUUID)
            .setGroupSummary(isGroupSummary)
            .setSmallIcon(R.drawable.app_icon_duo)
            .setTicker(title)
            .setAutoCancel(true)
            .setContentIntent(createPendingIntentForNotification())
            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_VIBRATE) /* show LED, sound and vibration */
            .setShowWhen(true)
            .setWhen(timeStampInMillis)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setCategory(Notification.CATEGORY_CALL);

        // setGroup and setGroupSummary let the system bundle the messages of one groupUUID under
        // the summary notification.
        return builder.build();
    }

    /**
     * The {@link BroadcastReceiver} instantiates the defined
     * {@link AnytimeTalkMessageReceiverService}. <br>
     *
     * Provide the reference of the {@link AnytimeTalkMessageReceiverService} using the component
     * name in the implementation of the method {@link #getServiceComponentName(Context)}. <br>
     *
     * The {@link AnytimeTalkMessageReceiver} must be referenced from the AndroidManifest
     * in the following way: <br>
     *
     *
     * <pre>
     *   {@code <receiver
     *          android:name="com.velnenor.hostapp.xea20.service.AnytimeTalkMessageReceiverService$AnytimeTalkMessageReceiver"
     *            android:enabled="true"
     *            android:exported="true" /> }
     * </pre>
     *
     * {@link BroadcastReceiver} should be defined either as a public static class, or in a
     * separate public class.
     */
    public static class AnytimeTalkMessageReceiver extends AnytimeTalkMessageReceiverBase {

        /** {@inheritDoc} */
        @Override
        protected ComponentName getServiceComponentName(final Context context) {
            // The base receiver starts the service through this explicit component, so it must
            // name this subclass.
            return new ComponentName(context, AnytimeTalkMessageReceiverService.class);
        }
    }
}
