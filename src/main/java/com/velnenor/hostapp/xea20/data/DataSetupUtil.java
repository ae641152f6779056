/*
 * Decides whether voice data should be updated, based on the stored must-update flag, the
 * downloadable archive size, the installed config and whether the voice assistant setup is
 * complete. When an update completes, it clears that flag and pushes the next check six hours
 * ahead.
 */
package com.velnenor.hostapp.xea20.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.util.concurrent.TimeUnit;

/**
 * Utility class.
 */
public final class DataSetupUtil {

    private static final Class<DataSetupUtil> LOG_TAG = DataSetupUtil.class;
    /**
     * Six hours, or 21,600,000 ms, added to the current time when an update completes.
     */
    private static final long CHECK_INTERVAL = TimeUnit.HOURS.toMillis(6);

    private DataSetupUtil() {
        //Do nothing
    }

    /**
     * Looks up DataSetup through the feature registry by FEATURE_NAME. Returns true only when
     * setup is complete and at least one of these holds: the config is unavailable, the archives
     * reach 2 MB, or the stored flag is set. For example, with setup complete, config available,
     * 500,000 bytes and the flag false, it returns false; the same with 3,000,000 bytes returns
     * true.
     */
    public static boolean shouldUpdateData(Context context) {

        DataSetup dataSetup = (DataSetup) Feature.get(DataSetup.FEATURE_NAME, context);

        final String tag = context.getString(R.string.pref_key_data_update_must_update);

        // When no value is stored, the default comes from a boolean resource rather than false.
        boolean isMustUpdateDataSetting = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(tag, context.getResources().getBoolean(
                        R.bool.default_data_update_must_update_for_large_data));

        boolean isCompletedVoiceAssistantSetup = new TutorialSettingsManager(context)
                .isVoiceAssistantSetupProgressCompleted();

        boolean isLargeCurrentData = dataSetup.getDownloadableArchivesTotalSize()
                >= 2 * DataSetup.MB;

        // The log call evaluates isInstalledConfigAvailable() separately from the decision below,
        // and each call also refreshes the wrapper held by DataSetup.
        HostAppLog.d(LOG_TAG, "dataSetup.isInstalledConfigAvailable : [%1s], "
                              + "isLargeCurrentData : [%2s], isMustUpdateDataSetting : [%3s] ",
                     dataSetup.isInstalledConfigAvailable(),
                     isLargeCurrentData,
                     isMustUpdateDataSetting);

        boolean shouldUpdate = (!dataSetup.isInstalledConfigAvailable()
                               || isLargeCurrentData || isMustUpdateDataSetting)
                               && isCompletedVoiceAssistantSetup;

        return shouldUpdate;
    }

    /**
     * Clears the must-update flag and sets the next check time to now plus CHECK_INTERVAL, which
     * is shorter than the one-day delay DataSetup writes when it postpones a download.
     */
    public static void storeCompletedDataUpdateSetting(Context context) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        String mustUpdateKey =
                context.getString(R.string.pref_key_data_update_must_update);

        sharedPreferences.edit().putBoolean(mustUpdateKey, false).apply();

        String timeStampKey = context.getString(
                R.string.pref_key_time_stamp_for_need_update_voice_data);

        sharedPreferences.edit().putLong(
                timeStampKey, System.currentTimeMillis() + CHECK_INTERVAL).apply();
    }
}
