/*
 * Shows the headset settings screen and passes each user change to the settings and connection
 * controllers. onCreate inflates base_settings_preference, looks up its preferences and routes
 * their clicks through one click listener. It then registers result, connection and
 * shared-preference listeners, and onDestroy unregisters them all. A toggle click disables its
 * switch and sends the request. If the request is not sent, the switch is enabled again at once.
 * Otherwise the change listener flips the switch back on failure and enables it. A codec choice is
 * written to shared preferences first, which updates the summary, and the old value is written
 * back on failure.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.preference.MaterialPreferenceFragment;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.KeyAssignmentActivity;
import com.velnenor.hostapp.xea20.activities.fragments.Xea20SettingsDialogCreator.FitVolumeEnvironmentDialogDialogCallback;
import com.velnenor.hostapp.xea20.activities.fragments.Xea20SettingsDialogCreator.SoundQualityModeDialogCallback;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionStateChangeListener;
import com.velnenor.hostapp.xea20.gesture.ui.HeadGestureSettingsActivity;
import com.velnenor.hostapp.xea20.settings.SettingsController;
import com.velnenor.hostapp.xea20.util.CodecTypeUtil;

/**
 * Fragment which contains settings which are offered.
 */
public class Xea20SettingsFragment extends MaterialPreferenceFragment {

    /**
     * Passed as the tag to every HostAppLog call in this fragment.
     */
    private static final Class<Xea20SettingsFragment> LOG_TAG =
            Xea20SettingsFragment.class;

    /**
     * Fetched in onCreate through Feature with the application context. It takes the on/off and
     * codec requests, and the listeners registered with it receive a ResultCode for each request.
     */
    private SettingsController mSettingController;
    private ConnectionController mConnectionController;
    private SharedPreferences mPreferences;

    /**
     * Looked up by key in onCreate and then used without null checks, so each key must exist in
     * base_settings_preference. The three switch keys must also name SwitchPreference entries, or
     * the casts throw.
     */
    private Preference mKeyAssignmentPreference;
    private SwitchPreference mFitVolumeEnvironmentPreference;
    private SwitchPreference mClearPhasePreference;
    private SwitchPreference mDynamicRangeControlPreference;
    private Preference mSoundQualityModePreference;
    private Preference mHeadGesturePreference;
    private Preference mAssistantVolumePreference;

    /**
     * Labels from sound_quality_mode_items, indexed by the position that CodecTypeUtil derives
     * from a codec type, and shown as the codec preference summary.
     */
    private String[] mSoundQualityModeItems;
    /**
     * Fallback codec type read from the string resources, used when the codec preference has no
     * stored value.
     */
    private String mDefaultSoundQualityModeValue;

    /**
     * The used codec type. This field has an old codec type,
     * during setA2dpCodec() is running.
     */
    private String mOldCodecType;

    /**
     * Handles the result of setClearPhase. The switch has already toggled and been disabled by the
     * click, so this listener settles its final state.
     */
    private final SettingsController.ClearPhaseChangeListener mClearPhaseChangeListener =
            new SettingsController.ClearPhaseChangeListener() {
                @Override
                public void onChange(ResultCode result) {
                    HostAppLog.d(LOG_TAG, "onChange:" + result);
                    switch (result) {
                        case Success:
                            break;
                        default:
                            // Revert the switch when the change failed.
                            mClearPhasePreference.setChecked(!mClearPhasePreference.isChecked());
                            break;
                    }
                    // Runs for every result, undoing the setEnabled(false) from the click so the
                    // user can toggle again.
                    mClearPhasePreference.setEnabled(true);
                }
            };

