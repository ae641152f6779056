/*
 * Keeps the accessory's audio prompt language in step with the app's active language. enable
 * registers the bridge with AudioPromptLanguageController, pushes the current locale and starts
 * listening for the installed language preference; disable undoes both, but only when enabled. A
 * preference change leads to updateLocale, which asks the controller for an update unless the
 * locale matches the one last confirmed. onChange forwards reported locales to the last connected
 * SDIC accessory. There a firmware version request runs first, and a SetLanguageRequest is posted
 * only when the master version passes the AVAILABLE_VERSION check, with mCurrentLocale set when
 * the accessory reports success.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetFirmwareVersionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetLanguageRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicFirmwareVersionRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xea20.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xea20.deviceinfo.data.Xea20DevicePartVersion;

import java.util.Locale;

/**
 * For setting the language of Audio Prompt, {@link AudioPromptLanguageFeatureBridge}
 * registers a shared preference listener and a callback to {@link AudioPromptLanguageController}
 * so that it can follow language changes and send them to the accessory.
 */
public class AudioPromptLanguageFeatureBridge
        implements AudioPromptLanguageController.OnLanguageChangedListener {
    private static final Class<AudioPromptLanguageFeatureBridge> LOG_TAG = AudioPromptLanguageFeatureBridge.class;
    /**
     * Lowest master firmware version that receives the language command; the reference version it
     * is compared against pairs this master value with slave 0.0.0.
     */
    private static final String AVAILABLE_VERSION = "0.8.3";

    private final Context mContext;

    private final AudioPromptLanguageController mAudioPromptLanguageController;

    /**
     * Last locale the accessory confirmed with a Success result; it stays null until the first
     * successful SetLanguageRequest, and updateLocale uses it to skip repeats.
     */
    private Locale mCurrentLocale;

    /**
     * Guards enable and disable, so repeated calls neither register the listeners twice nor
     * unregister ones that were never added.
     */
    private boolean mlsEnable;

    /**
     * Construct with given {@link Context}
     * @param context - {@link Context}
     */
    public AudioPromptLanguageFeatureBridge(Context context, AudioPromptLanguageController audioPromptLanguageController) {
        mAudioPromptLanguageController = audioPromptLanguageController;
        mContext = context;
    }

    private void setAudioPromptLanguage(Locale locale) {
        // Looks up the accessory feature on each call, so the language goes to whichever accessory
        // connected last; that accessory must be an SdicAccessory for the cast to pass.
        AccessoryController<Command> accessoryController = (AccessoryController<Command>) Feature.get("hdl_feature_accessory", mContext);
        SdicAccessory sdic = (SdicAccessory)accessoryController.getLastAccessory();
        setAudioPromptLanguageToSdicAccessory(sdic, locale);
    }

    /**
     * Two-step exchange: the firmware version request goes out first, and the language request is
     * posted only from its callback once the version check passes, so firmware that is too old
     * never gets the command.
     */
    private void setAudioPromptLanguageToSdicAccessory(final SdicAccessory sdic, final Locale locale) {
        SdicFirmwareVersionRequestCallback callback = new SdicFirmwareVersionRequestCallback() {

            private void postSetLanguageRequest() {
                // Maps the locale to its SDIC language id; the request carries that id's library
                // id.
                LocaleUtil.SdicLanguageId sdicLanguageId = LocaleUtil.getSdicLanguageId(locale);
                SdicGenericRequestCallback callback = new SdicGenericRequestCallback() {
                    @Override
                    public void onResult(ResultCode code) {
                        if (code == ResultCode.Success) {
                            // Set only on Success, so a failed send keeps the previous value, and
                            // a later preference change to the same locale is still pushed again.
                            mCurrentLocale = locale;
                        }
                    }
                };
                SetLanguageRequest request = new SetLanguageRequest(sdicLanguageId.getLibId(), callback);
                sdic.post(request);
            }

            @Override
            public void onGetFirmware(ResultCode resultCode, String slaveVersion) {
                // do nothing
            }

            @Override
            public void onGetFirmware(ResultCode resultCode, String slaveVersion, String masterVersion) {
                // Without a valid master version there is nothing to compare, so the language
                // request is abandoned.
                if (!Xea20DevicePartVersion.validateFirmwareVersion(masterVersion)){
                    HostAppLog.d(LOG_TAG,"onGetFirmware: master version is invalid (" + masterVersion + ")");
                    return;
                }

                if (!Xea20DevicePartVersion.validateFirmwareVersion(slaveVersion)){
                    HostAppLog.d(LOG_TAG,"onGetFirmware: slave version is invalid  (" + slaveVersion + ")");
                    // An invalid slave version does not block the request: it is replaced with
                    // 0.0.0, the same slave value that the reference version uses.
                    slaveVersion = "0.0.0";
                }

                Xea20DevicePartVersion currentVersion =
                        new Xea20DevicePartVersion(null, masterVersion, slaveVersion);
                Xea20DevicePartVersion availableVersion =
                        new Xea20DevicePartVersion(null, AVAILABLE_VERSION, "0.0.0");

                // A negative comparison means the connected firmware ranks below the reference, so
                // no language is sent and mCurrentLocale keeps its old value.
                if(currentVersion.compareTo(availableVersion) < 0) {
                    HostAppLog.w(LOG_TAG, "onGetFirmware: You must run setAudioPrompt in version "
                            + AVAILABLE_VERSION + " or higher. ");

                    return;
                }

                postSetLanguageRequest();
            }
        };
        sdic.post(new GetFirmwareVersionRequest(callback));
    }

    /**
     * Asks the controller for an update only when the active language's locale differs from the
     * one last confirmed; while nothing has been confirmed yet, every call asks.
     */
    private void updateLocale() {
        Locale locale = LocaleUtil.getLocaleFromActiveSagentLanguage(mContext);
        if (mCurrentLocale == null || !locale.equals(mCurrentLocale)) {
            mAudioPromptLanguageController.updateLocale(locale);
        }
    }

    private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Other preference keys are ignored; only the installed language name key
                    // triggers a locale check.
                    String languageKey = mContext.getString(R.string.pref_key_installed_language_name);
                    if (languageKey.equals(key)) {
                        updateLocale();
                    }
                }
            };

    public void disable() {
        if (mlsEnable) {
            mlsEnable = false;
            mAudioPromptLanguageController.unregisterChangeListener(this);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            prefs.unregisterOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
        }
    }

    /**
     * Registers with the controller before pushing the current locale, so the bridge is already
     * listening when that locale is applied, and only then starts watching preferences.
     */
    public void enable() {
        if (!mlsEnable) {
            mlsEnable = true;
            mAudioPromptLanguageController.registerChangeListener(this);
            Locale currentLocale = LocaleUtil.getLocaleFromActiveSagentLanguage(mContext);
            mAudioPromptLanguageController.updateLocale(currentLocale);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            prefs.registerOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
        }
    }

    @Override
    public void onChange(Locale locale) {
        setAudioPromptLanguage(locale);
    }
}
