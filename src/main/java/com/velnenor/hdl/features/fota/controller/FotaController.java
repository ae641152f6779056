package com.velnenor.hdl.features.fota.controller;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.OnFotaNeededListener;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;
import com.velnenor.hdl.features.fota.state.FotaStateFactory;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hdl.features.fota.storage.FotaImage;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Manager class to perform operations regarding device firmware update.
 */
public class FotaController {

    /** Unique feature name to identify FotaController in a FeatureCache. */
    public static final String FEATURE_NAME = "hdl_feature_fota";
    private static final Class<FotaController> LOG_TAG = FotaController.class;

    private FotaProvider mFotaProvider;
    private final FotaImageStorage mFotaImageStorage;
    /**
     * Not sticky: listeners registered later do not get the current state; they must call
     * getFotaState.
     */
    private ChangeNotifier<FotaState> mFotaStateChangeNotifier = new ChangeNotifier<FotaState>();
    private FotaState mFotaState;
    private LinkedList<FotaImage> mPendingFotaUpdates = new LinkedList<FotaImage>();
    /**
     * Counts images completed in the current batch; reset only when a non-empty batch is set or
     * the updates are cleared.
     */
    private int mCompletedPendingUpdates = 0;
    /**
     * Survives completion of the last image so callers can still read it after the state goes to
     * FOTA_COMPLETE.
     */
    private FotaImage mLastCompletedUpdate = null;
    protected FotaStateFactory mFotaStateFactory;

    /**
     * Creates a FotaController instance.
     *
     * @param context Application context.
     * @param fotaImageStorage The cache storage.
     */
    public FotaController(Context context, FotaImageStorage fotaImageStorage) {
        mFotaImageStorage = fotaImageStorage;
        // Called while mFotaState is still null, so setFotaStateFactory skips reapplying a state;
        // the initial state is created on the next line.
        setFotaStateFactory(new FotaStateFactory(context));
        mFotaState = mFotaStateFactory.create(FotaStateType.FOTA_NOT_RUNNING);
    }

