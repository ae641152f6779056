/*
 * Holds the state of a firmware update and passes update requests on to a Xea20FotaProvider set
 * through setProvider. Until a provider is set, provider-backed calls log a warning and return
 * false, null, -1 or UNKNOWN. New states built by the state factory go to the state notifier.
 * Blocked starts come back through onBlocked, because startFota hands the controller itself to the
 * provider as its BlockedListener; each blocked reason is then passed to the blocked notifier.
 */
package com.velnenor.hostapp.xea20.features.fota;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.device.FotaPhase;
import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea20.features.fota.state.Xea20FotaStateFactory;
import com.velnenor.hostapp.xea20.features.fota.state.Xea20FotaStateFailed;

public class Xea20FotaController implements Xea20FotaProvider.BlockedListener {

    private static final Class<Xea20FotaController> LOG_TAG = Xea20FotaController.class;

    /**
     * Returned by getBatteryThreshold when no provider is set.
     */
    private static final int FOTA_BATTERY_THRESHOLD_UNKNOWN = -1;

    public static final String FEATURE_NAME = "xea20_feature_fota";

    private final Context mContext;

    private final Xea20FotaStateFactory mStateFactory;

    private final ChangeNotifier<FotaState> mStateChangeNotifier =
            new ChangeNotifier<>();

    private final ChangeNotifier<FotaStartBlockedReason> mBlockedNotifier =
            new ChangeNotifier<>();

    /**
     * Null until setProvider is called, and again after removeProvider; isReady checks only this
     * field.
     */
    private Xea20FotaProvider mFotaProvider;

    /**
     * Set first by the constructor and replaced only through setFotaState.
     */
    private FotaState mState;

    private String mBundledFirmwareVersion;

    private DeviceFirmwareVersion mDeviceFirmwareVersion;

    /**
     * Only stored and returned; nothing in this class acts on it.
     */
    private boolean mIsCommandInteracting;

    /**
     * Public abort reasons, each mapped to the failure reason the provider's abort receives.
     */
    public enum AbortReason {

        BY_USER(Xea20FotaStateFailed.FotaFailedReason.BY_USER),

        TIMEOUT(Xea20FotaStateFailed.FotaFailedReason.TIMEOUT),

        UNKNOWN(Xea20FotaStateFailed.FotaFailedReason.UNKNOWN);

        private final Xea20FotaStateFailed.FotaFailedReason mReason;

        AbortReason(Xea20FotaStateFailed.FotaFailedReason reason) {
            mReason = reason;
        }

        Xea20FotaStateFailed.FotaFailedReason getReason() {
            return mReason;
        }
    }

    /**
     * Values a provider reports through onBlocked; the controller passes them on to the blocked
     * notifier unchanged.
     */
    public enum FotaStartBlockedReason {

        INACTIVE,

        DEVICE_LOW_BATTERY,

        TIMEOUT,

        UNKNOWN
    }


    public Xea20FotaController(Context context) {
        mContext = context;
        mStateFactory = new Xea20FotaStateFactory(mContext);

        // mState is still null here, so setFotaState accepts the factory's result without
        // comparing; no listener can be registered yet.
        setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
    }

    private boolean isReady() {
        if (mFotaProvider == null) {
            HostAppLog.w(LOG_TAG, "isReady: controller is not ready");
            return false;
        }
        return true;
    }

    /*
     * Feature API methods.
     */

    public boolean abort(AbortReason reason) {
        HostAppLog.d(LOG_TAG, "abort: reason=" + reason);
        if (isReady()) {
            // Aborting is refused while no update runs, and false is returned without calling the
            // provider; mState must be non-null here.
            if (mState.getType() != FotaStateType.FOTA_NOT_RUNNING) {
                return mFotaProvider.abort(reason.getReason());
            } else {
                HostAppLog.w(LOG_TAG, "abort: state is not running.");
            }
        }
        return false;
    }

    public int getBatteryThreshold() {
        if (isReady()) {
            return mFotaProvider.getBatteryThreshold();
        }
        return FOTA_BATTERY_THRESHOLD_UNKNOWN;
    }

    public String getBundledFirmwareVersion() {
        return mBundledFirmwareVersion;
    }

    public DeviceFirmwareVersion getDeviceFirmwareVersion() {
        return mDeviceFirmwareVersion;
    }

    public FotaState getFotaState() {
        return mState;
    }

    /**
     * Return <code>null</code> if this Xea20FotaController is not ready.
     */
    public FotaPhase getLibPhase() {
        if (isReady()) {
            return mFotaProvider.getSdicLibPhase();
        }
        HostAppLog.w(LOG_TAG, "getLibPhase: controller is not ready");
        return null;
    }

