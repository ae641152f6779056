/*
 * Builds and runs the voice assistant settings screen. onCreate inflates the preference XML, finds
 * each preference by its key string and attaches shared click listeners. onResume then refreshes
 * the summaries through updateInfo and shows or hides the language-dependent entries through
 * updateDisplayPreferences. Plain entries open other activities, while the nickname, birthday,
 * home and office entries open editors or clear their stored values. Location values are read and
 * removed off the main thread by AsyncTasks. The caller-name switch needs runtime permissions
 * first, the weather-usage switch needs a one-time agreement dialog, and a default
 * SharedPreferences listener (registered in onCreate, unregistered in onDestroy) keeps the
 * language summary and weather item in step.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.eg.xea20.client.util.MultiProcessSharedPreferencesUtil;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hdl.uicomponents.preference.MaterialPreferenceFragment;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.DailyAssistSettingsActivity;
import com.velnenor.hostapp.xea20.activities.HostAppSwitchPreference;
import com.velnenor.hostapp.xea20.activities.LocationPickerActivity;
import com.velnenor.hostapp.xea20.activities.dialog.VoiceAssistantDialogCreator;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.BirthdayPickerDialog;
import com.velnenor.hostapp.xea20.settings.ReadOutCallerNameSettings;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.MarketUtil;
import com.velnenor.hostapp.xea20.util.PermissionUtil;
import com.velnenor.hostapp.xea20.util.SpotUtil;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.draratro.agent.client.activities.SAgentVoiceCommandsActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.voice.VoiceChanger;
import jp.co.draratro.agent.client.voice.VoiceChangerFactory;
import jp.co.draratro.agent.kizi.activities.LanguageSettingActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;

/**
 * Fragment to show preference UI of "Voice Assistant > Settings".
 */
public class VoiceAssistantSettingsFragment extends MaterialPreferenceFragment {

    /**
     * Class object passed as the tag argument to every HostAppLog call in this fragment, including
     * those made from the nested task.
     */
    private static final Class<VoiceAssistantSettingsFragment> LOG_TAG =
            VoiceAssistantSettingsFragment.class;

    /**
     * The four permissions are checked and requested as one group, so enabling read-out needs all
     * of them; one denied permission is enough to keep the feature off.
     */
    private static final String[] READ_OUT_CALLER_NAME_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Holds the code returned by PermissionUtil.requestPermissions so onRequestPermissionsResult
     * can tell its own request apart; it stays 0 until the first request is made.
     */
    private int mReadOutCallerNamePermissionRequestCode;

    /**
     * This and the preference fields below are all assigned in onCreate from findPreference. The
     * listeners pick a branch by comparing references with ==, so each field must hold the exact
     * instance from the inflated screen.
     */
    private Preference mDailyAssistPreference;

    private Preference mVoiceNotificationPreference;

    private HostAppSwitchPreference mReadOutCallerNamePreference;

    private Preference mWhatYouCanSayPreference;

    /**
     * Category that holds the app-launch-voice and weather-usage entries; updateDisplayPreferences
     * adds and removes children of this group at runtime.
     */
    private PreferenceGroup mIndividualSettingsPreferenceGroup;

    private Preference mDialogueLanguagePreference;

    /**
     * The four "more" preferences (nickname, birthday, home, office) each get the same click and
     * menu listeners, and the listeners branch on which one was touched.
     */
    private VoiceAssistantMorePreference mNicknamePreference;

    private VoiceAssistantMorePreference mBirthdayPreference;

    private VoiceAssistantMorePreference mHomeLocationPreference;

    private VoiceAssistantMorePreference mOfficeLocationPreference;

    private Preference mAppLaunchVoicePreference;

    /**
     * Switch whose toggle is routed through mOnHostAppSwitchPreferenceClickListener, which may
     * delay the real toggle until the agreement dialog is accepted.
     */
    private HostAppSwitchPreference mAccuweatherUsagePreference;

    /** Text which is displayed when data has not been set. */
    private String mNoSettingsText;

    /**
     * Created on the first click on the dialogue-language entry, reused after that, and closed and
     * set to null in onDestroy; it stays null if that entry is never clicked.
     */
    private VoiceChanger mLanguageSelector;