    private boolean isFotaProviderSet() {
        if (!isFotaControllerReady()) {
            HostAppLog.d(LOG_TAG, "isFotaProviderSet: Fota provider is not set");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears all pending Fota updates and resets the Fota state to not running.
     */
    public void clearPendingFotaUpdates() {
        mPendingFotaUpdates.clear();
        mLastCompletedUpdate = null;
        mCompletedPendingUpdates = 0;
        // A null params bundle is passed; the factory receives no extra parameters.
        setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
    }

    /**
     * Complete the current pending Fota and set the next pending one.
     */
    public void completeCurrentPendingFotaUpdate() {
        // Completing with an empty queue changes no counters and only sets FOTA_COMPLETE.
        if (!mPendingFotaUpdates.isEmpty()) {
            mLastCompletedUpdate = mPendingFotaUpdates.getFirst();
            mPendingFotaUpdates.removeFirst();
            mCompletedPendingUpdates++;
        }
        // More images left means back to preparing, which FotaAnalytics ignores because the upload
        // number is past 1.
        FotaStateType stateType = !mPendingFotaUpdates.isEmpty() ?
                FotaStateType.FOTA_PREPARING_TO_TRANSFER : FotaStateType.FOTA_COMPLETE;
        setFotaState(stateType, null);
    }

    /**
     * Execute the next Fota among the pending Fota updates.
     */
    public void executeNextPendingFotaUpdate() {
        // Without a provider nothing starts and no state change is made.
        if (!isFotaProviderSet()) {
            return;
        }
        if (!mPendingFotaUpdates.isEmpty()) {
            mFotaProvider.startFota(mPendingFotaUpdates.getFirst());
        } else {
            HostAppLog.d(LOG_TAG, "Pending FOTA does not exist");
        }
    }

    /**
     * Gets an Fota image from the storage.
     *
     * @param index The image index.
     * @return The Fota image
     */
    public FotaImage getFotaImage(int index) {
        return mFotaImageStorage.getFotaImage(index);
    }

    /**
     * @return This method returns the current FOTA state.
     */
    public FotaState getFotaState() {
        if (null == mFotaState) {
            HostAppLog.d(LOG_TAG, "getFotaState: mFotaState is null");
        }
        return mFotaState;
    }

    /**
     * @return The last Fota update that was completed.
     */
    public FotaImage getLastCompletedFotaUpdate() {
        return mLastCompletedUpdate;
    }

    /**
     * @return The next Fota update or null if there are none.
     */
    public FotaImage getNextPendingFotaUpdate() {
        // Peeks only; the image stays queued until completeCurrentPendingFotaUpdate removes it.
        return !mPendingFotaUpdates.isEmpty() ? mPendingFotaUpdates.getFirst() : null;
    }

    /**
     * @return Returns the pending Fota updates.
     */
    public List<FotaImage> getPendingFotaUpdates() {
        // Returns a copy, so callers cannot change the queue.
        return new ArrayList<FotaImage>(mPendingFotaUpdates);
    }

    /**
     * @return The number of the current pending update.
     */
    public int getPendingFotaUpload() {
        // One-based index of the image in progress, e.g. 2 after one image of the batch has
        // completed.
        return mCompletedPendingUpdates + 1;
    }

    /**
     * Returns true if the Fota provider is set, otherwise false.
     */
    public boolean isFotaControllerReady() {
        return mFotaProvider != null;
    }

    /**
     * Add this listener to receive information regarding state changes in Fota.
     *
     * @param fotaStateChangeListener The class added to the listener.
     */
    public void registerFotaStateChangeListener(FotaStateChangeListener fotaStateChangeListener) {
        mFotaStateChangeNotifier.addListener(fotaStateChangeListener);
    }

    /**
     * Set the Fota Provider to null.
     */
    public void removeFotaProvider() {
        mFotaProvider = null;
    }

    /**
     * Checks battery level and notifies the given listener whether it's ready to do a
     * firmware upgrade. Reports UNKNOWN when no Fota provider is set.
     */
    public void requestBatteryCheck(OnFotaBatteryCheckListener fotaBatteryCheckListener) {
        if (!isFotaProviderSet()) {
            // Answers at once, on the caller's thread, with UNKNOWN when no provider is set.
            fotaBatteryCheckListener.onChange(FotaBatteryStatus.UNKNOWN);
            return;
        }
        mFotaProvider.requestBatteryCheck(fotaBatteryCheckListener);
    }

    /**
     * Checks to see if a firmware update is necessary.
     * @param fotUpdateNeededListener A listener with the response.
     */
    public void requestFotaNeededCheck(OnFotaNeededListener fotUpdateNeededListener) {
        if (!isFotaProviderSet()) {
            // With no provider, reports an empty list, meaning no update is needed.
            fotUpdateNeededListener.onChange(new ArrayList<FotaImage>());
            return;
        }
        mFotaProvider.requestFotaUpdateNeededCheck(mFotaImageStorage.getFotaImages(),
                fotUpdateNeededListener);
    }

    /**
     * Set the Fota Provider that will control the Fota functionality.
     */
    public void setFotaProvider(FotaProvider fotaProvider) {
        mFotaProvider = fotaProvider;
    }

    /**
     * Sets the current Fota state and notifies the listeners when it changes.
     *
     * @param fotaStateType The new Fota state.
     * @param params Bundle representing parameters to be used in the creation of the State.
     * @return true when the state was changed, false otherwise.
     */
    public boolean setFotaState(FotaStateType fotaStateType, Bundle params) {
        HostAppLog.d(LOG_TAG, "setFotaState: " + fotaStateType.name());
        // A null result from the factory leaves the current state untouched and sends no
        // notification.
        FotaState fotaState = mFotaStateFactory.create(fotaStateType, params);
        if (fotaState == null) {
            return false;
        }
        // Listeners are notified only on a real change, as judged by isEqual; the old state's
        // leave() runs before the new state is published.
        if (mFotaState == null || !mFotaState.isEqual(fotaState)) {
            if (mFotaState != null) {
                mFotaState.leave();
            }
            mFotaState = fotaState;
            mFotaStateChangeNotifier.notifyChange(mFotaState);
            return true;
        }
        return false;
    }

    /**
     * Sets the State factory responsible of creating the states and re-applies the current
     * state type with it.
     *
     * @param stateFactory The State factory.
     */
    public void setFotaStateFactory(FotaStateFactory stateFactory) {
        mFotaStateFactory = stateFactory;
        // Rebuilds the current state type with the new factory; the state then changes only if
        // isEqual says it differs.
        if (getFotaState() != null) {
            setFotaState(getFotaState().getType(), null);
        }
    }

    /**
     * Replaces the pending updates and optionally notifies that new firmware is available.
     *
     * @param pendingFotaUpdates The pending Fota updates.
     * @param updateGui True if the Fota gui should be notified else false
     */
    public void setPendingFotaUpdates(List<FotaImage> pendingFotaUpdates, boolean updateGui) {
        // An empty list still clears the queue and the last completed update, but keeps the
        // completed counter and the state.
        mPendingFotaUpdates.clear();
        mLastCompletedUpdate = null;
        mPendingFotaUpdates.addAll(pendingFotaUpdates);
        if (!mPendingFotaUpdates.isEmpty()) {
            // The counter resets only for a non-empty batch, so getPendingFotaUpload restarts at
            // 1.
            mCompletedPendingUpdates = 0;
            if (updateGui) {
                setFotaState(FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE, null);
            }
        }
    }

    /**
     * Remove this listener from the list of listeners.
     *
     * @param fotaStateChangeListener The class added to the listener.
     */
    public void unregisterFotaStateChangeListener(FotaStateChangeListener fotaStateChangeListener) {
        mFotaStateChangeNotifier.removeListener(fotaStateChangeListener);
    }

    /**
     * Ask the Fota provider to update the notification.
     */
    public void updateNotification() {
        if (!isFotaProviderSet()) {
            return;
        }
        mFotaProvider.requestNotificationUpdate();
    }
}