    public boolean isCommandInteracting() {
        return mIsCommandInteracting;
    }

    @Override
    public void onBlocked(FotaStartBlockedReason reason) {
        // Called by the provider after startFota was given this controller; hands the reason to
        // the blocked notifier.
        mBlockedNotifier.notifyChange(reason);
    }

    public boolean prepare() {
        HostAppLog.d(LOG_TAG, "prepare");
        if (isReady()) {
            return mFotaProvider.prepare();
        }
        return false;
    }

    public void registerBlockedListener(FotaBlockedListener listener) {
        mBlockedNotifier.addListener(listener);
    }

    public void registerLibPhaseChangeListener(FotaLibPhaseChangeListener listener) {
        // Registration goes straight to the current provider; without one the listener is dropped,
        // not kept for a later setProvider.
        if (isReady()) {
            mFotaProvider.registerLibPhaseChangeListener(listener);
        }
    }

    public void registerStateChangeListener(FotaStateChangeListener listener) {
        mStateChangeNotifier.addListener(listener);
    }

    public void removeProvider() {
        // After clearing, every provider-backed call falls back to its not-ready result.
        if (isReady()) {
            mFotaProvider = null;
        }
    }

    public FotaBatteryStatus requestBatteryCheck() {
        if (isReady()) {
            return mFotaProvider.requestFotaBatteryCheck();
        }
        return FotaBatteryStatus.UNKNOWN;
    }

    public void setBundledFirmwareVersion(String bundledFirmwareVersion) {
        mBundledFirmwareVersion = bundledFirmwareVersion;
    }

    public void setCommandInteracting(boolean commandInteracting) {
        mIsCommandInteracting = commandInteracting;
    }

    public void setDeviceFirmwareVersion(String slave, String master) {
        // Callers pass slave first, but the holder's constructor takes master first, so the two
        // are swapped here.
        mDeviceFirmwareVersion = new DeviceFirmwareVersion(master, slave);
    }

    public void setFotaState(FotaStateType stateType,
                             Bundle argument) {
        // The factory builds the state from the type and Bundle; the result is compared with the
        // current state before anything changes.
        FotaState newState = mStateFactory.create(stateType, argument);

        // The first call always replaces the null state. Later calls need a non-null state that
        // isEqual reports as different; for example, setting FOTA_NOT_RUNNING twice skips the
        // second call when isEqual matches, and listeners hear nothing.
        if (mState == null ||
            (newState != null && !mState.isEqual(newState))) {
            if (mState != null) {
                // The outgoing state is left before the new one is stored and announced.
                mState.leave();
            }
            mState = newState;
            HostAppLog.d(LOG_TAG, "setFotaState: " + mState);
            mStateChangeNotifier.notifyChange(mState);
        } else {
            HostAppLog.d(LOG_TAG, "setFotaState: skip update");
        }
    }

    public void setProvider(Xea20FotaProvider provider) {
        // Replaces any earlier provider; phase listeners registered with the old provider are not
        // moved over.
        mFotaProvider = provider;
    }

    public boolean startFota(int fileResourceId) {
        HostAppLog.d(LOG_TAG, "startFota: rawResId=" + fileResourceId);
        if (isReady()) {
            // Passes itself so the provider can report a blocked start through onBlocked.
            return mFotaProvider.startFota(fileResourceId, this);
        }
        return false;
    }

    public boolean startFota(String imagePath) {
        HostAppLog.d(LOG_TAG, "startFota: imagePath=" + imagePath);
        if (isReady()) {
            return mFotaProvider.startFota(imagePath, this);
        }
        return false;
    }

    public void unregisterBlockedListener(FotaBlockedListener listener) {
        mBlockedNotifier.removeListener(listener);
    }

    public void unregisterLibPhaseChangeListener(FotaLibPhaseChangeListener listener) {
        if (isReady()) {
            mFotaProvider.unregisterLibPhaseChangeListener(listener);
        }
    }

    public void unregisterStateChangeListener(FotaStateChangeListener listener) {
        mStateChangeNotifier.removeListener(listener);
    }

    /*
     * End of feature API methods.
     */

    public static class DeviceFirmwareVersion {

        public final String master;

        public final String slave;

        /**
         * Package-private, so outside this package only setDeviceFirmwareVersion creates it.
         */
        DeviceFirmwareVersion(String master, String slave) {
            this.master = master;
            this.slave = slave;
        }
    }
}
