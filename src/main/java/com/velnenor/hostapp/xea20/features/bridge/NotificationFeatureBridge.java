/*
 * Keeps one status notification in step with the accessory's connection, battery and
 * firmware-update (FOTA) state. While enabled, every registered listener ends in
 * updateNotification(false), and requestNotificationUpdate calls it with forceSend true. On each
 * call updateNotification builds a NotificationData from the context and picks a builder by
 * connection state, low battery and FOTA state. It then hands the result to the
 * NotificationController, and cancels a disconnected notification two seconds later on the main
 * thread. Each builder starts from createBaseNotification and then swaps in custom RemoteViews
 * that wrap the builder's own view and add a battery icon; the small view is replaced only below
 * API 24.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.LowBatteryListener;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateTransferring;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.WelcomeActivity;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionStateChangeListener;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;
import com.velnenor.hostapp.xea20.features.fota.ui.FotaUpdateActivity;
import com.velnenor.hostapp.xea20.notification.NotificationController;
import com.velnenor.hostapp.xea20.notification.NotificationData;
import com.velnenor.hostapp.xea20.notification.NotificationProvider;
import com.velnenor.hostapp.xea20.util.NotificationUtil;

/**
 * The NotificationFeatureBridge class for feature controlling.
 */
public class NotificationFeatureBridge implements AccessoryFeatureBridge, NotificationProvider {

    private static final Class<NotificationFeatureBridge>
            LOG_TAG = NotificationFeatureBridge.class;
    /**
     * Delay in milliseconds before mCanceller removes a disconnected notification; 2000 ms is two
     * seconds.
     */
    private static final long CANCEL_TIMER_MSEC = 2000L;


    /**
     * The accessory whose connection-state listener is currently registered; seeded in enable and
     * replaced in onNewAccessory.
     */
    private Accessory<Command> mAccessory;
    private AccessoryController<Command> mAccessoryController;
    private BatteryController mBatteryController;
    /**
     * Posted on mMainHandler after a disconnected notification is shown, and removed whenever a
     * newer notification is set, so only a disconnected notification left unchanged is cancelled.
     */
    private Runnable mCanceller = new Runnable() {

        @Override
        public void run() {
            mNotificationController.cancelNotification();
        }
    };
    /**
     * Starts at the controller's default level until the first battery-level change arrives, and
     * is read by both the battery text and the battery icon.
     */
    private BatteryLevel mBatteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;
    private Context mContext;
    private ConnectionController mConnectionController;
    private NotificationController mNotificationController;
    private final Xea20FotaController mFotaController;
    private boolean mIsEnabled;
    private Handler mMainHandler;

    private final AccessoryListener<Command> mAccessoryListener =
            new AccessoryListener<Command>() {
                @Override
                public void onNewAccessory(Accessory<Command> accessory) {
                    // Moves the connection-state listener from the previous accessory to the new
                    // one, so connection events come from only one accessory at a time.
                    if (mAccessory != null) {
                        mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
                    }

                    mAccessory = accessory;
                    mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
                }
            };

    private final ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionStateChangeListener(){
                @Override
                public void onConnectionStateChange(
                        ConnectionState oldState, ConnectionState newState) {
                    // Old and new states are not used; the notification is rebuilt from a new
                    // NotificationData.
                    updateNotification(false);
                }
            };

    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener =
            new AccessoryConnectionStateListener() {
                @Override
                public void onAccessoryConnected() {
                    updateNotification(false);
                }

                // Failures leave the notification alone; the shown state changes only on connect
                // or disconnect.
                @Override
                public void onAccessoryConnectionFailed(ConnectionFailedType failureType) {
                    // Do nothing
                }

                @Override
                public void onAccessoryDisconnected() {
                    updateNotification(false);
                }
            };

    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {
        @Override
        public void onChange(BatteryLevel batteryLevel) {
            // Stored before the update so the rebuilt notification's text and icon use the new
            // level.
            mBatteryLevel = batteryLevel;
            updateNotification(false);
        }
    };

