/*
 * Shows a closable card pointing to the update history screen once the connected device's firmware
 * is at least the app's bundled firmware version. onStartLoading looks up the FOTA and device-info
 * features, registers for device-info changes and may create the card; onChange reruns the same
 * test on each new DeviceInfo and triggers a reload, and onReset unregisters. The card stays
 * hidden once its close button has stored the closed flag in default shared preferences.
 */
package com.velnenor.hostapp.xea20.cards;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.UpdateHistoryActivity;
import com.velnenor.hostapp.xea20.cards.FirstRunCardPreferenceManager.FirstRunCardType;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;
import com.velnenor.hostapp.xea20.util.Xea20VersionUtil;

public class UpdateHistoryCardLoader extends BaseFirstRunCardLoader implements DeviceInfoListener {

    private ClosableCardItem mClosableCardItem;

    /**
     * Both features are fetched by string id on every start; if the device-info controller is
     * null, no listener is registered and onChange never fires.
     */
    private Xea20FotaController mFotaController;

    private DeviceInfoController mDeviceInfoController;

    /**
     * Latest info from onChange; null until the first callback, which makes isNewFirmwareDevices
     * return false.
     */
    private DeviceInfo mDeviceInfo;

    private final Runnable mFirstCardTapRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), UpdateHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    private ClosableCardItem.CloseButtonClickListener mCloseButtonClickListener = new ClosableCardItem.CloseButtonClickListener() {
        @Override
        public void onCloseButtonClicked() {
            putAlreadyUpdateHistorySmallCardClosedState(true);
        }
    };

    private boolean isAlreadyUpdateHistorySmallCardClosed() {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isClosed = sharedPreferences.getBoolean(getContext()
                .getString(R.string.update_history_small_card_closed_preference_key), false);
        return isClosed;
    }

    /**
     * Takes the last entry of getVersions and compares its slave and master versions with the
     * bundled firmware version, all turned into integers. Any value left at -1 (no info, no
     * entries, or a version that maps to -1) gives false. Example: slave 5, master 5, bundled 4
     * gives true; bundled 6 gives false.
     */
    private boolean isNewFirmwareDevices(){

        int slaveBundledImpl = -1;
        int masterBundledImpl = -1;
        int FotaImpl = -1;

        if(mDeviceInfo != null) {

            DevicePartVersion devicePartVersion = null;

            for (DevicePartVersion version : mDeviceInfo.getVersions()) {
                devicePartVersion = version;
            }

            if(devicePartVersion != null) {
                slaveBundledImpl = Xea20VersionUtil.getVersionValue(devicePartVersion.getSlaveVersion());
                masterBundledImpl = Xea20VersionUtil.getVersionValue(devicePartVersion.getMasterVersion());
                FotaImpl = Xea20VersionUtil.getVersionValue(mFotaController.getBundledFirmwareVersion());
            }
        }

        return slaveBundledImpl != -1
                && masterBundledImpl != -1 && FotaImpl != -1 && (FotaImpl <= slaveBundledImpl && FotaImpl <= masterBundledImpl);
    }

    private void putAlreadyUpdateHistorySmallCardClosedState(boolean isSmallCardClosed) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean(getContext()
                                .getString(R.string.update_history_small_card_closed_preference_key),
                        isSmallCardClosed)
                .apply();
    }

    public UpdateHistoryCardLoader(int viewType) {
        super(viewType);
    }

    @Override
    protected FirstRunCardType getFirstRunCardType() {
        return FirstRunCardType.UPDATE_HISTORY;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        return mClosableCardItem;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        mFotaController = (Xea20FotaController) Feature.get("xea20_feature_fota", getContext());
        mDeviceInfoController = (DeviceInfoController) Feature.get("swap_feature_device_info", getContext());

        // Registered even when the card was already closed, matching the unconditional unregister
        // in onReset; onChange checks the closed flag itself.
        if (mDeviceInfoController != null) {
            mDeviceInfoController.registerListener(this);
        }

        if(isAlreadyUpdateHistorySmallCardClosed()) {
            return;
        }

        // With no DeviceInfo received yet this is false; the card can then appear later through
        // onChange.
        if(isNewFirmwareDevices()) {
            createUpdateHistoryCardItem();
        }
    }

    @Override
    protected void onReset() {
        if (mDeviceInfoController != null) {
            mDeviceInfoController.unregisterListener(this);
        }
    }

    /**
     * Stores the new info, then creates the item and asks the loader to reload so loadInBackground
     * returns it; a later change after creation just reloads the same item.
     */
    @Override
    public void onChange(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        if(isNewFirmwareDevices() && !isAlreadyUpdateHistorySmallCardClosed()) {
            createUpdateHistoryCardItem();
            onContentChanged();
        }
    }

    /**
     * The null guard makes the start path and the change callback share one item.
     */
    protected void createUpdateHistoryCardItem() {

        if (mClosableCardItem== null) {
            mClosableCardItem = new ClosableCardItem(mViewType,
                    true,
                    R.string.host_strings_new_function_title_txt,
                    R.string.host_strings_new_function_desc_txt,
                    R.drawable.card_sss_announce2,
                    R.drawable.card_sss_announce2,
                    mFirstCardTapRunnable,
                    FirstRunCardType.UPDATE_HISTORY,
                    mCloseButtonClickListener,
                    true);
        }
    }
}