    /**
     * Same pattern as the clear phase listener. For example, if the user switched the feature on
     * (checked true) and the result is not Success, the switch returns to unchecked and is then
     * enabled either way.
     */
    private final SettingsController.FitVolumeEnvironmentChangeListener
            mFitVolumeEnvironmentChangeListener =
            new SettingsController.FitVolumeEnvironmentChangeListener() {
                @Override
                public void onChange(ResultCode result) {
                    HostAppLog.d(LOG_TAG, "onChange:" + result);
                    switch (result) {
                        case Success:
                            break;
                        default:
                            mFitVolumeEnvironmentPreference.setChecked(
                                    !mFitVolumeEnvironmentPreference.isChecked());
                            break;
                    }
                    mFitVolumeEnvironmentPreference.setEnabled(true);
                }
            };

    /**
     * Same revert-and-enable pattern for the dynamic range control switch, matching the disable
     * done in setDynamicRangeControl.
     */
    private final SettingsController.DynamicRangeControlChangeListener
            mDynamicRangeControlChangeListener =
            new SettingsController.DynamicRangeControlChangeListener() {
                @Override
                public void onChange(ResultCode result) {
                    HostAppLog.d(LOG_TAG, "onChange:" + result);
                    switch (result) {
                        case Success:
                            break;
                        default:
                            mDynamicRangeControlPreference.setChecked(
                                    !mDynamicRangeControlPreference.isChecked());
                            break;
                    }
                    mDynamicRangeControlPreference.setEnabled(true);
                }
            };

    /**
     * Handles the result of setA2dpCodec. On failure it writes the previous codec type back to
     * shared preferences.
     */
    private final SettingsController.A2dpCodecChangeListener mA2dpCodecChangeListener =
            new SettingsController.A2dpCodecChangeListener() {
                @Override
                public void onChange(ResultCode result) {
                    HostAppLog.d(LOG_TAG, "onChange:" + result);

                    // With no saved previous type there is nothing to restore, so the result is
                    // only logged.
                    if (mOldCodecType == null) {
                        HostAppLog.w(LOG_TAG, "mOldCodecType is null.");
                        return;
                    }

                    switch (result) {
                        case Success:
                            break;
                        default:
                            // Writing the old value triggers mOnSharedPreferenceChangeListener,
                            // which resets the summary to the restored codec.
                            CodecTypeUtil.putCodecTypeSetting(getActivity(), mOldCodecType);
                            break;
                    }
                }
            };

    /**
     * Keeps the codec summary in step with the stored codec type, whether a dialog choice or a
     * failed-request restore changed it.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
                    // After the fragment detaches, getString and runOnUiThread would need an
                    // Activity, so the change is skipped.
                    if (getActivity() == null) {
                        HostAppLog.w(LOG_TAG, "Fragment is NOT associated with Activity.");
                        return;
                    }

                    // Every other key is ignored. The value is read here, and only the summary
                    // update is posted to the UI thread.
                    if (getString(R.string.preference_key_codec_type).equals(key)) {
                        final String codecType = sharedPrefs.getString(key,
                                mDefaultSoundQualityModeValue);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The position indexes mSoundQualityModeItems directly, so
                                // convertCodecTypeToPosition must return an index inside that
                                // array.
                                int soundQualityPosition =
                                        CodecTypeUtil.convertCodecTypeToPosition(codecType);
                                mSoundQualityModePreference
                                        .setSummary(mSoundQualityModeItems[soundQualityPosition]);
                            }
                        });
                    }
                }
            };

    /**
     * Single click handler for the preferences. It matches the clicked preference by reference,
     * returns true for those it handles and false for any other.
     */
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (mKeyAssignmentPreference == preference) {
                        startActivity(new Intent(getActivity(), KeyAssignmentActivity.class));
                        return true;
                    } else if (mHeadGesturePreference == preference) {
                        startActivity(new Intent(getActivity(), HeadGestureSettingsActivity.class));
                        return true;
                    } else if (mFitVolumeEnvironmentPreference == preference) {
                        // A SwitchPreference has already toggled when this listener runs, so
                        // unchecked means the user is turning the feature off. That path asks for
                        // confirmation first, while turning it on sends the request straight away.
                        if (!mFitVolumeEnvironmentPreference.isChecked()) {
                            Xea20SettingsDialogCreator.getInstance()
                                    .showFitVolumeEnvironmentDialog(getActivity(),
                                            mFitVolumeEnvironmentDialogDialogCallback);
                        } else {
                            setFitVolumeEnvironment(mFitVolumeEnvironmentPreference.isChecked());
                        }
                        return true;
                    } else if (mSoundQualityModePreference == preference) {
                        Xea20SettingsDialogCreator.getInstance().showSoundQualityModeDialog(
                                getActivity(), mSoundQualityModeDialogCallback);
                        return true;
                    } else if (mClearPhasePreference == preference) {
                        // Disabled until mClearPhaseChangeListener reports a result. If the
                        // request returns false it is enabled again here.
                        mClearPhasePreference.setEnabled(false);
                        if (!mSettingController.setClearPhase(mClearPhasePreference.isChecked())) {
                            mClearPhasePreference.setEnabled(true);
                        }
                        return true;
                    } else if (mDynamicRangeControlPreference == preference) {
                        setDynamicRangeControl(mDynamicRangeControlPreference.isChecked());
                        return true;
                    }