    /**
     * Builds the weather-usage agreement dialog; mAccuweatherUsageAgreementDialog gets the button
     * results.
     */
    private final VoiceAssistantDialogCreator mDialogCreator =
            new VoiceAssistantDialogCreator();

    /**
     * Reads the home and office address strings in the background and writes them into the two
     * location summaries on the UI thread. It holds the fragment weakly, so a pending task does
     * not keep a destroyed fragment alive. Every step returns early once the reference is cleared.
     */
    private static class AsyncLoadLocationTask extends AsyncTask<String, Void, Void> {

        private final WeakReference<VoiceAssistantSettingsFragment> mFragment;

        private String mHomeLocation;

        private String mOfficeLocation;

        /**
         * Private constructor; updateInfo creates a new instance on each refresh and runs it with
         * no parameters.
         */
        private AsyncLoadLocationTask(final VoiceAssistantSettingsFragment fragment) {
            mFragment = new WeakReference<VoiceAssistantSettingsFragment>(fragment);
        }

        private String getHomeLocation() {
            return getLocation(R.string.pref_key_home_address);
        }

        /**
         * Reads the address through MultiProcessSharedPreferencesUtil with the placeholder text as
         * the default. A stored empty string is also mapped to the placeholder: a missing key
         * gives mNoSettingsText from the default, and a key holding "" gives mNoSettingsText from
         * the isEmpty check. Returns null when the fragment is gone.
         */
        private String getLocation(final int locationKeyResId) {
            VoiceAssistantSettingsFragment fragment = mFragment.get();
            if (fragment == null) {
                HostAppLog.d(LOG_TAG, "getLocation: fragment is already released.");
                return null;
            }
            String noSettingsText = fragment.mNoSettingsText;
            String locationPrefKey = fragment.getString(locationKeyResId);
            String locationAddressString = MultiProcessSharedPreferencesUtil.getString(
                    fragment.getActivity(), locationPrefKey, noSettingsText);
            return TextUtils.isEmpty(locationAddressString) ? noSettingsText : locationAddressString;
        }

        private String getOfficeLocation() {
            return getLocation(R.string.pref_key_office_address);
        }

        @Override
        protected Void doInBackground(final String... params) {
            VoiceAssistantSettingsFragment fragment = mFragment.get();
            if (fragment == null) {
                HostAppLog.d(LOG_TAG, "doInBackground: fragment is already released.");
                return null;
            }
            // getString in getLocation needs an attached fragment, so a detached one stops here;
            // both address fields then stay null.
            if (!fragment.isAdded()) {
                HostAppLog.d(LOG_TAG, "doInBackground: activity is not attached.");
                return null;
            }
            // Both reads happen on the worker thread; the results are kept in fields so
            // onPostExecute can use them on the UI thread.
            mHomeLocation = getHomeLocation();
            mOfficeLocation = getOfficeLocation();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            VoiceAssistantSettingsFragment fragment = mFragment.get();
            if (fragment == null) {
                HostAppLog.d(LOG_TAG, "onPostExecute: fragment is already released.");
                return;
            }
            // If doInBackground returned early, both values are null and the summaries are set to
            // null.
            fragment.mHomeLocationPreference.setSummary(mHomeLocation);
            fragment.mOfficeLocationPreference.setSummary(mOfficeLocation);
        }
    }

