package jp.co.draratro.agent.client.apps;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;

import jp.co.draratro.agent.client.controller.NotificationController2;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges RemoteController callbacks into NotificationController2 entries.
 * attachNotificationController must run before any callback or onDestroy, because they all use
 * mNotificationController without a null check.
 */
public class RemoteControlDelegate {

    private final Logger mLogger = LoggerFactory.getLogger(RemoteControlDelegate.class);

    /**
     * Context
     */
    private Context mContext;

    /**
     * NotificationController2
     */
    private NotificationController2 mNotificationController;

    /**
     * RemoteController
     */
    private RemoteController remoteController;

    /**
     * Constructor
     * @param context {@link android.content.Context}
     * @param onClientUpdateListener {@link android.media.RemoteController.OnClientUpdateListener}
     */
    public RemoteControlDelegate (Context context, RemoteController.OnClientUpdateListener onClientUpdateListener) {
        mContext = context;
        // The controller is only created here and gets no updates until
        // attachNotificationController registers it with AudioManager.
        remoteController = new RemoteController(context, onClientUpdateListener);
    }

    /**
     * Called when NotificationController2 is created
     *
     * @param notificationController {@link jp.co.draratro.agent.client.controller.NotificationController2}
     */
    public void attachNotificationController( NotificationController2 notificationController ) {
        mLogger.debug("onCreate");
        mNotificationController = notificationController;
        final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // A false result and a NullPointerException during registration are both reported as
        // notification access being unavailable.
        try {
            // Register RemoteController
            if (!am.registerRemoteController(remoteController)) {
                mLogger.debug("RemoteController disable");
                mNotificationController.setNotificationAccess(false);

            } else {
                mLogger.debug("RemoteController enable");
                mNotificationController.setNotificationAccess(true);
            }

        } catch (NullPointerException e) {
            mLogger.debug("RemoteController disable");
            mNotificationController.setNotificationAccess(false);
        }
    }

    /**
     * This method is invoked when the client has changed
     *
     * @param expired
     */
    public void onClientChange (boolean expired) {
        mLogger.debug("onClientChange");
    }

    /**
     * This method is invoked when the client's metadata has changed
     *
     * @param editor an object to read the client's metadata
     */
    public void onClientMetadataUpdate (RemoteController.MetadataEditor editor) {
        mLogger.debug("onClientMetadataUpdate");
        // Artist falls back to album artist, then to an empty string. Title and album default to
        // empty strings when their key is absent. For example, no artist but album artist "A"
        // gives "A".
        String artistStr = editor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                editor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
                        ""));
        String trackStr = editor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "");
        String albumStr = editor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                "");
        mNotificationController.add(new MediaMetadataNotificationObject(artistStr, trackStr, albumStr));
    }

    /**
     * This method is invoked when the playback state has changed
     *
     * @param state
     */
    public void onClientPlaybackStateUpdate (int state) {
        mLogger.debug("onClientPlaybackStateUpdate state: {}", state);
        mNotificationController.add(new MediaPlaybackStatusNotificationObject(state));
    }

    /**
     * This method is invoked when the playback state has changed
     *
     * @param state
     * @param stateChangeTimeMs
     * @param currentPosMs
     * @param speed
     */
    public void onClientPlaybackStateUpdate (int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        // Timing, position and speed are ignored. This posts the same status object as the
        // single-argument overload.
        mLogger.debug("onClientPlaybackStateUpdate state: {}", state);
        mNotificationController.add(new MediaPlaybackStatusNotificationObject(state));
    }

    /**
     * This method is invoked when the playback controls are changed
     *
     * @param transportControlFlags the latest prioritized playback controls
     */
    public void onClientTransportControlUpdate (int transportControlFlags) {
        mLogger.debug("onClientTransportControlUpdate flag: {}", transportControlFlags);
    }

    /**
     * Called when NotificationController2's onDestroy() method is executed
     */
    public void onDestroy() {
        mLogger.debug("onDestroy");
        // Unregistering comes first, so no callback adds entries after access has been reported as
        // off.
        final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // unregister the RemoteController
        am.unregisterRemoteController(remoteController);
        mNotificationController.setNotificationAccess(false);
    }

}
