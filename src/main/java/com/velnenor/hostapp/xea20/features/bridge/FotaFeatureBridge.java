/*
 * Connects the accessory's firmware update session to the FOTA controller and drives the
 * controller's state from session events. Accessory connection, NFMI connection and prepare()
 * requests all lead to a version check, which moves the state to FOTA_NEW_FIRMWARE_AVAILABLE when
 * the bundled image is newer. startFota opens a session, and the session's phase callbacks on
 * FotaUpdateEventListener start the download and then the update, each mapped to a controller
 * state. After a reboot, the next accessory connection reads the device versions again to decide
 * between completion and failure. A 120-second handler timeout on the main looper is restarted at
 * each step and aborts a stalled run.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.device.FotaError;
import com.velnenor.device.FotaPhase;
import com.velnenor.device.ResultCode;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceFirmwareObserveService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.CreateFirmwareUpdateSessionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetFirmwareVersionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicFirmwareUpdateEventListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicFirmwareUpdateSession;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicFirmwareVersionRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.state.FotaStateFailed;
import com.velnenor.hdl.features.fota.state.FotaStateTransferring;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hdl.features.fota.util.FotaVersionChecker;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.deviceinfo.data.Xea20DevicePartVersion;
import com.velnenor.hostapp.xea20.features.fota.FotaLibPhaseChangeListener;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaProvider;
import com.velnenor.hostapp.xea20.features.fota.state.Xea20FotaStateFailed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Bridges the accessory's firmware update session to the FOTA controller.
 */