    private final LowBatteryListener mLowBatteryListener= new LowBatteryListener() {
        @Override
        public void onChange(Boolean isLowBattery) {
            // The flag value is not used; low battery is read again when the notification is
            // rebuilt.
            updateNotification(false);
        }
    };

    private final FotaStateChangeListener mFotaStateChangeListener = new FotaStateChangeListener() {
        @Override
        public void onChange(FotaState state) {
            updateNotification(false);
        }
    };

    /**
     * Constructs a NotificationFeatureBridge instance.
     *
     * @param context app context
     * @param notificationController notification controller
     * @param accessoryController accessory controller
     * @param batteryController battery controller
     * @param connectionController connection controller
     * @param fotaController fota controller
     */
    public NotificationFeatureBridge(
            Context context,
            NotificationController notificationController,
            AccessoryController<Command> accessoryController,
            BatteryController batteryController,
            ConnectionController connectionController,
            Xea20FotaController fotaController) {
        mContext = context;
        mNotificationController = notificationController;
        mAccessoryController = accessoryController;
        mBatteryController = batteryController;
        mConnectionController = connectionController;
        mFotaController = fotaController;

        // The handler runs the delayed cancel on the main looper, whichever thread calls
        // updateNotification.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private Notification createBaseNotification(
            int smallIconId, int largeIconId,
            String title, String text, int priority) {
        // Every notification built here goes through NotificationUtil.builder with this same
        // channel id string.
        Notification.Builder n = NotificationUtil.builder(
                mContext, "notification_channel:100");
        String category =
                mContext.getString(R.string.accessory_category_name);
        String tickerText = null;
        // A null text is derived from the current connection state: a fixed string when
        // disconnected or incompletely connected, and the battery text when connected, which can
        // itself be null.
        if (text == null) {
            ConnectionState state = mConnectionController.getConnectionState();
            switch (state) {
                case DISCONNECTED:
                    text = mContext.getString(
                            R.string.host_strings_notification_disconnected_txt);
                    break;
                case INCOMPLETE_CONNECTION:
                    text = mContext.getString(
                            R.string.host_strings_notification_incomplete_connected_txt);
                    break;
                case CONNECTED:
                    text = getSdicBatteryText(mBatteryLevel);
                    break;
            }
        }
        // The ticker is the category name and the text joined by one space, for example category
        // "A" and text "B" give "A B"; with no text there is no ticker.
        if (text != null) {
            tickerText = String.format("%s %s", category, text);
        }
        n.setContentTitle(title);
        n.setContentText(text);
        n.setTicker(tickerText);
        n.setSmallIcon(smallIconId);
        // Zero means no large icon; the shorter overloads always pass zero.
        if (largeIconId != 0) {
            n.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIconId));
        }
        Intent intent = new Intent(mContext.getApplicationContext(), WelcomeActivity.class);
        // Tapping the notification opens the welcome activity.
        PendingIntent operation = PendingIntent.getActivity(mContext, 0, intent, 0);
        n.setContentIntent(operation);
        n.setShowWhen(false);
        n.setPriority(priority);
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(text);
        n.setStyle(bigTextStyle);

        // On API 24 and later the builder's generated small and big views are set back as its
        // custom views before building; below API 24 each caller replaces contentView itself
        // afterwards.
        if (isApi24orLater()) {
            n.setCustomContentView(n.createContentView());
            n.setCustomBigContentView(n.createBigContentView());
        }

        return n.build();
    }

    private Notification createBaseNotification(
            int iconId, String title, int priority) {
        // Passing null text makes the main overload derive the text from the connection state.
        return createBaseNotification(iconId, title, null, priority);
    }

    private Notification createBaseNotification(
            int iconId, String title, String text, int priority) {
        return createBaseNotification(iconId, 0, title, text, priority);
    }

    private Notification createConnectionStateNotification(ConnectionState state) {
        int icon = 0;
        switch (state) {
            case DISCONNECTED:
                icon = R.drawable.host_notification_disconnected_icon;
                break;
            case INCOMPLETE_CONNECTION:
                icon = R.drawable.host_notification_incomplete_connection_icon;
                break;
            case CONNECTED:
                icon = R.drawable.host_notification_connected_icon;
                break;
        }
        // The title is null on API 24 and later and the app name below it; every notification
        // built in this class uses minimum priority.
        Notification n = createBaseNotification(
                icon,
                isApi24orLater() ? null : mContext.getString(R.string.app_name),
                Notification.PRIORITY_MIN);
        // The small view is replaced before the big one is built, and the big view clones
        // n.bigContentView, which this step does not touch.
        if (!isApi24orLater()) {
            n.contentView = createContentView(n,
                    R.layout.notification);
        }
        n.bigContentView = createContentView(n,
                R.layout.notification, true);
        return n;
    }

    private RemoteViews createContentView(Notification n, int layoutId) {
        return createContentView(n, layoutId, false);
    }

    /**
     * Inflates the given layout, clears its main column and inserts a clone of the notification's
     * current big or small view, then sets the battery icon, or clears it when the level is
     * unknown. Callers must keep the order in mind, because the view cloned is whatever the
     * notification holds at the time of the call.
     */
    private RemoteViews createContentView(Notification notification, int layoutId, boolean isBig) {
        RemoteViews remoteViews =
                new RemoteViews(mContext.getPackageName(), layoutId);
        remoteViews.removeAllViews(R.id.notification_main_column);
        remoteViews.addView(R.id.notification_main_column, (isBig ? notification.bigContentView : notification.contentView).clone());
        BitmapDrawable d = getBatteryIcon(mBatteryLevel);
        remoteViews.setImageViewBitmap(R.id.battery_icon,
                (d != null) ? d.getBitmap() : null);

        return remoteViews;
    }

    private Notification createFotaNotification(NotificationData notificationData) {
        HostAppLog.d(LOG_TAG, "createFotaNotification: fotaState=" +
                notificationData.fotaState.getType());
        Notification n;
        // New firmware gets the ready view with buttons, transferring and rebooting get a progress
        // bar, and complete and failed get a plain text notification; any other type yields null,
        // which updateNotification then skips.
        switch (notificationData.fotaState.getType()) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                n = createFotaReadyNotification(notificationData);
                break;
            case FOTA_TRANSFERRING:
            case FOTA_REBOOTING:
                n = createFotaProgressNotification(notificationData);
                break;
            case FOTA_COMPLETE:
            case FOTA_FAILED:
                n = createFotaSimpleNotification(notificationData);
                break;
            default:
                n = null;
        }
        return n;
    }

    private Notification createFotaProgressNotification(NotificationData notificationData) {
        int progress = 0;
        boolean isIndeterminate = false;
        // Progress uses a 0 to 100 scale: transferring reports the state's own progress, so 40
        // fills 40 of 100, while rebooting shows a full, indeterminate bar.
        switch (notificationData.fotaState.getType()) {
            case FOTA_TRANSFERRING:
                FotaStateTransferring fotaStateTransferring =
                        (FotaStateTransferring)notificationData.fotaState;
                progress = fotaStateTransferring.getProgress();
                break;
            case FOTA_REBOOTING:
                progress = 100;
                isIndeterminate = true;
                break;
        }

        Notification n = createBaseNotification(
                R.drawable.host_notification_update_icon,
                isApi24orLater() ? null : mContext.getString(R.string.app_name),
                Notification.PRIORITY_MIN);

        // The big view is built and its bar set before the small view replaces contentView; only
        // the big view's bar is set.
        RemoteViews largeView = createContentView(n,
                R.layout.notification_fota_progress, true);
        // progress notification.
        largeView.setProgressBar(R.id.fota_progress_notification_progress,
                100, progress, isIndeterminate);

        if(!isApi24orLater()){
            n.contentView = createContentView(n,
                    R.layout.notification_fota_progress);
        }
        n.bigContentView = largeView;
        return n;
    }

    private Notification createFotaReadyNotification(NotificationData notificationData) {
        String text = null;
        switch (notificationData.fotaState.getType()){
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                text = mContext.getString(R.string.host_strings_notification_firmware_update_note_txt);
                break;
        }
        Notification n = createBaseNotification(
                R.drawable.host_notification_update_icon,
                isApi24orLater() ? null : mContext.getString(R.string.app_name),
                text,
                Notification.PRIORITY_MIN);

        RemoteViews largeView = createContentView(n,
                R.layout.notification_fota_ready, true);

        // The update button opens the FOTA update screen.
        PendingIntent updatePendingIntent =
                PendingIntent.getActivity(
                        mContext, 0,
                        new Intent(mContext, FotaUpdateActivity.class),
                        0);
        largeView.setOnClickPendingIntent(R.id.fota_ready_notification_update_button_enable,
                updatePendingIntent);
        // While the FOTA controller reports a command in progress, the enabled update button is
        // hidden and the disabled one shown, and the reverse otherwise; only the enabled button
        // carries the update intent.
        if (mFotaController.isCommandInteracting()) {
            largeView.setViewVisibility(R.id.fota_ready_notification_update_button_enable,
                    View.INVISIBLE);
            largeView.setViewVisibility(R.id.fota_ready_notification_update_button_disable,
                    View.VISIBLE);
        } else {
            largeView.setViewVisibility(R.id.fota_ready_notification_update_button_enable,
                    View.VISIBLE);
            largeView.setViewVisibility(R.id.fota_ready_notification_update_button_disable,
                    View.INVISIBLE);
        }

        // The read-more button opens the same welcome screen as tapping the notification itself.
        PendingIntent readMorePendingIntent =
                PendingIntent.getActivity(mContext, 0,
                        new Intent(mContext, WelcomeActivity.class),
                        0);
        largeView.setOnClickPendingIntent(R.id.fota_ready_notification_read_more_button,
                readMorePendingIntent);

        if(!isApi24orLater()){
            n.contentView = createContentView(n,
                    R.layout.notification_fota_ready);
        }
        n.bigContentView = largeView;
        return n;
    }

    private Notification createFotaSimpleNotification(NotificationData notificationData) {
        // Only complete and failed reach this method from createFotaNotification, and each gets
        // its own fixed text.
        String text = null;
        switch (notificationData.fotaState.getType()) {
            case FOTA_COMPLETE:
                text = mContext.getString(R.string.host_strings_notification_firmware_update_complete_txt);
                break;
            case FOTA_FAILED:
                text = mContext.getString(R.string.host_strings_notification_firmware_update_failure_txt);
                break;

        }
        Notification n = createBaseNotification(
                R.drawable.host_notification_update_icon,
                isApi24orLater() ? null : mContext.getString(R.string.app_name),
                text,
                Notification.PRIORITY_MIN);
        if(!isApi24orLater()) {
            n.contentView = createContentView(n,
                    R.layout.notification);
        }
        n.bigContentView = createContentView(
                n, R.layout.notification, true);
        return n;
    }

    private Notification createLowBatteryNotification(){
        // No text is passed, so it comes from the connection state; when connected and the battery
        // controller reports low battery, that is the low-battery string.
        Notification n = createBaseNotification(
                R.drawable.host_notification_low_battery_alert_icon,
                isApi24orLater() ? null : mContext.getString(R.string.app_name),
                Notification.PRIORITY_MIN);
        if(!isApi24orLater()) {
            n.contentView = createContentView(n,
                    R.layout.notification_low_battery);
        }
        n.bigContentView = createContentView(
                n, R.layout.notification_low_battery, true);
        return n;
    }

    private String getBasicBatteryText(BatteryLevel level) {
        // Formats the master level into the connected string's placeholder.
        return mContext.getString(R.string.host_strings_notification_connected_txt, level.master);
    }

    private BitmapDrawable getBatteryIcon(BatteryLevel batteryLevel) {
        BitmapDrawable batteryIcon = null;
        // A master level of -1 means no reading yet, and no icon is returned.
        boolean hasBatteryLevel = batteryLevel.master != -1;
        if (hasBatteryLevel) {
            int batteryImageResId;
            if (mBatteryController.isCharging()) {
                batteryImageResId = R.drawable.notification_charging_battery_level;
            } else {
                batteryImageResId = R.drawable.notification_battery_level;
            }
            // Picks the charging or the normal level-list, sets its level to the master value and
            // returns the bitmap of the item that level selects; for example a master of 40 picks
            // whichever item's range in the level-list covers 40.
            LevelListDrawable levelListDrawable =
                    (LevelListDrawable) ContextCompat.getDrawable(mContext, batteryImageResId);
            levelListDrawable.setLevel(batteryLevel.master);
            batteryIcon = (BitmapDrawable) levelListDrawable.getCurrent();
        }

        return batteryIcon;
    }

    private String getSdicBatteryText(BatteryLevel level) {
        String text = null;
        // Low battery wins over the level text; with no reading and no low-battery flag the result
        // is null, so the notification has no text and no ticker.
        if (mBatteryController.isLowBattery()) {
            text = mContext.getString(R.string.host_strings_notification_low_battery_txt);
        } else if (mBatteryLevel.master != -1) {
            text = getBasicBatteryText(level);
        }
        return text;
    }

    private boolean isApi24orLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Synchronized so that listener callbacks arriving together build and post one notification at
     * a time.
     */
    private synchronized void updateNotification(boolean forceSend) {
        Notification n = null;
        NotificationData notificationData = NotificationData.createNotificationData(mContext);
        boolean isDisconnected = false;
        // When connected, low battery comes first, then the plain connection notification if no
        // update is running, then the FOTA notification; when not connected, a running update
        // still wins over the connection notification.
        if (notificationData.connectionState == ConnectionState.CONNECTED) {
            if (notificationData.isLowBattery) {
                n = createLowBatteryNotification();
            } else if (notificationData.fotaState.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                n = createConnectionStateNotification(notificationData.connectionState);
            } else {
                n = createFotaNotification(notificationData);
            }
        } else {
            if (notificationData.fotaState.getType() == FotaStateType.FOTA_NOT_RUNNING) {
                n = createConnectionStateNotification(notificationData.connectionState);
                // Only a disconnected state, not an incomplete connection, schedules the automatic
                // cancel.
                if (notificationData.connectionState == ConnectionState.DISCONNECTED) {
                    isDisconnected = true;
                }
            } else {
                n = createFotaNotification(notificationData);
            }
        }
        // A null notification posts nothing and leaves any pending cancel in place.
        if (n != null) {
            // Any earlier pending cancel is dropped first, so a quick reconnect keeps its
            // notification: a disconnect at 0 ms schedules the cancel for 2000 ms, and an update
            // at 1000 ms removes it.
            mMainHandler.removeCallbacks(mCanceller);
            mNotificationController.setNotification(n, notificationData, forceSend);

            if (isDisconnected) {
                // Cancel the disconnected notification after a delay.
                mMainHandler.postDelayed(mCanceller, CANCEL_TIMER_MSEC);
            }
        }

    }

    @Override
    public void disable() {
        if (mIsEnabled) {
            mIsEnabled = false;
            // The provider is removed first, then every listener, and one final notification is
            // posted from the state as it then stands.
            mNotificationController.removeNotificationProvider();

            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }

            mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);
            mBatteryController.unregisterLowBatteryListener(mLowBatteryListener);
            mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
            mFotaController.unregisterStateChangeListener(mFotaStateChangeListener);

            updateNotification(false);
        }
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
            mIsEnabled = true;
            mNotificationController.setNotificationProvider(this);

            // The current accessory is taken before the accessory listener is added, so an
            // accessory already known is also watched; later arrivals go through onNewAccessory.
            mAccessory = mAccessoryController.getLastAccessory();
            if (mAccessory != null) {
                mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
            }

            mAccessoryController.registerAccessoryListener(mAccessoryListener);
            mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);
            mBatteryController.registerLowBatteryListener(mLowBatteryListener);
            mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
            mFotaController.registerStateChangeListener(mFotaStateChangeListener);

            updateNotification(false);
        }
    }

    @Override
    public void requestNotificationUpdate() {
        // Forced updates pass forceSend true to the notification controller, while listener-driven
        // updates pass false.
        updateNotification(true);
    }
}
