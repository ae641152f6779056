/*
 * While enabled, reacts to intents delivered through DailyJobController. A date-changed action
 * restarts the controller's repeating job with newly drawn random minutes, and every received
 * intent stores the first launch time again if the clock now reads earlier than it. enable and
 * disable each add or remove the single callback at most once. A separate method builds a big-text
 * notification that opens the user survey URL in a viewer.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.dailyjob.ActionIntent;
import com.velnenor.hostapp.xea20.dailyjob.DailyJobController;
import com.velnenor.hostapp.xea20.dailyjob.DailyJobReceiverCallback;
import com.velnenor.hostapp.xea20.util.CardUtil;
import com.velnenor.hostapp.xea20.util.HostAppStateUtil;
import com.velnenor.hostapp.xea20.util.TimeUtil;

/**
 * For Daily Job, {@link DailyJobFeatureBridge} registers to the DailyJobController
 */
public class DailyJobFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<DailyJobFeatureBridge> LOG_TAG = DailyJobFeatureBridge.class;

    private static final int REQUEST_CODE_FOR_SENDER = 100;

    private final DailyJobController mDailyJobController;

    private final Context mContext;

    /**
     * Guards enable and disable, so the callback is registered at most once and is removed only if
     * it was registered.
     */
    private boolean mIsEnabled;

    /**
     * Plugin Daily Job Receiver Callback
     */
    private final DailyJobReceiverCallback mDailyJobReceiverCallback = new DailyJobReceiverCallback() {
        @Override
        public void onReceived(Intent intent) {
            HostAppLog.d(LOG_TAG,"onReceived [%s]", intent.getAction());
            //DateChanged Intent
            if (!ActionIntent.DAILY_JOB.getAction().equals(intent.getAction())
                    && ActionIntent.ANDROID_ACTION_DATE_CHANGED.getAction().equals(intent.getAction())) {
                // Reached only for the date-changed action. stop() runs before
                // startRepeatingByTime, so the old repeating job is cleared before the new one is
                // set with arguments 3, fresh random minutes and 0.
                mDailyJobController.stop();
                mDailyJobController.startRepeatingByTime(
                        3,
                        TimeUtil.generateRandomMinutes(),
                        0);
            }

            // Runs for every received action. A negative difference means the clock reads earlier
            // than the stored value, e.g. a stored 5000 and a current 3000 give -2000, so the time
            // is stored again.
            long firstLaunchTime = HostAppStateUtil.getHostAppFirstLaunchTime(mContext);
            if (System.currentTimeMillis() - firstLaunchTime < 0) { //if current time is less than First launch time, store it again
                HostAppStateUtil.putHostAppFirstLaunchTime(mContext);
            }
        }
    };

    /**
     * Constructs an DailyJobFeature with the specified context and Daily Job controller.
     *
     * @param dailyJobController a Daily Job controller.
     * @param context a context.
     */
    public DailyJobFeatureBridge(DailyJobController dailyJobController, Context context) {
        mDailyJobController = dailyJobController;
        mContext = context;
    }

    @Override
    public void disable() {
        if(mIsEnabled){
            mIsEnabled = false;
            mDailyJobController.unregisterCallback(mDailyJobReceiverCallback);
        }
    }

    @Override
    public void enable() {
        if(!mIsEnabled){
            mIsEnabled = true;
            mDailyJobController.registerCallback(mDailyJobReceiverCallback);
        }
    }

    private void showUserSurveyNotification() {
        // Get the User Survey Card URL
        String attrUrl = CardUtil.getUserSurveyCardUrl(mContext);
        // The survey URL from CardUtil becomes an ACTION_VIEW intent; FLAG_ACTIVITY_NEW_TASK is
        // set because the activity is started from a plain Context, outside any activity task.
        Uri attrUrlUri = Uri.parse(attrUrl);

        // Intent for opening web page
        Intent viewLinkActivityIntent = new Intent(Intent.ACTION_VIEW, attrUrlUri);
        viewLinkActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 100 and flags 0 identify this pending intent; if a matching one already
        // exists, it is returned unchanged.
        PendingIntent linkActivityPendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE_FOR_SENDER, viewLinkActivityIntent, 0);

        // Notification Builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "notification_channel:900");
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();

        // Get Notification Manager
        NotificationManager mNotifyMgr = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Set Notification
        mBuilder.setSmallIcon(R.drawable.host_notification_connected_icon);

        bigText.setBigContentTitle(mContext.getString(R.string.host_strings_user_survey_card_title_txt));
        bigText.bigText(mContext.getString(R.string.host_strings_user_survey_card_desc_txt)).build();

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(linkActivityPendingIntent);
        // The notify call below uses id 2, so a repeated survey notification replaces the earlier
        // one rather than adding another.
        mBuilder.setStyle(bigText);

        // Show the notification
        mNotifyMgr.notify(2, mBuilder.build());
    }

}