                    return false;
                }
            };

    /**
     * Enables the assistant volume preference in every state except DISCONNECTED, posting the
     * change to the UI thread.
     */
    private final ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionStateChangeListener() {
                @Override
                public void onConnectionStateChange(
                        ConnectionState oldConnectionState,
                        final ConnectionState currentConnectionState) {

                    Activity activity = getActivity();
                    // A callback arriving after the fragment detaches has no Activity to post to,
                    // so it is dropped.
                    if (activity == null) {
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean enabled =
                                currentConnectionState != ConnectionState.DISCONNECTED;
                            mAssistantVolumePreference.setEnabled(enabled);
                        }
                    });
                }
            };

    /**
     * Answers the confirmation shown when fit volume environment is switched off.
     */
    private final FitVolumeEnvironmentDialogDialogCallback mFitVolumeEnvironmentDialogDialogCallback =
            new FitVolumeEnvironmentDialogDialogCallback() {
                @Override
                public void onPositiveClick() {
                    // The switch is already unchecked at this point, so this sends a request to
                    // turn the feature off.
                    setFitVolumeEnvironment(mFitVolumeEnvironmentPreference.isChecked());
                }

                @Override
                public void onNegativeClick() {
                    // Cancelling restores the checked state that the click had already toggled
                    // away, leaving the feature on.
                    mFitVolumeEnvironmentPreference.setChecked(true);
                }
            };

    /**
     * Applies a codec chosen from the sound quality dialog, where position is the selected item
     * index.
     */
    private final SoundQualityModeDialogCallback mSoundQualityModeDialogCallback =
            new SoundQualityModeDialogCallback() {
                @Override
                public void onPositiveClick(int position) {
                    // Saved before the new value overwrites it, so either the false branch below
                    // or mA2dpCodecChangeListener can put it back.
                    mOldCodecType = CodecTypeUtil.getCodecTypeSetting(getActivity());
                    String codecType = CodecTypeUtil.convertPositionToCodecType(position);
                    // Stored before the request is sent, so the summary changes immediately
                    // through the shared-preference listener.
                    CodecTypeUtil.putCodecTypeSetting(getActivity(), codecType);

                    if (!mSettingController.setA2dpCodec(codecType)) {
                        // Restore the previous codec type when the request was not sent.
                        CodecTypeUtil.putCodecTypeSetting(getActivity(), mOldCodecType);
                    }
                }

                @Override
                public void onNegativeClick() {
                    // Do nothing.
                }
            };

    /**
     * Disables the switch while a request is pending and enables it again at once if the
     * controller returns false. Otherwise mDynamicRangeControlChangeListener enables it.
     */
    private void setDynamicRangeControl(boolean drcEnabled) {
        mDynamicRangeControlPreference.setEnabled(false);
        if (!mSettingController.setDynamicRangeControl(drcEnabled)) {
            mDynamicRangeControlPreference.setEnabled(true);
        }
    }

    /**
     * Same pending-request handling for fit volume environment, called from a click when turning
     * on and from the dialog when turning off.
     */
    private void setFitVolumeEnvironment(boolean fveEnabled) {
        mFitVolumeEnvironmentPreference.setEnabled(false);
        if (!mSettingController.setFitVolumeEnvironment(fveEnabled)) {
            mFitVolumeEnvironmentPreference.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findPreference call, since the preferences exist only once the XML
        // is inflated.
        addPreferencesFromResource(R.xml.base_settings_preference);

        // Obtained with the Activity as context, unlike the settings controller, and registered at
        // once so later state changes reach the assistant volume preference.
        mConnectionController =
                (ConnectionController)Feature.get("hostapp_feature_connection", getActivity());
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);

        mSoundQualityModeItems =
                getActivity().getResources().getStringArray(R.array.sound_quality_mode_items);
        mDefaultSoundQualityModeValue =
                getActivity().getResources().getString(R.string.default_codec_type);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Seeds the previous codec type so mA2dpCodecChangeListener has a value to restore even
        // before the dialog is used.
        mOldCodecType = CodecTypeUtil.getCodecTypeSetting(getActivity());

        mKeyAssignmentPreference =
                findPreference(getString(R.string.preference_key_key_assignment));
        mHeadGesturePreference = findPreference(
                getString(R.string.preference_key_head_gesture));
        mFitVolumeEnvironmentPreference =
                (SwitchPreference)findPreference(getString(R.string.preference_key_fit_volume_environment));
        mClearPhasePreference =
                (SwitchPreference)findPreference(getString(R.string.preference_key_clear_phase_tm));
        mDynamicRangeControlPreference =
                (SwitchPreference)findPreference(getString(R.string.preference_key_dynamic_range_control));
        mSoundQualityModePreference =
                findPreference(getString(R.string.preference_key_codec_type));
        mAssistantVolumePreference =
                findPreference(getString(R.string.preference_key_assistant_volume));

        // Initial state, using the same rule as mConnectionStateChangeListener, since that
        // listener reports only later changes.
        boolean enabled = (mConnectionController.getConnectionState()
                != ConnectionState.DISCONNECTED);
        mAssistantVolumePreference.setEnabled(enabled);

        mKeyAssignmentPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mHeadGesturePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mFitVolumeEnvironmentPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mClearPhasePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mDynamicRangeControlPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mSoundQualityModePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Initial summary for the stored codec type. Later changes come through
        // mOnSharedPreferenceChangeListener.
        int position = CodecTypeUtil.convertCodecTypeToPosition(CodecTypeUtil.getCodecTypeSetting(getActivity()));
        mSoundQualityModePreference.setSummary(mSoundQualityModeItems[position]);

        // Registered after the preferences are looked up, because its result listeners change
        // those preferences.
        mSettingController =
                (SettingsController)Feature.get("hostapp_feature_settings",
                        getActivity().getApplicationContext());
        mSettingController.registerClearPhaseChangeListener(mClearPhaseChangeListener);
        mSettingController.registerFitVolumeEnvironmentChangeListener(
                mFitVolumeEnvironmentChangeListener);
        mSettingController.registerDynamicRangeControlChangeListener(
                mDynamicRangeControlChangeListener);
        mSettingController.registerA2dpCodecChangeListener(mA2dpCodecChangeListener);
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    /**
     * Unregisters every listener registered in onCreate, so the controllers and shared preferences
     * stop calling into this fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSettingController.unregisterClearPhaseChangeListener(mClearPhaseChangeListener);
        mSettingController.unregisterFitVolumeEnvironmentChangeListener(
                mFitVolumeEnvironmentChangeListener);
        mSettingController.unregisterDynamicRangeControlChangeListener(
                mDynamicRangeControlChangeListener);
        mSettingController.unregisterA2dpCodecChangeListener(mA2dpCodecChangeListener);
        mPreferences
                .unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
    }
}
