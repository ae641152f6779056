/*
 * Replies to a posted notification by putting a text into its free-form reply input and firing
 * that action's PendingIntent. sendMessage records the reply time and recipient title first. It
 * then searches the wearable-extender actions and, on Lollipop or later, the notification's own
 * actions. It sends through the first action whose remote input allows free-form text. Both
 * getters report what the latest sendMessage call recorded, whether or not that call managed to
 * send.
 */
package jp.co.draratro.agent.client.model.message;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.util.AndroidVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for sending a reply message
 */
public class SAgentMessageManager {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentMessageManager.class);
    /**
     * Wall-clock milliseconds of the most recent sendMessage call; stays 0 until the first call.
     */
    private long mLastReplyMessageTime;
    /**
     * Title passed to the most recent sendMessage call, which may be null because title is not
     * checked.
     */
    private String mLastReplyMessageToName;
    private Context mContext;
    /**
     * Completion callback passed to every send; it only logs, so the result code from the
     * receiving side is not inspected.
     */
    private PendingIntent.OnFinished mSendFinishedHandler = new PendingIntent.OnFinished() {

        @Override
        public void onSendFinished(PendingIntent pendingIntent, Intent intent,
                                   int resultCode, String resultData, Bundle resultExtras) {
            mLogger.debug("finished to send pending intent");
        }
    };

    /**
     * The context must not be null; it is used as the sender context each time a reply
     * PendingIntent is fired.
     */
    public SAgentMessageManager(Context context) {
        Preconditions.checkNotNull(context);
        mContext = context;
    }

    public long getLastReplyMessageTime() {
        return mLastReplyMessageTime;
    }

    public String getLastReplyMessageToName() {
        return mLastReplyMessageToName;
    }

    /**
     * Returns true as soon as one reply action has been sent. Returns false when no action accepts
     * free-form input or every matching send was cancelled. The time and title are stored before
     * any search, so they change even when false is returned.
     */
    public boolean sendMessage(Notification notification, String title, String body) {
        Preconditions.checkNotNull(notification);
        Preconditions.checkNotNull(body);
        mLogger.debug("sendMessage title:{} body:{}", title, body);
        mLastReplyMessageTime = System.currentTimeMillis();
        mLastReplyMessageToName = title;
        // Use Android Wear API
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender(notification);
        // The wearable actions are tried first, so a notification that offers a reply in both
        // places is answered through its wearable action.
        for (NotificationCompat.Action action : extender.getActions()) {
            mLogger.debug("Wearable Action: " + action.title);
            android.support.v4.app.RemoteInput[] remoteInputs = action.getRemoteInputs();
            if (remoteInputs != null) {
                for (android.support.v4.app.RemoteInput remoteInput : remoteInputs) {
                    if (remoteInput.getAllowFreeFormInput()) {
                        Bundle extras = new Bundle();
                        // The body goes under this input's result key, and addResultsToIntent
                        // packs it into the fill-in intent that the action's PendingIntent
                        // receives.
                        extras.putCharSequence(remoteInput.getResultKey(), body);
                        Intent intent = new Intent();
                        android.support.v4.app.RemoteInput.addResultsToIntent(remoteInputs, intent, extras);
                        try {
                            mLogger.debug("send (Wearable Action)");
                            // The fill-in intent and request code 1 go to the target; returning
                            // here means no later input or action is tried.
                            action.actionIntent.send(mContext, 1, intent, mSendFinishedHandler, null);
                            return true;
                        } catch (PendingIntent.CanceledException e) {
                            // A cancelled PendingIntent is only logged and the loop goes on, so a
                            // later free-form input can still be used.
                            mLogger.debug("CanceledException (Wearable Action)");
                        }
                    }
                }
            }
        }

        // Use Android API (Lollipop)
        if (AndroidVersion.isAtLeastLollipop()) {
            // Same search over the platform Notification.actions;
            // Notification.Action.getRemoteInputs is reached only behind the Lollipop check above.
            Notification.Action[] actions = notification.actions;
            if (!(actions == null)) {
                for (Notification.Action action : actions) {
                    mLogger.debug("Notification Action: " + action.title);
                    RemoteInput[] remoteInputs = action.getRemoteInputs();
                    if (remoteInputs != null) {
                        for (RemoteInput remoteInput : remoteInputs) {
                            if (remoteInput.getAllowFreeFormInput()) {
                                Bundle extras = new Bundle();
                                extras.putCharSequence(remoteInput.getResultKey(), body);
                                Intent intent = new Intent();
                                RemoteInput.addResultsToIntent(remoteInputs, intent, extras);
                                try {
                                    mLogger.debug("send (Notification Action)");
                                    action.actionIntent.send(mContext, 1, intent, mSendFinishedHandler, null);
                                    return true;
                                } catch (PendingIntent.CanceledException e) {
                                    mLogger.debug("CanceledException (Notification Action)");
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached when neither search sent anything, including when the notification has no
        // actions at all.
        return false;
    }
}