public class FotaFeatureBridge implements AccessoryConnectionStateListener, AccessoryFeatureBridge,
        ConnectionController.NfmiConnectionChangeListener, Xea20FotaProvider {

    /**
     * Receives firmware versions from a GetFirmwareVersionRequest, stores them in the FOTA
     * controller, then hands them to an optional follow-up callback.
     */
    private static class DeviceFirmwareVersionReceiver extends SdicFirmwareVersionRequestCallback {

        /**
         * Follow-up hook that runs after the received versions have been written to the
         * controller, so code in it can read them back from mFotaController.
         */
        private interface OnGetFirmwareCallback {
            /**
             * Called when the firmware version has been received.
             *
             * @param result {@link ResultCode}
             * @param master Master's firmware version.
             * @param slave Slave's firmware version.
             */
            void onGetFirmware(ResultCode result, String master, String slave);
        }

        private static final Class<DeviceFirmwareVersionReceiver> LOG_TAG = DeviceFirmwareVersionReceiver.class;

        /**
         * Weak so that a pending request does not keep the bridge reachable; if the bridge has
         * been collected, only the follow-up callback still runs.
         */
        private WeakReference<FotaFeatureBridge> mBridge;
        private final OnGetFirmwareCallback mCallback;

        public DeviceFirmwareVersionReceiver(FotaFeatureBridge bridge, OnGetFirmwareCallback callback) {
            mBridge = new WeakReference<>(bridge);
            mCallback = callback;
        }

        /**
         * Single-version form: the one version is used for both master and slave, so later
         * comparisons treat both parts as running it.
         */
        @Override
        public void onGetFirmware(ResultCode resultCode, String firmwareVersion) {
            FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                bridge.mFotaController.setDeviceFirmwareVersion(firmwareVersion,
                        firmwareVersion);
            } else {
                HostAppLog.w(LOG_TAG, "onGetFirmware: bridge is already released.");
            }
            // Runs after the controller update above, which is why callbacks such as the one in
            // changeStateToAvailable can read the versions back from the controller instead of
            // from their arguments.
            if (mCallback != null) {
                mCallback.onGetFirmware(resultCode, firmwareVersion, firmwareVersion);
            }
        }

        /**
         * Two-version form: master and slave versions are stored separately and then forwarded in
         * the same order.
         */
        @Override
        public void onGetFirmware(ResultCode resultCode, String masterVersion, String slaveVersion) {
            FotaFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                bridge.mFotaController.setDeviceFirmwareVersion(masterVersion,
                        slaveVersion);
            } else {
                HostAppLog.w(LOG_TAG, "onGetFirmware: bridge is already released.");
            }
            if (mCallback != null) {
                mCallback.onGetFirmware(resultCode, masterVersion, slaveVersion);
            }
        }
    }

    /**
     * Session listener that turns firmware update phases into FOTA controller states and pushes
     * the session forward: it starts the download at ReadyToDownload and the update at
     * ReadyToUpdate.
     */
    private static class FotaUpdateEventListener extends SdicFirmwareUpdateEventListener {

        private static final Class<FotaUpdateEventListener> LOG_TAG = FotaUpdateEventListener.class;

        /**
         * Exactly one image source is used: a non-null path wins, otherwise a non-zero raw
         * resource id; tryStartFota rejects a run when neither is given.
         */
        private final String mImagePath;
        private final int mRawResId;
        private WeakReference<FotaFeatureBridge> mBridge;

        public FotaUpdateEventListener(String imagePath, int rawResId, FotaFeatureBridge bridge) {
            mImagePath = imagePath;
            mRawResId = rawResId;
            mBridge = new WeakReference<>(bridge);
        }

        /**
         * Any error cancels the timeout; every error except OnFotaAborted sets FOTA_FAILED with
         * the error's ordinal as the failure argument.
         */
        @Override
        public void onError(FotaError errorCode) {
            FotaFeatureBridge bridge = mBridge.get();
            if (bridge == null) {
                HostAppLog.w(LOG_TAG, "onError: bridge is already released.");
                return;
            }
            HostAppLog.w(LOG_TAG, "onError: errorCode=" + errorCode.toString());
            bridge.cleanUpFotaTimeout();
            // An OnFotaAborted error leaves the state unchanged here; mapping an abort to a state
            // is done by the Aborted branch of onProgressUpdated using mLastFailedReason.
            if (errorCode != FotaError.OnFotaAborted) {
                bridge.mFotaController.setFotaState(
                        FotaStateType.FOTA_FAILED,
                        FotaStateFailed.createArgs(errorCode.ordinal()));
            } else {
                HostAppLog.w(LOG_TAG, "state update skipped");
            }
        }

        /**
         * Every phase is first sent to the registered phase listeners, then mapped. Phases that
         * report progress restart the 120-second timeout, so it measures the gap between events
         * rather than the length of the whole update.
         */
        @Override
        public void onProgressUpdated(FotaPhase phase, int percentage) {
            FotaFeatureBridge bridge = mBridge.get();
            if (bridge == null) {
                HostAppLog.w(LOG_TAG, "onProgressUpdated: bridge is already released.");
                return;
            }
            HostAppLog.d(LOG_TAG, "onProgressUpdated: phase="
                    + phase + "(" + percentage + ")");
            bridge.mPhaseChangeNotifier.notifyChange(phase);
            switch (phase) {
                case Started:
                    bridge.resetFotaTimeout();
                    bridge.mFotaController.setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER, null);
                    break;
                case NotStarted:
                    // fall through
                case UpdateCompleted:
                    break;
                // No timer is restarted here, so until the next phase event arrives nothing will
                // abort the run on timeout.
                case FotaModeStarted:
                    bridge.cleanUpFotaTimeout();
                    break;
                case ReadyToDownload:
                    bridge.resetFotaTimeout();
                    // Path is checked before the resource id; a run started with a raw id carries
                    // a null path, and one started with a path carries id 0.
                    if (mImagePath != null) {
                        bridge.mSession.download(mImagePath);
                    } else if (mRawResId != 0) {
                        bridge.mSession.download(bridge.mContext, mRawResId);
                    }
                    break;
                case Downloading:
                    bridge.resetFotaTimeout();
                    bridge.mFotaController.setFotaState(
                            FotaStateType.FOTA_TRANSFERRING, FotaStateTransferring.createArgs(percentage));
                    break;
                case DownloadCompleted:
                    bridge.resetFotaTimeout();
                    bridge.mFotaController.setFotaState(FotaStateType.FOTA_TRANSFER_COMPLETE, null);
                    break;
                // The state goes to FOTA_REBOOTING before update() is called;
                // onAccessoryDisconnected and the timeout runnable both treat that state as an
                // expected reboot.
                case ReadyToUpdate:
                    bridge.resetFotaTimeout();
                    bridge.mFotaController.setFotaState(FotaStateType.FOTA_REBOOTING, null);
                    bridge.mSession.update();
                    break;
                // The outcome depends on what abort() stored: null (the session aborted without
                // abort() being called here) gives FOTA_FAILED with ABORTED, BY_USER returns
                // quietly to FOTA_NOT_RUNNING, and any other reason, such as TIMEOUT, gives
                // FOTA_FAILED with that reason's value.
                case Aborted:
                    bridge.cleanUpFotaTimeout();
                    if (bridge.mLastFailedReason == null) {
                        bridge.mFotaController.setFotaState(FotaStateType.FOTA_FAILED,
                                FotaStateFailed.createArgs(
                                        Xea20FotaStateFailed.FotaFailedReason.ABORTED.getValue()));
                    } else if (bridge.mLastFailedReason == Xea20FotaStateFailed.FotaFailedReason.BY_USER) {
                        bridge.mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
                    } else {
                        bridge.mFotaController.setFotaState(FotaStateType.FOTA_FAILED,
                                FotaStateFailed.createArgs(bridge.mLastFailedReason.getValue()));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Result of comparing device versions with the bundled one: UNKNOWN when a device version
     * fails validation and none of the valid ones differ.
     */
    private enum FirmVersionCheckResult {
        UNKNOWN, CORRECT, INCORRECT
    }

    private static final Class<FotaFeatureBridge> LOG_TAG = FotaFeatureBridge.class;

    /**
     * The bundled image's first four bytes carry the version, one byte each for major, minor,
     * build and detail, at the offsets below.
     */
    private static final int FIRMWARE_IMAGE_VERSION_BYTE_SIZE = 4;
    private static final int FIRMWARE_IMAGE_MAJOR_VERSION_OFFSET = 0;
    private static final int FIRMWARE_IMAGE_MINOR_VERSION_OFFSET = 1;
    private static final int FIRMWARE_IMAGE_BUILD_VERSION_OFFSET = 2;
    private static final int FIRMWARE_IMAGE_DETAIL_VERSION_OFFSET = 3;
    /**
     * 120000 ms, i.e. two minutes without a phase event before mTimeoutRunnable acts.
     */
    private static final long FOTA_TIMEOUT_MS = 120000;
    /**
     * Master battery level below this blocks a run; for example 39 gives DEVICE_TOO_LOW and 40
     * passes. Also returned by getBatteryThreshold.
     */
    private static final int FOTA_BATTERY_THRESHOLD = 40;
    private final Context mContext;
    private final EgfwClientController mEgfwClientController;
    private final AccessoryController<Command> mAccessoryController;
    private final Xea20FotaController mFotaController;
    /**
     * Fans out every session phase to listeners added through registerLibPhaseChangeListener.
     */
    private final ChangeNotifier<FotaPhase> mPhaseChangeNotifier = new ChangeNotifier<>();
    /**
     * Timeout scheduling is on the main looper, so mTimeoutRunnable runs on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mIsEnabled;
    /**
     * Set by abort() just before the session is aborted and read by the Aborted phase branch;
     * startFotaSession clears it so a reason from an earlier run is not reused.
     */
    private Xea20FotaStateFailed.FotaFailedReason mLastFailedReason;
    /**
     * Null until the first startFotaSession; abort() and getSdicLibPhase check for that.
     */
    private SdicFirmwareUpdateSession mSession;
    /**
     * The accessory this bridge is listening to for connection state, kept so the listener can be
     * removed from it later.
     */
    private Accessory<Command> mAccessoryForUnregister;
    private Xea20DeviceFirmwareObserveService mXea20DeviceFirmWareObserveService;

    /**
     * When a new accessory appears, the connection-state registration moves from the previous
     * accessory to the new one, so only one accessory reports to this bridge.
     */
    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            if (mAccessoryForUnregister != null) {
                mAccessoryForUnregister.unregisterConnectionStateListener(FotaFeatureBridge.this);
            }
            mAccessoryForUnregister = accessory;
            accessory.registerConnectionStateListener(FotaFeatureBridge.this);
        }
    };

    /**
     * Answers the platform service's query straight from the controller's current state: true only
     * while it is FOTA_NEW_FIRMWARE_AVAILABLE.
     */
    private final Xea20DeviceFirmwareObserveService.RequestHandler mXea20DeviceFirmWareObserveRequestHandler =
            new Xea20DeviceFirmwareObserveService.RequestHandler() {
        @Override
        public boolean isNewFirmwareAvailable() {
            return (mFotaController.getFotaState().getType() == FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE);
        }
    };

    /**
     * Fires after FOTA_TIMEOUT_MS with no reset. In FOTA_REBOOTING it assumes the device did not
     * return and resets to FOTA_NOT_RUNNING with versions "Unknown"; in FOTA_NOT_RUNNING it does
     * nothing; in any other state it aborts with TIMEOUT.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            final FotaStateType fotaState = mFotaController.getFotaState().getType();
            HostAppLog.d(LOG_TAG, "mTimeoutRunnable#run fotaState:" + fotaState);
            if (fotaState == FotaStateType.FOTA_REBOOTING) {
                mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
                mFotaController.setDeviceFirmwareVersion("Unknown", "Unknown");
            } else if (fotaState != FotaStateType.FOTA_NOT_RUNNING) {
                HostAppLog.e(LOG_TAG, "mTimeoutRunnable#run: time out abort");
                // abort() restarts the timer, so if the session never reports Aborted and the
                // state has not moved, this runnable fires again two minutes later and aborts once
                // more.
                abort(Xea20FotaStateFailed.FotaFailedReason.TIMEOUT);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context Context instance.
     * @param controller Fota controller instance.
     */
    public FotaFeatureBridge(Context context, Xea20FotaController controller) {
        mContext = context;
        mFotaController = controller;
        // Both collaborators are looked up through the Feature registry by name and cast to the
        // expected types.
        mAccessoryController = (AccessoryController<Command>) Feature.get("hdl_feature_accessory", mContext);
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", mContext);
        // Started from the constructor, so the firmware observe service is hooked up whether or
        // not enable() is ever called.
        connectPlatformService();
    }

    /*
     * Change FOTA state to FOTA_NEW_FIRMWARE_AVAILABLE if fota state is FOTA_NOT_RUNNING and the bundled
     * firmware is newer. The device firmware version is requested first if it is not known yet.
     */
    private void changeStateToAvailable() {
        // Only a run-free state can be promoted; this keeps a running, failed or already-available
        // state from being overwritten by connection events.
        if (mFotaController.getFotaState().getType() != FotaStateType.FOTA_NOT_RUNNING) {
            HostAppLog.w(LOG_TAG, "changeStateToAvailable: state is already running.");
            return;
        }
        Xea20FotaController.DeviceFirmwareVersion fwVer = mFotaController.getDeviceFirmwareVersion();
        // Missing or invalid versions trigger a fresh device query, with the timeout armed while
        // it is pending; the follow-up callback cancels it.
        if (fwVer == null || !isFirmwareVersionValid(fwVer.master) || !isFirmwareVersionValid(fwVer.slave)) {
            HostAppLog.d(LOG_TAG, "changeStateToAvailable: get firmware version in async.");
            resetFotaTimeout();
            DeviceFirmwareVersionReceiver.OnGetFirmwareCallback
                    onGetFirmwareCallback = new DeviceFirmwareVersionReceiver.OnGetFirmwareCallback() {
                @Override
                public void onGetFirmware(ResultCode resultCode, String master, String slave) {
                    cleanUpFotaTimeout();
                    if (resultCode != ResultCode.Success) {
                        HostAppLog.w(LOG_TAG, "onGetFirmware: result=" + resultCode);
                        return;
                    }

                    // Reads the versions from the controller, where DeviceFirmwareVersionReceiver
                    // has already stored them before calling back.
                    changeStateToAvailable(mFotaController.getDeviceFirmwareVersion());
                }
            };
            DeviceFirmwareVersionReceiver receiver = new DeviceFirmwareVersionReceiver(this, onGetFirmwareCallback);
            mAccessoryController.getLastAccessory().post(new GetFirmwareVersionRequest(receiver));
        } else {
            changeStateToAvailable(fwVer);
        }
    }

    /**
     * Sets FOTA_NEW_FIRMWARE_AVAILABLE only when isNewFirmwareVersion confirms that the bundled
     * image is newer for both device versions; otherwise the state is left as it is.
     */
    private void changeStateToAvailable(Xea20FotaController.DeviceFirmwareVersion fwVer) {
        HostAppLog.w(LOG_TAG, "changeStateToAvailable: master=" + fwVer.master
                + ", slave=" + fwVer.slave);
        if (isNewFirmwareVersion(fwVer.master, fwVer.slave)) {
            mFotaController.setFotaState(FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE, null);
        } else {
            HostAppLog.d(LOG_TAG, "onGetFirmware: bundled version is not new.");
        }
    }

    /**
     * Reads the current battery levels from the battery feature and classifies them.
     */
    private FotaBatteryStatus checkBatteryStatus() {
        BatteryController batteryController = (BatteryController) Feature.get("hostapp_feature_battery", mContext);
        return checkBatteryStatus(batteryController.getBatteryLevel());
    }

    /**
     * A slave level of -1 gives UNKNOWN before the master level is looked at. Otherwise only the
     * master level is compared with the threshold: master 35 with slave 80 gives DEVICE_TOO_LOW,
     * and master 60 with slave 10 gives OK.
     */
    private FotaBatteryStatus checkBatteryStatus(BatteryLevel batteryLevel) {

        if (batteryLevel.slave == -1) {
            HostAppLog.d(LOG_TAG, "checkBatteryStatus: slave battery level is unknown.");
            return FotaBatteryStatus.UNKNOWN;
        } else if (batteryLevel.master < FOTA_BATTERY_THRESHOLD) {
            HostAppLog.d(LOG_TAG, "checkBatteryStatus: master battery level is too low.");
            return FotaBatteryStatus.DEVICE_TOO_LOW;
        }
        return FotaBatteryStatus.OK;
    }

    /**
     * Compares each device version with the bundled image version after an update.
     */
    private FirmVersionCheckResult checkFirmwareVersion(String master, String slave) {
        HostAppLog.d(LOG_TAG, "checkFirmwareVersion: master=" + master + ", slave=" + slave);
        String bundled = getBundledFirmwareVersion();
        // Without a usable bundled version there is nothing to compare against, so the result is
        // INCORRECT.
        if (!isFirmwareVersionValid(bundled)) {
            return FirmVersionCheckResult.INCORRECT;
        }

        // A valid version that differs returns INCORRECT at once; an invalid one only marks the
        // result as unknown. With a valid bundled version B, master equal to B and a slave that
        // fails validation give UNKNOWN, while master equal to B and a valid slave different from
        // B give INCORRECT.
        boolean isUnknown = false;
        if (isFirmwareVersionValid(master)) {
            if (!bundled.equals(master)) {
                return FirmVersionCheckResult.INCORRECT;
            }
        } else {
            isUnknown = true;
        }

        if (isFirmwareVersionValid(slave)) {
            if (!bundled.equals(slave)) {
                return FirmVersionCheckResult.INCORRECT;
            }
        } else {
            isUnknown = true;
        }

        if (isUnknown) {
            return FirmVersionCheckResult.UNKNOWN;
        } else {
            return FirmVersionCheckResult.CORRECT;
        }
    }

    /**
     * Runs when the accessory reconnects in FOTA_REBOOTING: it reads the device versions again and
     * decides whether the update took effect, with the timeout armed until the answer arrives.
     */
    private void checkFotaComplete() {
        HostAppLog.d(LOG_TAG, "checkFotaComplete");
        resetFotaTimeout();
        DeviceFirmwareVersionReceiver.OnGetFirmwareCallback
                onGetFirmwareCallback = new DeviceFirmwareVersionReceiver.OnGetFirmwareCallback() {
            @Override
            public void onGetFirmware(ResultCode resultCode, String master, String slave) {
                HostAppLog.d(LOG_TAG, "checkFotaComplete onGetFirmware: master=" + master + ", slave=" + slave);
                cleanUpFotaTimeout();
                // Only ResultCode.Error is treated as failure here; any other result code still
                // goes on to the version comparison.
                if (resultCode == ResultCode.Error) {
                    mFotaController.setFotaState(
                            FotaStateType.FOTA_FAILED,
                            FotaStateFailed.createArgs(Xea20FotaStateFailed.FotaFailedReason.UNKNOWN.getValue()));
                    return;
                }
                switch (checkFirmwareVersion(master, slave)) {
                    case CORRECT:
                        mFotaController.setFotaState(FotaStateType.FOTA_COMPLETE, null);
                        break;
                    case INCORRECT:
                        mFotaController.setFotaState(
                                FotaStateType.FOTA_FAILED,
                                FotaStateFailed.createArgs(
                                        Xea20FotaStateFailed.FotaFailedReason.UNKNOWN.getValue()));
                        break;
                    // An unresolved comparison returns the state to FOTA_NOT_RUNNING instead of
                    // reporting success or failure.
                    case UNKNOWN:
                        // fall through
                    default:
                        mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
                        break;
                }
            }
        };
        DeviceFirmwareVersionReceiver receiver = new DeviceFirmwareVersionReceiver(this, onGetFirmwareCallback);
        mAccessoryController.getLastAccessory().post(new GetFirmwareVersionRequest(receiver));
    }

    /*
     * Stop the clean up timer for Fota canceled.
     */
    private void cleanUpFotaTimeout() {
        HostAppLog.d(LOG_TAG, "cleanUpFotaTimeout");
        mMainHandler.removeCallbacks(mTimeoutRunnable);
    }

    /*
     * Connect EGFW platform and Xea20DeviceFirmwareObserveService.
     */
    private void connectPlatformService() {
        // The observe service can only be looked up once the platform exists, so lookup and
        // handler registration run in the creation callback.
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                mXea20DeviceFirmWareObserveService =
                        mEgfwClientController.findRegisteredPlatformService(Xea20DeviceFirmwareObserveService.class);
                mXea20DeviceFirmWareObserveService.setRequestHandler(mXea20DeviceFirmWareObserveRequestHandler);
            }
        });
    }

    /*
     * Get firmware version from the bundled firmware image.
     */
    private String getBundledFirmwareVersion() {
        // Returns null when the resource is missing, the read gives fewer than four bytes or the
        // stream fails to close; isFirmwareVersionValid is then expected to reject that null.
        final int readSize = FIRMWARE_IMAGE_VERSION_BYTE_SIZE;
        String firmwareVersion = null;

        try {
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.firmware);
            byte[] versionHex = new byte[readSize];
            int result = 0;
            boolean isClosed = false;
            try {
                result = inputStream.read(versionHex);
            } catch (IOException e) {
                HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: failed to read stream", e);
            } finally {
                try {
                    inputStream.close();
                    isClosed = true;
                } catch (IOException e) {
                    HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: failed to close stream", e);
                }
            }
            // No version is reported when the stream could not be closed.
            if (!isClosed) {
                return null;
            }
            // A short read, including -1 at end of stream, is logged and leaves the version null.
            if (result == readSize) {
                // A zero detail byte is left out; otherwise it is added as a character. For
                // example, bytes 1, 2, 3, 0 give "1.2.3", and bytes 1, 2, 3, 97 give "1.2.3a".
                String format = (versionHex[FIRMWARE_IMAGE_DETAIL_VERSION_OFFSET] == 0)
                        ? "%d.%d.%d" : "%d.%d.%d%c";
                firmwareVersion = String.format(Locale.US, format,
                        versionHex[FIRMWARE_IMAGE_MAJOR_VERSION_OFFSET],
                        versionHex[FIRMWARE_IMAGE_MINOR_VERSION_OFFSET],
                        versionHex[FIRMWARE_IMAGE_BUILD_VERSION_OFFSET],
                        versionHex[FIRMWARE_IMAGE_DETAIL_VERSION_OFFSET]);
                HostAppLog.d(LOG_TAG, "getBundledFirmwareVersion: version=" + firmwareVersion);
            } else {
                HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: read size error(" + result + ")");
            }
        } catch (Resources.NotFoundException e) {
            HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: fota image is not found", e);
        }

        return firmwareVersion;
    }

    /**
     * Wraps Xea20DevicePartVersion.validateFirmwareVersion and logs rejected values, so each
     * failed check appears in the log.
     */
    private boolean isFirmwareVersionValid(String version) {
        boolean result = Xea20DevicePartVersion.validateFirmwareVersion(version);
        if (!result) {
            HostAppLog.w(LOG_TAG, "isFirmwareVersionValid: invalid version: " + version);
        }
        return result;
    }

    /**
     * False when any of the master, slave or bundled versions is invalid; only with all three
     * valid is the decision passed to FotaVersionChecker.
     */
    private boolean isNewFirmwareVersion(String master, String slave) {
        HostAppLog.d(LOG_TAG, "isNewFirmwareVersion: master=" + master
                + ", slave=" + slave);
        if (!isFirmwareVersionValid(master)) {
            return false;
        } else if (!isFirmwareVersionValid(slave)) {
            return false;
        } else {
            String bundled = getBundledFirmwareVersion();
            if (!isFirmwareVersionValid(bundled)) {
                return false;
            }

            return FotaVersionChecker.needsUpdateFirmware(
                    master, slave, bundled);
        }
    }

    // Start the clean up timer for Fota canceled.
    private void resetFotaTimeout() {
        HostAppLog.d(LOG_TAG, "resetFotaTimeout");
        // Removing before posting keeps at most one pending timeout, so each call restarts the
        // full two minutes.
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mMainHandler.postDelayed(mTimeoutRunnable, FOTA_TIMEOUT_MS);
    }

    /**
     * Clears the last abort reason, creates a session on the last accessory, attaches the listener
     * before start() so it receives the session's first phases, then arms the timeout. It returns
     * true whenever no exception is thrown.
     */
    private boolean startFotaSession(FotaUpdateEventListener eventListener) {
        mLastFailedReason = null;

        // Create session.
        CreateFirmwareUpdateSessionRequest request = new CreateFirmwareUpdateSessionRequest();
        mAccessoryController.getLastAccessory().post(request);
        // The session object is taken from the request's synchronous response and kept for later
        // download, update, abort and phase queries.
        mSession = (SdicFirmwareUpdateSession) request.getSyncResponse();

        // Initialize Session and start it.
        mSession.init(eventListener);
        mSession.start();

        resetFotaTimeout();

        return true;
    }

    /**
     * Checks run in a fixed order and report the first blocking reason found: an image must be
     * chosen, both device versions must be known and not "Unknown", and the battery check must be
     * OK.
     */
    private boolean tryStartFota(String filePath, int resId, Xea20FotaProvider.BlockedListener listener) {
        if ((filePath == null || filePath.isEmpty()) && (resId == 0)) {
            HostAppLog.w(LOG_TAG, "tryStartFota: target image is not selected.");
            return false;
        }

        // The versions are "Unknown" after a disconnect or timeout, so these checks block a start
        // until they have been read again.
        Xea20FotaController.DeviceFirmwareVersion fwVersion = mFotaController.getDeviceFirmwareVersion();
        if (fwVersion == null) {
            HostAppLog.d(LOG_TAG, "tryStartFota: firmwareVersion is null.");
            listener.onBlocked(Xea20FotaController.FotaStartBlockedReason.INACTIVE);
            return false;
        }
        if (fwVersion.master.equals("Unknown")) {
            HostAppLog.d(LOG_TAG, "tryStartFota: master version is unknown.");
            listener.onBlocked(Xea20FotaController.FotaStartBlockedReason.INACTIVE);
            return false;
        }
        if (fwVersion.slave.equals("Unknown")) {
            HostAppLog.d(LOG_TAG, "tryStartFota: slave version is unknown.");
            listener.onBlocked(Xea20FotaController.FotaStartBlockedReason.INACTIVE);
            return false;
        }

        // DEVICE_TOO_LOW maps to DEVICE_LOW_BATTERY, and an unknown slave level maps to INACTIVE.
        FotaBatteryStatus batteryStatus = requestFotaBatteryCheck();
        if (batteryStatus == FotaBatteryStatus.DEVICE_TOO_LOW) {
            HostAppLog.d(LOG_TAG, "tryStartFota: master device is low battery.");
            listener.onBlocked(Xea20FotaController.FotaStartBlockedReason.DEVICE_LOW_BATTERY);
            return false;
        } else if (batteryStatus == FotaBatteryStatus.UNKNOWN) {
            HostAppLog.d(LOG_TAG, "tryStartFota: unknown error.");
            listener.onBlocked(Xea20FotaController.FotaStartBlockedReason.INACTIVE);
            return false;
        }

        return startFotaSession(new FotaUpdateEventListener(filePath, resId, this));
    }

    /**
     * Records the reason and aborts the running session; the session's Aborted phase later turns
     * the reason into a state. The timeout is restarted rather than cleared, so an abort that
     * never completes is retried by the timeout runnable.
     */
    @Override
    public boolean abort(Xea20FotaStateFailed.FotaFailedReason reason) {
        HostAppLog.d(LOG_TAG, "abort: reason=" + reason);
        if (mSession != null) {
            resetFotaTimeout();
            mLastFailedReason = reason;
            mSession.abort();
            return true;
        } else {
            HostAppLog.w(LOG_TAG, "abort: session is null.");
            return false;
        }
    }

    /**
     * Undoes enable(): removes this bridge from the current accessory, the accessory controller,
     * the FOTA controller's provider slot and the NFMI notifier. A second call without an enable()
     * in between returns early.
     */
    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "disable");
        if (!mIsEnabled) {
            HostAppLog.d(LOG_TAG, "disable: Fota feature is already disabled");
            return;
        }

        mIsEnabled = false;
        if (mAccessoryForUnregister != null) {
            mAccessoryForUnregister.unregisterConnectionStateListener(this);
        }
        mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        mFotaController.removeProvider();
        ConnectionController connectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
        connectionController.unregisterNfmiConnectionNotifer(this);
    }

    /**
     * Registers as provider and listener, publishes the bundled image version, and, if the last
     * accessory is already connected, asks it for versions and then checks whether an update is
     * available. A second call without a disable() in between returns early.
     */
    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
        if (mIsEnabled) {
            HostAppLog.d(LOG_TAG, "enable: Fota feature is already enabled");
            return;
        }

        mIsEnabled = true;
        mAccessoryController.registerAccessoryListener(mAccessoryListener);
        mFotaController.setProvider(this);
        mFotaController.setBundledFirmwareVersion(getBundledFirmwareVersion());
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        accessory.registerConnectionStateListener(this);
        mAccessoryForUnregister = accessory;

        if (accessory.isConnected()) {
            DeviceFirmwareVersionReceiver.OnGetFirmwareCallback
                    onGetFirmwareCallback = new DeviceFirmwareVersionReceiver.OnGetFirmwareCallback() {
                @Override
                public void onGetFirmware(ResultCode resultCode, String master, String slave) {
                    // Runs whatever the result code is; changeStateToAvailable makes its own
                    // request if the versions are still missing or invalid.
                    changeStateToAvailable();
                }
            };
            DeviceFirmwareVersionReceiver receiver = new DeviceFirmwareVersionReceiver(this, onGetFirmwareCallback);
            accessory.post(new GetFirmwareVersionRequest(receiver));
        }

        ConnectionController connectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
        connectionController.registerNfmiConnectionNotifer(this);
    }

    @Override
    public int getBatteryThreshold() {
        return FOTA_BATTERY_THRESHOLD;
    }

    /**
     * Null before the first session has been created; afterwards, the phase reported by the most
     * recent session.
     */
    @Override
    public FotaPhase getSdicLibPhase() {
        if (mSession != null) {
            return mSession.getPhase();
        }
        return null;
    }

    /**
     * A reconnect while FOTA_REBOOTING is the device returning after an update and leads to the
     * completion check; any other reconnect looks for an available update.
     */
    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected");
        if (mFotaController.getFotaState().getType() == FotaStateType.FOTA_REBOOTING) {
            checkFotaComplete();
        } else {
            changeStateToAvailable();
        }
    }

    @Override
    public void onAccessoryConnectionFailed(ConnectionFailedType connectionFailedType) {
        HostAppLog.d(LOG_TAG, "onAccessoryConnectionFailed: type=" + connectionFailedType);
    }

    /**
     * A disconnect during FOTA_REBOOTING is expected and changes nothing, leaving the timeout
     * armed. Any other disconnect marks the versions "Unknown"; a run in the preparing,
     * transferring or transfer-complete state fails with UNKNOWN, FOTA_FAILED stays as it is, and
     * every other state returns to FOTA_NOT_RUNNING.
     */
    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected");
        FotaStateType state = mFotaController.getFotaState().getType();

        if (state != FotaStateType.FOTA_REBOOTING) {
            mFotaController.setDeviceFirmwareVersion("Unknown", "Unknown");
            if (state == FotaStateType.FOTA_PREPARING_TO_TRANSFER
                    || state == FotaStateType.FOTA_TRANSFERRING
                    || state == FotaStateType.FOTA_TRANSFER_COMPLETE) {
                cleanUpFotaTimeout();
                mFotaController.setFotaState(FotaStateType.FOTA_FAILED,
                        FotaStateFailed.createArgs(Xea20FotaStateFailed.FotaFailedReason.UNKNOWN.getValue()));
            } else if (state != FotaStateType.FOTA_FAILED) {
                mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
            }
        }
    }

    /**
     * Only a new NFMI connection triggers a check; losing the connection changes nothing here.
     */
    @Override
    public void onChange(Boolean isConnected) {
        HostAppLog.d(LOG_TAG, "onChange: NFMI connection=" + isConnected);
        if (isConnected) {
            changeStateToAvailable();
        }
    }

    /**
     * Always returns true; the availability check it starts may finish later, after a version
     * request.
     */
    @Override
    public boolean prepare() {
        HostAppLog.d(LOG_TAG, "prepare");
        changeStateToAvailable();
        return true;
    }

    @Override
    public void registerLibPhaseChangeListener(FotaLibPhaseChangeListener listener) {
        mPhaseChangeNotifier.addListener(listener);
    }

    @Override
    public FotaBatteryStatus requestFotaBatteryCheck() {
        return checkBatteryStatus();
    }

    /**
     * Starts from the raw resource only when the state is FOTA_NEW_FIRMWARE_AVAILABLE; a null path
     * makes the listener download from the resource id.
     */
    @Override
    public boolean startFota(int rawId, Xea20FotaProvider.BlockedListener listener) {
        HostAppLog.d(LOG_TAG, "startFota");
        if (mFotaController.getFotaState().getType() != FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE) {
            HostAppLog.w(LOG_TAG, "startFota: Fota state is not available.");
            return false;
        }

        return tryStartFota(null, rawId, listener);
    }

    /**
     * Path form of startFota with the same state guard; a resource id of 0 means only the path is
     * used, so an empty or null path is rejected in tryStartFota.
     */
    @Override
    public boolean startFota(String filePath, Xea20FotaProvider.BlockedListener listener) {
        HostAppLog.d(LOG_TAG, "startFota");
        if (mFotaController.getFotaState().getType() != FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE) {
            HostAppLog.w(LOG_TAG, "startFota: Fota state is not available.");
            return false;
        }

        return tryStartFota(filePath, 0, listener);
    }

    @Override
    public void unregisterLibPhaseChangeListener(FotaLibPhaseChangeListener listener) {
        mPhaseChangeNotifier.removeListener(listener);
    }

}