    /**
     * Expects exactly four keys in this order: latitude, longitude, address, update-time key. It
     * removes the first three and stores the current time in milliseconds under the fourth. Both
     * onRemove callers pass their home or office keys in that order.
     */
    private class AsyncRemoveLocationPrefsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... params) {
            MultiProcessSharedPreferencesUtil.remove(getActivity(), params[0]);
            MultiProcessSharedPreferencesUtil.remove(getActivity(), params[1]);
            MultiProcessSharedPreferencesUtil.remove(getActivity(), params[2]);
            MultiProcessSharedPreferencesUtil.putLong(getActivity(), params[3],
                    System.currentTimeMillis());
            return null;
        }
    }

    /**
     * Nickname editor dialog with a text field and a speaker button. OK stores the typed name and
     * runs the caller's callback. The speaker sends the current text to SettingsService and tints
     * the button for two seconds.
     */
    private static class NicknameDialog {

        private final Context mContext;

        private EditText mNicknameEdit;

        private ImageView mSpeakerButton;

        private final EgfwClientController mEgfwClientController;

        private final Handler mUiThread;

        /**
         * The speaker is drawn at full alpha when the field has text and at 0.2 when it is empty;
         * the emptiness check in its click handler still guards the send.
         */
        private static final float ENABLE_ALPHA = 1.0f;
        private static final float DISABLE_ALPHA = 0.2f;
        private static final int NORMAL_COLOR = Color.BLACK;
        /**
         * Tint applied to the speaker while a send is shown as in progress, replaced by
         * NORMAL_COLOR after the delay.
         */
        private static final int PLAYING_COLOR = 0xFF0CBDC4;

        /**
         * Returns "" and so rejects the whole insertion if any char from index 0 up to end is a
         * UTF-16 surrogate; otherwise it accepts the source unchanged. Pasting "ab" plus an emoji,
         * for example, drops all three characters, because the emoji is stored as a surrogate
         * pair.
         */
        final InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence charSequence, final int start,
                                       final int end, final Spanned spanned, final int off,
                                       final int dest) {
                for (int i = 0; i < end; i++) {
                    if (Character.isSurrogate(charSequence.charAt(i))) {
                        return "";
                    }
                }
                return charSequence;
            }
        };

        /**
         * The controller comes from Feature.get under the "egfw_client" key and is cast directly.
         * The Handler is bound to the main looper so the delayed tint reset runs on the UI thread.
         */
        NicknameDialog(final Context context) {
            mContext = context;
            mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", context);
            mUiThread = new Handler(mContext.getMainLooper());
        }

        /**
         * The OK handler reads mNicknameEdit when clicked, which is after the fields below are
         * set. Cancel only closes the dialog, so nothing is saved and okRunnable does not run.
         */
        public void show(final Runnable okRunnable) {
            MaterialAlertDialog.Builder builder =
                    new MaterialAlertDialog.Builder(mContext);
            final View view = View.inflate(mContext, R.layout.layout_nickname_dialog, null);
            builder.setTitle(mContext.getString(R.string.sagent_dlg_nickname_title))
                    .setView(view)
                    .setNegativeButton(R.string.host_strings_cancel_txt, null)
                    .setPositiveButton(R.string.host_strings_ok_txt,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    UserInfoPreferenceUtil.setUserName(mContext,
                                            mNicknameEdit.getText().toString());
                                    if (okRunnable != null) {
                                        okRunnable.run();
                                    }
                                }
                            });
            // The view was inflated above and belongs to the dialog, so the lookups that follow
            // still find its children after show.
            builder.create().show();

            mNicknameEdit = (EditText) view.findViewById(R.id.nickname_text);
            mSpeakerButton = (ImageView) view.findViewById(R.id.speaker);
            String userName = UserInfoPreferenceUtil.getUserName(mContext);
            // The field is pre-filled only with a stored non-empty name; otherwise it stays blank
            // and the speaker starts dimmed.
            if (userName != null && !userName.isEmpty()) {
                mNicknameEdit.setText(userName);
                mSpeakerButton.setAlpha(ENABLE_ALPHA);
            } else {
                mSpeakerButton.setAlpha(DISABLE_ALPHA);
            }
            // setFilters replaces the whole filter array, so from here on only the surrogate
            // filter applies to this field.
            mNicknameEdit.setFilters(new InputFilter[]{inputFilter});
            mNicknameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start,
                        final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start,
                        final int before, final int count) {
                    // Alpha follows the current length on every edit, matching the initial state
                    // set above.
                    if (s.length() > 0) {
                        mSpeakerButton.setAlpha(ENABLE_ALPHA);
                    } else {
                        mSpeakerButton.setAlpha(DISABLE_ALPHA);
                    }
                }

                @Override
                public void afterTextChanged(final Editable s) {
                }
            });

            mSpeakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Nothing is sent for an empty field; the dim alpha only changes how the
                    // button looks.
                    if (!mNicknameEdit.getText().toString().isEmpty()) {
                        mEgfwClientController.findRegisteredPlatformService(SettingsService.class)
                                .sendUserName(mNicknameEdit.getText().toString());
                        mSpeakerButton.setColorFilter(PLAYING_COLOR);
                        // The reset runs 2000 ms after each click; each click posts its own reset,
                        // so repeated clicks can end the tint earlier than two seconds after the
                        // last one.
                        mUiThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSpeakerButton.setColorFilter(NORMAL_COLOR);
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    /**
     * Matches the clicked preference by identity and opens the matching activity. It returns false
     * when detached or for an unmatched preference, so default click handling still applies in
     * those cases.
     */
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference preference) {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }

            if (mDailyAssistPreference == preference) {
                startActivity(new Intent(activity, DailyAssistSettingsActivity.class));
            } else if (mVoiceNotificationPreference == preference) {
                startActivity(new Intent(activity, SAgentVoiceNotificationActivity.class));
            } else if (mWhatYouCanSayPreference == preference) {
                startActivity(new Intent(activity, SAgentVoiceCommandsActivity.class));
            } else if (mDialogueLanguagePreference == preference) {
                // The selector is created before LanguageSettingActivity opens so
                // mLanguageSelectorListener can receive onCompleted and refresh the
                // language-dependent entries.
                if (mLanguageSelector == null) {
                    mLanguageSelector = VoiceChangerFactory
                            .create(activity, mLanguageSelectorListener);
                }
                startActivity(new Intent(activity, LanguageSettingActivity.class));
            } else if (mAppLaunchVoicePreference == preference) {
                startActivity(new Intent(activity, MagicwordSettingActivity.class));
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * Tap handler for the "more" preferences. Home passes location type 1 and office passes 2 to
     * LocationPickerActivity as the "location_type" extra.
     */
    private final VoiceAssistantMorePreference.OnMorePreferenceClickListener
            mOnMorePreferenceClickListener =
            new VoiceAssistantMorePreference.OnMorePreferenceClickListener() {
                @Override
                public boolean onClick(final VoiceAssistantMorePreference pref) {
                    if (mNicknamePreference == pref) {
                        showNicknameDialog();
                        return true;
                    }
                    if (mBirthdayPreference == pref) {
                        showDatePickerDialog();
                        return true;
                    }
                    if (mHomeLocationPreference == pref) {
                        startLocationPickerActivity(1);
                        return true;
                    }
                    if (mOfficeLocationPreference == pref) {
                        startLocationPickerActivity(2);
                        return true;
                    }
                    return false;
                }
            };

    /**
     * onEdit opens the same editors as a plain tap; onRemove clears the stored value and shows the
     * placeholder.
     */
    private final VoiceAssistantMorePreference.OnMorePreferenceMenuItemClickListener
            mOnMorePreferenceMenuItemClickListener =
            new VoiceAssistantMorePreference.OnMorePreferenceMenuItemClickListener() {
                @Override
                public boolean onEdit(final VoiceAssistantMorePreference pref) {
                    if (mNicknamePreference == pref) {
                        showNicknameDialog();
                        return true;
                    }
                    if (mBirthdayPreference == pref) {
                        showDatePickerDialog();
                        return true;
                    }
                    if (mHomeLocationPreference == pref) {
                        startLocationPickerActivity(1);
                        return true;
                    }
                    if (mOfficeLocationPreference == pref) {
                        startLocationPickerActivity(2);
                        return true;
                    }
                    return false;
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public boolean onRemove(final VoiceAssistantMorePreference pref) {
                    // onRemove does nothing and returns false once detached, because it needs a
                    // Context to write preferences.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }
                    if (mNicknamePreference == pref) {
                        // The summary is reset at once, before or while the stored value is
                        // cleared, so the screen shows the placeholder right away.
                        mNicknamePreference.setSummary(mNoSettingsText);
                        UserInfoPreferenceUtil.setUserName(activity, "");
                        return true;
                    }
                    if (mBirthdayPreference == pref) {
                        mBirthdayPreference.setSummary(mNoSettingsText);
                        // The three birthday parts are each stored as -1 rather than removed.
                        UserInfoPreferenceUtil.putBirthdayYear(activity, -1);
                        UserInfoPreferenceUtil.putBirthdayMonth(activity, -1);
                        UserInfoPreferenceUtil.putBirthdayDayOfMonth(activity, -1);
                        return true;
                    }
                    if (mHomeLocationPreference == pref) {
                        mHomeLocationPreference.setSummary(mNoSettingsText);
                        // Arguments must follow the task's fixed order: lat, lng, address, then
                        // update-time key.
                        new AsyncRemoveLocationPrefsTask().execute(
                                getString(R.string.pref_key_home_lat),
                                getString(R.string.pref_key_home_lng),
                                getString(R.string.pref_key_home_address),
                                getString(R.string.pref_key_home_location_update));
                        return true;
                    }
                    if (mOfficeLocationPreference == pref) {
                        mOfficeLocationPreference.setSummary(mNoSettingsText);
                        new AsyncRemoveLocationPrefsTask().execute(
                                getString(R.string.pref_key_office_lat),
                                getString(R.string.pref_key_office_lng),
                                getString(R.string.pref_key_office_address),
                                getString(R.string.pref_key_office_location_update));
                        return true;
                    }
                    return false;
                }
            };

    /**
     * If the first-allow flag is not yet stored, the agreement dialog is shown and the switch
     * changes only when the user accepts. If the dialog can't be created, the flag is already set,
     * or the fragment is detached, forceClick toggles the switch directly.
     */
    private final HostAppSwitchPreference.OnHostAppSwitchPreferenceClickListener
            mOnHostAppSwitchPreferenceClickListener =
            new HostAppSwitchPreference.OnHostAppSwitchPreferenceClickListener() {
                @Override
                public void onClicked(final HostAppSwitchPreference hostAppSwitch) {
                    Activity activity = getActivity();
                    if (activity != null && !DailyAssistSettingsUtil.isFirstAllowedAccuWeatherUsage(
                            activity)) {
                        Dialog dialog = mDialogCreator.create(activity,
                                VoiceAssistantDialogCreator.DialogType.ACCUWEATHER_USAGE_AGREEMENT,
                                mAccuweatherUsageAgreementDialog);
                        if (dialog != null) {
                            dialog.show();
                        } else {
                            hostAppSwitch.forceClick();
                        }
                    } else {
                        hostAppSwitch.forceClick();
                    }
                }
            };

    /**
     * Toggles the stored read-out-caller-name setting. Turning it on needs all
     * READ_OUT_CALLER_NAME_PERMISSIONS; if any is missing, a request is made and the method
     * returns without changing anything, and onRequestPermissionsResult finishes the job. Turning
     * it off never asks. Example: stored false, contacts not granted, so changed is true, a
     * request is made and the switch stays off for now.
     */
    private final HostAppSwitchPreference.OnHostAppSwitchPreferenceClickListener
            mReadOutCallerNameClickListener =
            new HostAppSwitchPreference.OnHostAppSwitchPreferenceClickListener() {
                @Override
                public void onClicked(final HostAppSwitchPreference preference) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    boolean current = ReadOutCallerNameSettings.isEnable(activity);
                    boolean changed = !current;
                    if (changed) {
                        if (!PermissionUtil.hasPermissions(getActivity(),
                                                           READ_OUT_CALLER_NAME_PERMISSIONS)) {
                            mReadOutCallerNamePermissionRequestCode =
                                PermissionUtil.requestPermissions(
                                    VoiceAssistantSettingsFragment.this,
                                    READ_OUT_CALLER_NAME_PERMISSIONS);
                            return;
                        }
                    }
                    // Writes the setting first and then updates the switch, so the UI shows the
                    // stored value.
                    ReadOutCallerNameSettings.setEnable(activity, changed);
                    mReadOutCallerNamePreference.setChecked(changed);
                }
            };

    /**
     * Receives results from mLanguageSelector. Only completion and failure act: completion
     * refreshes the language-dependent entries, and failure may open the market page for a
     * text-to-speech package.
     */
    private final VoiceChanger.Listener mLanguageSelectorListener = new VoiceChanger.Listener() {

        @Override
        public void onStarted(AgentCharacter agentCharacter) {
        }

        @Override
        public void onCompleted(AgentCharacter agentCharacter) {
            String archiveBaseName = agentCharacter.getArchiveBaseName();
            HostAppLog.d(LOG_TAG, "Language selector is onStarted: archiveBaseName="
                    + archiveBaseName);
            // updateDisplayPreferences needs the preference screen and activity, so the refresh is
            // skipped once detached.
            if (getActivity() != null) {
                updateDisplayPreferences();
            }
        }

        @Override
        public void onFailed(VoiceChanger.FailureReason failureReason) {
            String googleTtsApp = getString(R.string.google_tts_package);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Only the TTS-not-available reason is handled. The market page opens only when
            // SpotUtil reports that the configured package lacks the needed support; other reasons
            // are ignored.
            if (failureReason == VoiceChanger.FailureReason.GOOGLE_TTS_NOT_AVAILABLE) {
                if (!SpotUtil.isChineseSupportedTtsInstalled(activity, googleTtsApp)) {
                    MarketUtil.startMarketApp(getActivity(), googleTtsApp);
                }
            }
        }

        @Override
        public void onAborted() {
            // Do nothing..
        }
    };

    /**
     * Reacts to two keys in the default SharedPreferences. A language-name change updates the
     * dialogue-language summary. Turning weather usage off also turns the daily-assist weather
     * item off, while turning it on leaves that item unchanged.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(final SharedPreferences pref,
                                                      final String key) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    if (getString(R.string.pref_key_installed_language_name).equals(
                            key)) {
                        final String languageName = getSelectedLanguageName();
                        // The summary update is posted to the UI thread so it runs there whatever
                        // thread delivered the change.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialogueLanguagePreference.setSummary(languageName);
                            }
                        });
                    } else if (getString(R.string.pref_key_allow_accuweather_usage)
                            .equals(key)) {
                        final boolean enabled = pref.getBoolean(
                                getString(R.string.pref_key_allow_accuweather_usage), false);
                        if (!enabled) {
                            DailyAssistSettingsUtil.putEnabledWeatherItem(activity, enabled);
                        }
                    }
                }
            };

    /**
     * On accept, stores the first-allow flag and then calls forceClick, so the switch toggle the
     * user asked for happens now and later clicks skip the dialog. On decline, the switch keeps
     * its state.
     */
    private final VoiceAssistantDialogCreator.DialogCallback
            mAccuweatherUsageAgreementDialog =
            new VoiceAssistantDialogCreator.DialogCallback() {
                @Override
                public void onPositiveClicked() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    DailyAssistSettingsUtil.putFirstAllowAccuWeatherUsageSetting(
                            activity, true);
                    mAccuweatherUsagePreference.forceClick();
                }

                @Override
                public void onNegativeClicked() {
                    // No extra operation required.
                }
            };

    /**
     * locationType is passed through unchanged as the "location_type" extra; callers use 1 for
     * home and 2 for office.
     */
    private void startLocationPickerActivity(final int locationType) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LocationPickerActivity.class);
        intent.putExtra("location_type", locationType);
        startActivity(intent);
    }

    /**
     * Shows the birthday picker. On confirm, it stores year, month and day exactly as the dialog
     * reports them, then calls updateInfo so the summary shows the new date.
     */
    private void showDatePickerDialog() {
        BirthdayPickerDialog birthdayPickerDialog = new BirthdayPickerDialog();
        birthdayPickerDialog.setCallback(new BirthdayPickerDialog.ButtonCallback() {
            @Override
            public void onNegative() {
                // no operation
            }

            @Override
            public void onPositive(final int year, final int month, final int dayOfMonth) {
                UserInfoPreferenceUtil.putBirthdayYear(getActivity(), year);
                UserInfoPreferenceUtil.putBirthdayMonth(getActivity(), month);
                UserInfoPreferenceUtil.putBirthdayDayOfMonth(getActivity(), dayOfMonth);
                updateInfo();
            }
        });
        birthdayPickerDialog.show(getFragmentManager(), "birthday_picker_dialog");
    }

    /**
     * For a non-Japanese language it removes the what-you-can-say and app-launch-voice entries;
     * for Japanese it adds them back. The weather switch is then removed and added again so it
     * ends up last after any re-add.
     */
    private void updateDisplayPreferences() {
        if (getActivity() != null) {
            if (!SpotUtil.isLanguageJapanese(getActivity())) {
                getPreferenceScreen().removePreference(mWhatYouCanSayPreference);
                mIndividualSettingsPreferenceGroup.removePreference(mAppLaunchVoicePreference);
            } else {
                getPreferenceScreen().addPreference(mWhatYouCanSayPreference);
                mIndividualSettingsPreferenceGroup.addPreference(mAppLaunchVoicePreference);
            }
            // Re-add so the AccuWeather preference ends up last in the group.
            mIndividualSettingsPreferenceGroup.removePreference(mAccuweatherUsagePreference);
            mIndividualSettingsPreferenceGroup.addPreference(mAccuweatherUsagePreference);
        }
    }

    /**
     * Refreshes every summary: language, nickname and birthday synchronously, then the two
     * locations through a new AsyncLoadLocationTask that sets their summaries when it finishes.
     */
    private void updateInfo() {
        mDialogueLanguagePreference.setSummary(getSelectedLanguageName());
        mNicknamePreference.setSummary(getUserName());
        mBirthdayPreference.setSummary(getBirthday());
        new AsyncLoadLocationTask(this).execute();
    }

    private String getBirthday() {
        // UserInfoPreferenceUtil formats the stored date and falls back to mNoSettingsText.
        return UserInfoPreferenceUtil.getBirthday(getActivity(), mNoSettingsText);
    }

    private String getUserName() {
        String username = UserInfoPreferenceUtil.getUserName(getActivity());
        // Both null and "" map to the placeholder text.
        return TextUtils.isEmpty(username) ? mNoSettingsText : username;
    }

    private void showNicknameDialog() {
        NicknameDialog dialog = new NicknameDialog(getActivity());
        dialog.show(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
    }

    /**
     * Returns null when detached so callers can skip the lookup.
     */
    private SpotCharacterWrapper getInstalledSpotCharacterWrapper() {
        Activity activity = getActivity();
        if (activity != null) {
            return CharacterSettingUtil.getInstalledSpotCharacterWrapper(activity);
        } else {
            return null;
        }
    }

    /**
     * Returns "" when detached or when no installed character wrapper exists. An empty display
     * name is logged as a warning and returned as "".
     */
    private String getSelectedLanguageName() {
        final SpotCharacterWrapper installedSpotCharacterWrapper =
                getInstalledSpotCharacterWrapper();

        String languageName = "";
        if (installedSpotCharacterWrapper != null) {
            languageName = installedSpotCharacterWrapper.getDisplayName();
            if (TextUtils.isEmpty(languageName)) {
                HostAppLog.w(LOG_TAG, "getSelectedLanguageName illegal: %s", languageName);
            }
        }
        return languageName;
    }

    /**
     * addPreferencesFromResource must run before any findPreference call. The casts assume the XML
     * declares these keys with the HostAppSwitchPreference, PreferenceGroup and
     * VoiceAssistantMorePreference types.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.voice_assistant_settings_preference);

        // Set before any summary is written, because the location task, onRemove and the name and
        // birthday getters all read it.
        mNoSettingsText = getNoSettingsText();
        mDailyAssistPreference = findPreference(getString(R.string.pref_key_daily_assist));
        mDailyAssistPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mVoiceNotificationPreference = findPreference(
                getString(R.string.pref_key_voice_notification));
        mVoiceNotificationPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        mReadOutCallerNamePreference =
                (HostAppSwitchPreference) findPreference(
                        getString(R.string.pref_key_read_out_caller_name));
        mReadOutCallerNamePreference.setClickListener(mReadOutCallerNameClickListener);
        // The switch starts from the stored setting, not from its own persisted preference state.
        mReadOutCallerNamePreference.setChecked(
                ReadOutCallerNameSettings.isEnable(getActivity()));

        mWhatYouCanSayPreference = findPreference(getString(R.string.pref_key_what_you_can_say));
        mWhatYouCanSayPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mIndividualSettingsPreferenceGroup =
                (PreferenceGroup) findPreference(
                        getString(R.string.pref_key_category_individual_settings));
        mDialogueLanguagePreference =
                findPreference(getString(R.string.pref_key_dialogue_language));
        mDialogueLanguagePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mNicknamePreference =
                (VoiceAssistantMorePreference) findPreference(
                        getString(R.string.pref_key_nickname));
        mNicknamePreference.setMorePreferenceClickListener(mOnMorePreferenceClickListener);
        mNicknamePreference.setOnMorePreferenceMenuItemClickListener(
                mOnMorePreferenceMenuItemClickListener);
        mBirthdayPreference =
                (VoiceAssistantMorePreference) findPreference(
                        getString(R.string.pref_key_birthday));
        mBirthdayPreference.setMorePreferenceClickListener(mOnMorePreferenceClickListener);
        mBirthdayPreference.setOnMorePreferenceMenuItemClickListener(
                mOnMorePreferenceMenuItemClickListener);
        mHomeLocationPreference =
                (VoiceAssistantMorePreference) findPreference(
                        getString(R.string.pref_key_home_location));
        mHomeLocationPreference.setMorePreferenceClickListener(mOnMorePreferenceClickListener);
        mHomeLocationPreference.setOnMorePreferenceMenuItemClickListener(
                mOnMorePreferenceMenuItemClickListener);
        mOfficeLocationPreference =
                (VoiceAssistantMorePreference) findPreference(
                        getString(R.string.pref_key_office_location));
        mOfficeLocationPreference.setMorePreferenceClickListener(mOnMorePreferenceClickListener);
        mOfficeLocationPreference.setOnMorePreferenceMenuItemClickListener(
                mOnMorePreferenceMenuItemClickListener);
        mAppLaunchVoicePreference = findPreference(getString(R.string.pref_key_app_launch_voice));
        mAppLaunchVoicePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
        mAccuweatherUsagePreference = (HostAppSwitchPreference) findPreference(
                getString(R.string.pref_key_allow_accuweather_usage));
        mAccuweatherUsagePreference.setClickListener(mOnHostAppSwitchPreferenceClickListener);

        // Registered here and unregistered in onDestroy, so language and weather changes reach the
        // screen for the fragment's whole lifetime.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
    }

    private String getNoSettingsText() {
        return getString(R.string.host_strings_daily_assist_no_settings_txt);
    }

    /**
     * Closes the language selector if one was created, then unregisters the preference listener;
     * both steps run only while an activity is still attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            if (null != mLanguageSelector) {
                try {
                    // A failed close is only logged, and the field is still cleared afterwards.
                    mLanguageSelector.close();
                } catch (IOException e) {
                    HostAppLog.e(LOG_TAG, "An I/O error occurs in LanguageSelector");
                }
                mLanguageSelector = null;
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                    getActivity());
            if (pref != null) {
                pref.unregisterOnSharedPreferenceChangeListener(
                        mPreferenceChangeListener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Ignores grantResults and checks all four permissions again, enabling the feature only if
        // every one is now held. Example: contacts granted but call log denied gives false, so the
        // setting and the switch both stay off.
        if (requestCode == mReadOutCallerNamePermissionRequestCode) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            boolean enable = PermissionUtil.hasPermissions(activity,
                                                           READ_OUT_CALLER_NAME_PERMISSIONS);
            ReadOutCallerNameSettings.setEnable(activity, enable);
            mReadOutCallerNamePreference.setChecked(enable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so values saved by the nickname dialog, the location
        // picker or the language screen show up when the user comes back.
        updateInfo();
        updateDisplayPreferences();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adds the voice assistant header above the preference list and turns off the divider
        // below it.
        ListView listView = (ListView) view.findViewById(
                android.R.id.list);
        listView.addHeaderView(getActivity().getLayoutInflater().inflate(
                R.layout.header_voice_assistant, null));
        listView.setHeaderDividersEnabled(false);
    }
}
