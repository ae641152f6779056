/*
 * Schedules an A2DP disconnect request when an A2DP connection arrives while demo mode is on.
 * Connection events come from the profile manager's listener, which is registered at construction.
 * The delayed request runs on a dedicated HandlerThread through MessageHandler. The handler keeps
 * at most one pending request and restarts its timer on every new connect event. The demo-mode
 * flag is read only in that listener.
 */
package com.velnenor.hostapp.xea20.demomode;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.profile.ProfileConnectionListener;
import com.velnenor.profile.ProfileConnectionManager;
import com.velnenor.profile.ProfileConnectionManager.ConnectionState;
import com.velnenor.profile.ProfileConnectionManager.ProfileType;

import java.util.Map;

public class DemoModeController {

    public final static String FEATURE_NAME = "hostapp_feature_demo_mode_controller";

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final ProfileConnectionManager mProfilesController;
    private final SharedPreferences mPreferences;
    /**
     * This flag gates the profile listener: while it is false, A2DP connections are ignored.
     */
    private boolean mIsDemoMode = false;
    private final MessageHandler mMessageHandler;
    private final HandlerThread mMessageHandlerThread;

    private final ProfileConnectionListener mProfileConnectionStateListener =
            new ProfileConnectionListener() {
                @Override
                public void onChange(Map.Entry<ProfileType, ConnectionState> entry) {
                    // Only an A2DP entry whose state is CONNECTED schedules a disconnect. All
                    // other profiles and states pass through without effect.
                    if (mIsDemoMode &&
                        entry.getKey() == ProfileType.A2DP &&
                        entry.getValue() == ConnectionState.CONNECTED) {
                        mMessageHandler.disconnectA2DP();
                    }
                }
            };

    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    // The changed key is compared against the demo-mode preference key from
                    // resources. Settings are reloaded only for that key.
                    if ((mContext.getString(R.string.pref_key_demo_mode_is_demo_mode_on)).equals(key)) {
                        loadSettings();
                    }
                }
    };

    public DemoModeController(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive. The handler's delayed messages then run on this thread instead of the
        // caller's.
        mMessageHandlerThread = new HandlerThread("DemoModeHandler");
        mMessageHandlerThread.start();
        mMessageHandler = new MessageHandler(mMessageHandlerThread.getLooper());
        // The profile manager is looked up by feature name. The listener is attached at once, so
        // connection events can arrive before the constructor returns.
        mProfilesController = (ProfileConnectionManager)Feature.get(
                "hdl_feature_profiles", context);
        mProfilesController.addListener(mProfileConnectionStateListener);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        loadSettings();
    }

    private void loadSettings() {
        // Demo mode settings are not implemented.
    }

    private void saveSettings() {
        // Demo mode settings are not implemented.
    }

    public boolean isDemoMode() {
        // Demo mode is always reported as off.
        return false;
    }

    public void setDemoMode(boolean isDemoModeOn) {
        // Demo mode settings are not implemented.
    }

    private class MessageHandler extends Handler {
        private static final int DISCONNECT_A2DP = 1;

        /**
         * The delay is in milliseconds, as sendMessageDelayed expects, so the request goes out six
         * seconds after the latest connect event.
         */
        private static final int DISCONNECT_DELAY = 6000;

        private MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * This drops any pending disconnect request without sending one.
         */
        private void cancelDisconnectA2DP() {
            removeMessages(DISCONNECT_A2DP);
        }
        private void disconnectA2DP() {
            // Clearing before sending restarts the timer. For example, connects at 0 s and 4 s
            // produce a single request at 10 s, not two.
            removeMessages(DISCONNECT_A2DP);
            sendMessageDelayed(
                    obtainMessage(DISCONNECT_A2DP),
                    DISCONNECT_DELAY);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case DISCONNECT_A2DP:
                    // This runs on the handler thread and asks the profile manager to disconnect
                    // A2DP.
                    mProfilesController.notifyDisconnectRequest(ProfileType.A2DP);
                    break;
            }
        }
    }
}
