/*
 * Runs a bound Android service through which one external app can take remote control of the
 * accessory and receive its events. That app must be the package of the companion voice engine set
 * as the active right single-tap command. Binder calls check the caller's package, tutorial
 * completion, connection and training state, then turn on the shared mode in
 * AccessoryRemoteController and link to the caller's token so the mode is cleared if that process
 * dies. Wearing, gesture and key callbacks are posted to a private HandlerThread and broadcast
 * from there to RemoteCallbackList listeners, whose cookies are the package names that registered
 * them. A disconnect, a new accessory, a stop request, binder death and destruction all end in
 * stopAccessoryControlling.
 */
package com.velnenor.hostapp.xea20.api;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

import java.lang.ref.WeakReference;

public class AccessoryRemoteControlService extends Service implements IBinder.DeathRecipient,
        AccessoryListener, InterruptKeyEventListener, RemoteControlRequestListener,
        GestureListener, UserActionController.WearingStateListener {

    /**
     * Bundle keys that CallbackHandler reads for MESSAGE_ASSISTANT_SETTINGS_CHANGED to get the old
     * and new assistant package names.
     */
    private static final String KEY_NEW_ASSISTANT_PACKAGE_NAME = "keyNewAssistantPackageName";

    private static final String KEY_OLD_ASSISTANT_PACKAGE_NAME = "keyOldAssistantPackageName";

    /**
     * Message codes for CallbackHandler; they only need to be distinct from each other within its
     * switch.
     */
    private static final int MESSAGE_ASSISTANT_SETTINGS_CHANGED = 4;

    private static final int MESSAGE_HEAD_GESTURE_DETECTED = 2;

    private static final int MESSAGE_KEY_EVENT_INTERRUPTED = 3;

    private static final int MESSAGE_WEARING_STATE_CHANGED = 1;

    private static final int NOD = 1;

    private static final int SWING = 0;

    /**
     * Values carried in Message.arg1 for MESSAGE_WEARING_STATE_CHANGED, because a Message carries
     * ints rather than booleans.
     */
    private static final int UN_WEARING = 0;

    private static final int WEARING = 1;

    private static final Class<AccessoryRemoteControlService> LOG_TAG =
            AccessoryRemoteControlService.class;

    /**
     * Binder of the client holding remote control, linked to this service's death notification; it
     * is read and replaced only while holding mTokenLock, and is null when no client holds
     * control.
     */
    private IBinder mAccessoryControlToken;

    private AccessoryController mAccessoryController;

    private AccessoryRemoteController mAccessoryRemoteController;

    /**
     * Status listeners, each registered with the caller's package name as its cookie so broadcasts
     * can be limited to the active assistant package.
     */
    private RemoteCallbackList<IAccessoryStatusListener> mAccessoryStatusListeners;

    private RemoteCallbackList<IAssistantSettingsListener> mAssistantSettingsListeners;

    private HandlerThread mCallbackThread;

    /**
     * Accessory whose connection state listener is currently registered; onNewAccessory moves the
     * listener so disconnects of the newest accessory are seen.
     */
    private Accessory mCurrentAccessory;

    /**
     * Handler on mCallbackThread; all listener broadcasts run on this one thread.
     */
    private CallbackHandler mHandler;

    private GestureController mGestureController;

    private HeadGestureSettings mGestureSettings;

    private RightSingleTapSettings mRightSingleTapSettings;

    private UserActionController mUserActionController;

    /**
     * Guards mAccessoryControlToken, which is changed from binder calls, binderDied and controller
     * callbacks.
     */
    private final Object mTokenLock = new Object();

    /**
     * Implementation of the IAccessoryRemoteControlService interface.
     */
    private final IAccessoryRemoteControlService.Stub mService =
            new IAccessoryRemoteControlService.Stub() {

        @Override
        public String getApiVersion() {
            return getString(R.string.api_version);
        }

        @Override
        public boolean isAccessoryWearing() {
            // Delegates to the user action controller; unlike the control methods, it does not
            // check the caller's package.
            return mUserActionController.isWearing();
        }

        @Override
        public boolean isAssistantSettingActive() {
            // The caller is identified by the package name of its binder UID, not by anything it
            // passes in.
            final String packageName = getCallingPackageNameForUid(getCallingUid());
            return checkAssistantSettingActiveForPackage(packageName);
        }

        @Override
        public void registerAccessoryStatusListener(IAccessoryStatusListener listener) {
            HostAppLog.d(LOG_TAG, "registerAccessoryStatusListener " + listener);
            // The caller's package name is stored as the cookie; the notify methods later read it
            // back with getBroadcastCookie.
            mAccessoryStatusListeners.register(listener,
                    getCallingPackageNameForUid(getCallingUid()));
        }

        @Override
        public void registerAssistantSettingsListener(IAssistantSettingsListener listener) {
            HostAppLog.d(LOG_TAG, "registerAssistantSettingsListener " + listener);
            mAssistantSettingsListeners.register(listener,
                    getCallingPackageNameForUid(getCallingUid()));
        }

        @Override
        public boolean startAccessoryControl(final IBinder token) throws RemoteException {

            // The checks run in order, and the first one that fails returns false without changing
            // any state: tutorial done, caller is the active assistant, accessory connected, no
            // head gesture training.
            TutorialSettingsManager tutorialSettings =
                    new TutorialSettingsManager(getApplicationContext());
            if (!tutorialSettings.isTutorialProgressCompleted()) {
                HostAppLog.d(LOG_TAG,
                        "startAccessoryControl tutorial not completed.");
                return false;
            }

            // If calling package does not match package name of the settings, request fails.
            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl "
                        + "calling package does not match short/long press settings package.");
                return false;
            }

            // Connection is read from the controller's last accessory, the same object tracked by
            // mCurrentAccessory.
            if (!mAccessoryController.getLastAccessory().isConnected()) {
                HostAppLog.d(LOG_TAG,
                        "startAccessoryControl accessory not connected.");
                return false;
            }

            if (mAccessoryRemoteController.getHeadGestureTrainingState()) {
                HostAppLog.d(LOG_TAG,
                        "startAccessoryControl head gesture training now.");
                return false;
            }

            // If control is already on, this returns true without storing the new token, so the
            // previously linked token stays the one whose death ends control.
            if (mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
                HostAppLog.d(LOG_TAG, "startAccessoryControl already started.");
                return true;
            }

            // The old token is unlinked before the new one is linked, so only the latest holder's
            // death calls binderDied. If the new binder is already dead, linkToDeath throws
            // RemoteException to the caller before the mode is turned on.
            synchronized (mTokenLock) {
                if (mAccessoryControlToken != null) {
                    // Clear old binder.
                    mAccessoryControlToken.unlinkToDeath(AccessoryRemoteControlService.this, 0);
                }
                mAccessoryControlToken = token;
                mAccessoryControlToken.linkToDeath(AccessoryRemoteControlService.this, 0);
            }
            // Turning the mode on notifies every RemoteControlListener registered with the
            // controller.
            mAccessoryRemoteController.setAccessoryRemoteControlMode(true);

            return true;
        }

        @Override
        public boolean startGestureDetection() {

            // If calling package does not match package name of the settings, request fails.
            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                HostAppLog.d(LOG_TAG, "startGestureDetection "
                        + "calling package does not match short press settings package.");
                return false;
            }

            // Detection can only start while remote control is on and head gestures are enabled in
            // the settings.
            if (!mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
                HostAppLog.d(LOG_TAG, "startGestureDetection not ready for remote control.");
                return false;
            }

            if (!mAccessoryController.getLastAccessory().isConnected()) {
                HostAppLog.d(LOG_TAG,
                        "startGestureDetection accessory not connected.");
                return false;
            }

            if (!mGestureSettings.isHeadGestureEnabled()) {
                HostAppLog.d(LOG_TAG, "startGestureDetection head gesture settings is disabled.");
                return false;
            }

            // Tagging the request EXTERNAL_API matters: onGestureDetected forwards only gestures
            // of that operation type.
            mGestureController.requestGestureDetect(true,
                    GestureController.OperationType.EXTERNAL_API);

            return true;
        }

        @Override
        public boolean stopAccessoryControl() {

            // If calling package does not match package name of the settings, request fails.
            String packageName = getCallingPackageNameForUid(getCallingUid());
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                HostAppLog.d(LOG_TAG, "stopAccessoryControl "
                        + "calling package does not match short press settings package.");
                return false;
            }

            // Returns true even when control was already off, because stopAccessoryControlling is
            // idempotent.
            return stopAccessoryControlling();
        }

        @Override
        public boolean stopGestureDetection() {

            // If calling package does not match package name of the settings, request fails.
            String packageName = getCallingPackageNameForUid(getCallingUid());
            // Only the package check applies here; detection is stopped whether or not remote
            // control is on.
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                return false;
            }

            mGestureController.requestGestureDetect(false,
                    GestureController.OperationType.EXTERNAL_API);

            return true;
        }

        @Override
        public void unregisterAccessoryStatusListener(IAccessoryStatusListener listener) {
            HostAppLog.d(LOG_TAG, "unregisterAccessoryStatusListener " + listener);
            mAccessoryStatusListeners.unregister(listener);
        }

        @Override
        public void unregisterAssistantSettingsListener(IAssistantSettingsListener listener) {
            HostAppLog.d(LOG_TAG, "unregisterAssistantSettingsListener " + listener);
            mAssistantSettingsListeners.unregister(listener);
        }

    };

    /**
     * Returns true only when a command is active, that command yields a voice engine, the engine
     * is of type COMPANION, and its package name equals packageName. For example, a caller "x.y"
     * passes only when the active engine reports "x.y".
     */
    private boolean checkAssistantSettingActiveForPackage(String packageName) {
        BaseTapSettings.AbstractCommand command = mRightSingleTapSettings.getActiveCommand();
        if (command == null) {
            return false;
        }
        VoiceEngine voiceEngine = command.getVoiceEngine(getApplicationContext());
        if (voiceEngine == null) {
            return false;
        }
        if (voiceEngine.getType() != VoiceEngine.Type.COMPANION) {
            return false;
        }
        return TextUtils.equals(packageName, voiceEngine.getPackageName());
    }

    private String getCallingPackageNameForUid(int uid) {
        // PackageManager returns null for a UID with no package; a null name then fails the
        // comparison against a non-null engine package.
        return getPackageManager().getNameForUid(uid);
    }

    /**
     * Each listener whose cookie equals oldPackage is told false, and each whose cookie equals
     * newPackage is told true; all others are skipped. The old package is tested first, so if both
     * arguments are the same package, it gets false.
     */
    private void notifyAssistantSettingsChanged(String oldPackage, String newPackage) {
        HostAppLog.d(LOG_TAG, "notifyAssistantSettingsChanged oldPkg :"
                + oldPackage + ", newPkg :" + newPackage);

        // beginBroadcast must be paired with finishBroadcast, and a RemoteCallbackList allows only
        // one broadcast at a time; running every broadcast on the single handler thread keeps them
        // from overlapping.
        final int count = mAssistantSettingsListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            // String.valueOf turns a null cookie into the text "null", which then matches no real
            // package.
            String packageName = String.valueOf(
                    mAssistantSettingsListeners.getBroadcastCookie(i));

            HostAppLog.d(LOG_TAG, "notifyAssistantSettingsChanged broadcast pkg " + packageName);
            try {
                if (TextUtils.equals(packageName, oldPackage)) {
                    mAssistantSettingsListeners.getBroadcastItem(i).onAssistantChanged(false);
                } else if (TextUtils.equals(packageName, newPackage)) {
                    mAssistantSettingsListeners.getBroadcastItem(i).onAssistantChanged(true);
                }
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing the dead listeners.
                HostAppLog.e(LOG_TAG, "notifyAssistantSettingsChanged an error occurred.", e);
            }
        }

        mAssistantSettingsListeners.finishBroadcast();

        HostAppLog.d(LOG_TAG, "notifyAssistantSettingsChanged finished.");
    }

    private void notifyHeadGestureDetected(GestureController.GestureType gestureType) {
        HostAppLog.d(LOG_TAG, "notifyHeadGestureDetected gestureType :" + gestureType);

        // Unlike wearing changes, gestures reach only listeners registered by the package that is
        // currently the active assistant.
        final int count = mAccessoryStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            String packageName = String.valueOf(
                    mAccessoryStatusListeners.getBroadcastCookie(i));

            // Check if registered application settings matches with the assistant settings.
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                continue;
            }

            try {
                // Any gesture type other than SWING is reported as a nod.
                if (gestureType == GestureController.GestureType.SWING) {
                    mAccessoryStatusListeners.getBroadcastItem(i).onSwing();
                } else {
                    mAccessoryStatusListeners.getBroadcastItem(i).onNodding();
                }
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing the dead listeners.
                HostAppLog.e(LOG_TAG, "notifyHeadGestureDetected an error occurred.", e);
            }
        }

        mAccessoryStatusListeners.finishBroadcast();

        HostAppLog.d(LOG_TAG, "notifyHeadGestureDetected finished.");
    }

    private void notifyKeyEvent(int event) {
        HostAppLog.d(LOG_TAG, "notifyKeyEvent event :" + event);

        final int count = mAccessoryStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            // The assistant check runs per listener on each event, so a settings change takes
            // effect without any listener re-registering.
            String packageName = String.valueOf(
                    mAccessoryStatusListeners.getBroadcastCookie(i));

            // Check if registered application settings matches with the assistant settings.
            if (!checkAssistantSettingActiveForPackage(packageName)) {
                continue;
            }

            try {
                switch (event) {
                    // Key code reported as a short press.
                    case 16496:
                        mAccessoryStatusListeners.getBroadcastItem(i).onShortPress();
                        break;
                    // Any other key code is logged and reaches no listener.
                    default:
                        HostAppLog.w(LOG_TAG,
                                "notifyKeyEvent unhandled event :" + event);
                        break;
                }
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing the dead listeners.
                HostAppLog.e(LOG_TAG, "notifyKeyEvent an error occurred.", e);
            }
        }

        mAccessoryStatusListeners.finishBroadcast();

        HostAppLog.d(LOG_TAG, "notifyKeyEvent finished.");
    }

    private void notifyWearingStateChanged(boolean isWearing) {
        HostAppLog.d(LOG_TAG, "notifyWearingStateChanged isWearing :" + isWearing);

        // Wearing changes go to every registered listener without any package filter.
        final int count = mAccessoryStatusListeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                if (isWearing) {
                    mAccessoryStatusListeners.getBroadcastItem(i).onWear();
                } else {
                    mAccessoryStatusListeners.getBroadcastItem(i).onUnWear();
                }
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing the dead listeners.
                HostAppLog.e(LOG_TAG, "notifyWearingStateChanged an error occurred.", e);
            }
        }

        mAccessoryStatusListeners.finishBroadcast();

        HostAppLog.d(LOG_TAG, "notifyWearingStateChanged finished.");
    }

    /**
     * Does nothing when control is already off. Otherwise it clears the linked token under the
     * lock, turns the mode off (which notifies RemoteControlListeners), and stops EXTERNAL_API
     * gesture detection. It returns true in both cases.
     */
    private boolean stopAccessoryControlling() {
        // If accessory is already stopped
        if (!mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
            HostAppLog.d(LOG_TAG, "stopAccessoryControlling already stopped.");
        } else {
            synchronized (mTokenLock) {
                if (mAccessoryControlToken != null) {
                    // Unlinking first means a later death of this client's process no longer calls
                    // binderDied.
                    mAccessoryControlToken.unlinkToDeath(AccessoryRemoteControlService.this, 0);
                    mAccessoryControlToken = null;
                }
            }

            mAccessoryRemoteController.setAccessoryRemoteControlMode(false);
            mGestureController.requestGestureDetect(false,
                    GestureController.OperationType.EXTERNAL_API);
        }

        return true;
    }

    /**
     * Implementation of the DeathRecipient.
     */
    @Override
    public void binderDied() {
        // Called when the linked client token's process dies, so control does not stay on for a
        // client that is gone.
        HostAppLog.d(LOG_TAG, "Handle binderDied.");

        stopAccessoryControlling();
    }

    /**
     * Implementation of the Service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Every binding client gets the same stub; callers are told apart only by their calling
        // UID.
        return mService;
    }

    /**
     * Implementation of the Service.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive; the handler needs that looper to exist.
        mCallbackThread = new HandlerThread("RemoteControlService");
        mCallbackThread.start();
        mHandler = new CallbackHandler(this, mCallbackThread.getLooper());

        mAccessoryStatusListeners = new RemoteCallbackList<IAccessoryStatusListener>();
        mAssistantSettingsListeners = new RemoteCallbackList<IAssistantSettingsListener>();

        mRightSingleTapSettings = new RightSingleTapSettings(this);
        mGestureSettings = new HeadGestureSettings(this);

        mUserActionController = (UserActionController) Feature.get(
                "hostapp_feature_user_action", this);
        mGestureController = (GestureController) Feature.get(
                "hostapp_feature_gesture", this);
        mAccessoryRemoteController = (AccessoryRemoteController) Feature.get(
                AccessoryRemoteController.FEATURE_NAME, this);
        mAccessoryController = (AccessoryController) Feature.get(
                "hdl_feature_accessory", this);

        // Listener registration depends on the controllers fetched above, so this block must stay
        // after them.
        mCurrentAccessory = mAccessoryController.getLastAccessory();
        mCurrentAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);

        // Register listener for new accessory and accessory connection.
        mAccessoryController.registerAccessoryListener(AccessoryRemoteControlService.this);

        // Register listener for user action.
        mAccessoryRemoteController.registerKeyEventListener(AccessoryRemoteControlService.this);
        mAccessoryRemoteController.registerRemoteControlRequestListener(
                AccessoryRemoteControlService.this);
        mUserActionController.registerRightWearingStateListener(AccessoryRemoteControlService.this);
        mGestureController.registerGestureListener(AccessoryRemoteControlService.this);
    }

    /**
     * Implementation of the Service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        HostAppLog.d(LOG_TAG, "finishing AccessoryRemoteControlService.");

        // Quitting the looper discards messages still queued, so pending broadcasts are dropped on
        // destroy.
        mCallbackThread.quit();

        // Kill RemoteCallbackLists.
        mAccessoryStatusListeners.kill();
        mAssistantSettingsListeners.kill();

        // Unregister listener for new accessory and accessory connection.
        mAccessoryController.unregisterAccessoryListener(AccessoryRemoteControlService.this);
        mCurrentAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);

        // Unregister listener for user action.
        mAccessoryRemoteController.unregisterKeyEventListener(AccessoryRemoteControlService.this);
        mAccessoryRemoteController.unregisterRemoteControlRequestListener(
                AccessoryRemoteControlService.this);
        mUserActionController.unregisterRightWearingStateListener(
                AccessoryRemoteControlService.this);
        mGestureController.unregisterGestureListener(AccessoryRemoteControlService.this);

        // Runs last, so any client still holding control is unlinked and the shared mode is reset
        // before the service goes away.
        stopAccessoryControlling();
    }

    /**
     * Implementation of the GestureListener.
     */
    @Override
    public void onGestureDetected(GestureController.OperationType operationType,
            GestureController.GestureType gestureType,
            GestureController.GestureType gestureType2) {

        // Gestures are ignored unless remote control is on and the detection was started through
        // EXTERNAL_API. Only the first gesture type is forwarded; gestureType2 is not used.
        if (!mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
            HostAppLog.d(LOG_TAG, "onGestureDetected dropped gesture event.");
            return;
        }

        if (operationType != GestureController.OperationType.EXTERNAL_API) {
            return;
        }
        // Broadcasting is handed to the handler thread rather than done in the caller's thread.
        final Message msg = mHandler.obtainMessage(MESSAGE_HEAD_GESTURE_DETECTED);
        msg.obj = gestureType;
        mHandler.sendMessage(msg);
    }

    /**
     * Implementation of the GestureListener.
     */
    @Override
    public void onGestureDetectionStateChanged(GestureController.OperationType operationType) {
    }

    /**
     * Implementation of the InterruptKeyEventListener.
     */
    @Override
    public void onKeyEvent(int event) {
        // The key code is posted as is; filtering by package and by code happens later in
        // notifyKeyEvent on the handler thread.
        final Message msg = mHandler.obtainMessage(MESSAGE_KEY_EVENT_INTERRUPTED);
        msg.arg1 = event;
        mHandler.sendMessage(msg);
    }

    /**
     * Implementation of the AccessoryListener.
     */
    @Override
    public void onNewAccessory(Accessory accessory) {
        HostAppLog.d(LOG_TAG, "onNewAccessory stop accessory controlling.");
        // The listener is moved from the old accessory to the new one before control is stopped,
        // so a disconnect of the new accessory is still caught.
        mCurrentAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
        mCurrentAccessory = accessory;
        mCurrentAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        stopAccessoryControlling();
    }

    /**
     * Implementation of the Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android keeps a bound service alive even after stopSelf, so only an unbound start is
        // ended here; START_NOT_STICKY stops the system from recreating it.
        HostAppLog.w(LOG_TAG, "startService does not supported.");
        // Service should be started via bindService.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Implementation of the RemoteControlRequestListener.
     */
    @Override
    public void onStopAccessoryControlRequest() {
        HostAppLog.d(LOG_TAG, "onStopAccessoryControlRequest");
        // Reached when AccessoryRemoteController asks its request listeners to stop, which happens
        // when head gesture training starts.
        stopAccessoryControlling();
    }

    /**
     * Implementation of the WearingStateListener.
     */
    @Override
    public void onWearingStateChanged(boolean worn) {
        final Message msg = mHandler.obtainMessage(MESSAGE_WEARING_STATE_CHANGED);
        msg.arg1 = worn ? WEARING : UN_WEARING;
        mHandler.sendMessage(msg);
    }

    /**
     * Only a disconnect acts; the connect and failure callbacks leave control unchanged.
     */
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener =
            new AccessoryConnectionStateListener() {

        @Override
        public void onAccessoryConnected() {
        }

        @Override
        public void onAccessoryConnectionFailed(
                AccessoryConnectionStateListener.ConnectionFailedType connectionFailedReason) {
        }

        @Override
        public void onAccessoryDisconnected() {
            HostAppLog.d(LOG_TAG, "onAccessoryDisconnected stop accessory controlling.");
            stopAccessoryControlling();
        }

    };

    /**
     * A static class holding a weak reference, so queued messages do not keep the service object
     * reachable after it is released.
     */
    private static class CallbackHandler extends Handler {

        private final WeakReference<AccessoryRemoteControlService> mService;

        public CallbackHandler(AccessoryRemoteControlService service, Looper looper) {
            super(looper);
            mService = new WeakReference<AccessoryRemoteControlService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            HostAppLog.d(LOG_TAG, "handleMessage: " + msg.what + " arg1: " + msg.arg1);

            AccessoryRemoteControlService service = mService.get();
            // If the service has been collected, the message is logged and dropped.
            if (service == null) {
                HostAppLog.w(LOG_TAG, "Required reference is null.");
                return;
            }

            switch (msg.what) {
                case MESSAGE_WEARING_STATE_CHANGED:
                    service.notifyWearingStateChanged(msg.arg1 == WEARING);
                    break;
                case MESSAGE_HEAD_GESTURE_DETECTED:
                    // msg.obj is set only by onGestureDetected, which always stores a GestureType
                    // there.
                    service.notifyHeadGestureDetected((GestureController.GestureType) msg.obj);
                    break;
                case MESSAGE_KEY_EVENT_INTERRUPTED:
                    service.notifyKeyEvent(msg.arg1);
                    break;
                case MESSAGE_ASSISTANT_SETTINGS_CHANGED:
                    service.notifyAssistantSettingsChanged(
                            msg.getData().getString(KEY_OLD_ASSISTANT_PACKAGE_NAME),
                            msg.getData().getString(KEY_NEW_ASSISTANT_PACKAGE_NAME));
                    break;
                default:
                    break;
            }
        }

    }

}
