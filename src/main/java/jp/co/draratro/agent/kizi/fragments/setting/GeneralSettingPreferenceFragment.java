/*
 * Builds the general settings screen from a preference XML resource and wires each entry to a
 * sub-activity, a dialog, or a direct write through the setting controller. It keeps each entry's
 * summary line in step with the user-setting, voice and dialog models. The host must be a
 * SettingActivity: it is bound in onAttach, and onViewCreated then pulls the controllers and
 * models from it, so those fields stay null until the view exists. onResume cancels any unfinished
 * dialog, registers on the model event bus, updates the navigation app selector and rebuilds every
 * summary through refreshSummary; onPause unregisters. While registered, dialog events can
 * re-enable the nickname dialog's rename button, and user-setting events refresh the temperature
 * and reply summaries.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.tts.TtsFactory;
import jp.co.draratro.agent.kizi.activities.LanguageSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;
import jp.co.draratro.agent.kizi.activities.SettingActivity;
import jp.co.draratro.agent.kizi.misc.AreaPreferences;
import jp.co.draratro.agent.kizi.misc.ConvStyle;
import jp.co.draratro.agent.kizi.misc.NaviAppSelector;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralSettingPreferenceFragment extends PreferenceFragment implements ModelEventObserver {

    private final Logger mLogger = LoggerFactory.getLogger(GeneralSettingPreferenceFragment.class);

    /* Preference keys */
    public enum PreferenceKey {
        /**
         * Each constant carries the key string of one entry in the preference XML. onResume walks
         * all constants in declaration order, so a constant added here is refreshed on every
         * resume and must either be handled in refreshSummary's switch or fall to its default
         * branch.
         */
        PREF_LANG_TYPE("prefkey_language_type"),
        PREF_CHAT_STYLE("prefkey_chat_style"),
        PREF_MESSAGE_REPLY("prefkey_message_reply"),
        PREF_MAGICWORDLIST("prefkey_magicwordlist"),
        PREF_NICKNAME("prefkey_nickname"),
        PREF_LOCATION("prefkey_location"),
        PREF_NAVI_APP("prefkey_naviapp"),
        PREF_TEMPERATURE_TYPE("prefkey_temperature_type"),
        PREF_PRIVACY("prefkey_privacy_setting"),
        PREF_NEWS_CATEGORY("prefkey_news_category"),
        PREF_SUMMARYINFO_SETTING("prefkey_summaryinfo_setting"),
        PREF_VOICE_NOTIFICATION_SETTING("prefkey_voice_notification_setting"),
        PREF_DUMMY_NOTICE("prefkey_dummy_notice");

        private String mKey;

        PreferenceKey(String key) {
            mKey = key;
        }

        /**
         * Get PreferenceKey enum object by specified key string.
         *
         * @param key a key string.
         * @return correspond PreferenceKey enum object. If not found returns null;
         */
        public static PreferenceKey fromKey(String key) {
            // Linear search that compares each stored key with the argument. A null or unmatched
            // key is unequal to every entry and yields null, which refreshSummary then rejects
            // through Preconditions.
            for (PreferenceKey preferenceKey : PreferenceKey.values()) {
                if (preferenceKey.mKey.equals(key)) {
                    return preferenceKey;
                }
            }
            return null;
        }

        /**
         * Gets preference key string
         *
         * @return preference key string
         */
        public String getKey() {
            return mKey;
        }
    }

    /**
     * ダミーカテゴリを表示しないかどうかを判定する
     *
     * @return true:カテゴリを表示しない, false:カテゴリを表示する
     */
    private boolean shouldHideDummyCategory() {

        // Always true in the shown code, so onViewCreated removes the dummy category from the
        // screen each time the view is created.
        return true;
    }

    /**
     * Bound in onAttach through bindActivity; every model, controller and resource lookup in this
     * fragment goes through it.
     */
    private SettingActivity settingActivity;
    private SettingController settingController;
    /**
     * Created in onViewCreated and shared by the nickname entry's click handler and the
     * dialog-event handler, which reads its speaking state.
     */
    NicknameDialog mNickNameDialog;

    private DialogController mDialogController;
    private KiziDialogModel mDialogModel;
    private KiziUserSettingModel userSettingModel;
    /**
     * Built in onViewCreated. onResume calls updateNaviApp on it before summaries are rebuilt, and
     * the navigation app dialog receives this same instance.
     */
    private NaviAppSelector naviAppManager;

    /**
     * Maps the voice model's current locale to an index by matching Locale.toString
     * case-insensitively against each entry of sagent_languageValues; for example, a locale whose
     * string equals the third entry gives 2. A null locale or no match falls back to 0, so the
     * first entry doubles as the default. Callers use the index on sagent_languageType, so both
     * arrays must be kept in the same order.
     */
    private int getItemPositionFromLocale() {

        VoiceModel voiceModel = settingActivity.getModel(ModelType.VOICE);
        Locale currentLocale = voiceModel.getCurrentLocale();

        if (currentLocale == null) {
            mLogger.error("getItemPositionFromLocale() current locale is null!");
            return 0;
        }
        String currentLang = currentLocale.toString();
        String[] langValues = getResources().getStringArray(AppResource.array.sagent_languageValues);

        int position = 0;
        for (String lang : langValues) {
            if (currentLang.equalsIgnoreCase(lang)) {
                return position;
            }
            ++position;
        }
        return 0;
    }

    /**
     * Looks up a ConvStyle through the stored chat style's enum name and shows the label resource
     * that ConvStyle reports.
     */
    private String getChatStyleSummary() {
        return settingActivity.getResources().getString(
                ConvStyle.fromName(userSettingModel.getChatStyle().name()).getLabelResId()
        );
    }

    /**
     * With no current voice, or a DEFAULT voice, the summary is the language label at the locale's
     * position. An ADDED voice shows its own display text. Any other type throws
     * IllegalStateException, which would surface from refreshSummary during onResume.
     */
    private String getVoiceSummary() {

        Voice currentVoice = ((VoiceModel) settingActivity.getModel(ModelType.VOICE)).getCurrentVoice();
        String[] langType = settingActivity.getResources().getStringArray(AppResource.array.sagent_languageType);
        if (currentVoice == null) {
            return langType[getItemPositionFromLocale()];
        }

        Voice.Type voiceType = currentVoice.getType();
        if (voiceType == Voice.Type.DEFAULT) {
            return langType[getItemPositionFromLocale()];
        } else if (voiceType == Voice.Type.ADDED) {
            return currentVoice.getDisplayText();
        } else {
            throw new IllegalStateException("Unknown voice type.");
        }
    }

    /**
     * A value of -1 from the model selects the not-installed label. Any other value is used
     * directly as an index into sagent_navi_app_entries, so it must lie within that array.
     */
    private String getNaviAppSummary() {
        final int selectedApp = userSettingModel.getNaviApp();
        final String notInstall = getResources().getString(AppResource.string.sagent_setting_menu_value_notinstall);
        return (selectedApp != -1) ? getResources().getStringArray(AppResource.array.sagent_navi_app_entries)[selectedApp] : notInstall;

    }

    /**
     * 自動メッセージ認識設定値の項目名を取得する.
     * <p>自動メッセージ認識機能の設定と、通知読み上げ機能のアクセス許可の有無に応じて、Summary欄の表示を変更する.</p>
     * <p>自動メッセージ認識機能が有効 and 通知読み上げ機能のアクセス許可あり: Summary欄は"入"</p>
     * <p>自動メッセージ認識機能が無効 or 通知読み上げ機能のアクセス許可なし: Summary欄は"切"</p>
     *
     * @return 自動メッセージ認識設定値の項目名("入","切")
     */
    private String getVoiceNotificationSummary() {
        boolean isEnable = userSettingModel.isNotificationFunction();
        // Access is checked again on each call, so a permission granted or revoked elsewhere shows
        // after the next onResume refresh.
        boolean isAccessApproval = VoiceNotificationSettingFragment.hasNotificationAccess(getActivity());
        int id = (isEnable && isAccessApproval) ? AppResource.string.sagent_item_on : AppResource.string.sagent_item_off;
        return getString(id);
    }

    private String getNickNameSummary() {
        return userSettingModel.getPhoneOwnerName();
    }

    /**
     * The summary follows the reply-confirmation flag and is rebuilt both on resume and when a
     * REQUEST_UPDATE_COMM_CONFIRM event arrives.
     */
    private String getMessageReplySummary() {
        if (userSettingModel.isCommConfirmReply()) {
            return getResources().getString(AppResource.string.sagent_dlg_repconf_item_conf);
        } else {
            return getResources().getString(AppResource.string.sagent_dlg_repconf_item_dontconf);
        }
    }

    /**
     * Any unit other than CELSIUS or FAHRENHEIT, null included, yields an empty summary instead of
     * an error.
     */
    private String getTemperatureSummary() {
        final TemperatureUnit temperatureUnit = userSettingModel.getTemperatureUnit();

        if (temperatureUnit == TemperatureUnit.CELSIUS) {
            return getResources().getString(AppResource.string.sagent_dlg_temp_item_c);
        } else if (temperatureUnit == TemperatureUnit.FAHRENHEIT) {
            return getResources().getString(AppResource.string.sagent_dlg_temp_item_f);
        }

        return "";
    }

    /**
     * Keeps the list's selected value in step with the model, so the list dialog opens on the
     * current unit. The strings written here must match the values compared in the change listener
     * in onViewCreated. A preference that is not a ListPreference, or a unit outside the two known
     * ones, leaves the value untouched.
     */
    private void setTemperatureListValue(final Preference preference) {
        if (!(preference instanceof ListPreference)) {
            return;
        }

        final TemperatureUnit temperatureUnit = userSettingModel.getTemperatureUnit();

        if (temperatureUnit == TemperatureUnit.CELSIUS) {
            ((ListPreference) preference).setValue("celsius");
        } else if (temperatureUnit == TemperatureUnit.FAHRENHEIT) {
            ((ListPreference) preference).setValue("fahrenheit");
        }
    }

    /**
     * Zeros the padding of the first child of the root view built by PreferenceFragment. If the
     * root is not a LinearLayout or has no children, nothing is changed and only an error is
     * logged.
     */
    private void resetLayoutPadding(View rootView) {
        LinearLayout settingsLayout = null;
        if (rootView != null && LinearLayout.class.isInstance(rootView)) {
            settingsLayout = (LinearLayout) rootView;
        }

        if (settingsLayout != null && settingsLayout.getChildCount() > 0) {
            settingsLayout.getChildAt(0).setPadding(0, 0, 0, 0);
        } else {
            mLogger.error("resetLayoutPadding() Target layout not found!");
        }
    }

    /**
     * The cast throws ClassCastException for any host other than SettingActivity, so this fragment
     * can only be attached there.
     */
    private void bindActivity(final Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        settingActivity = SettingActivity.class.cast(activity);
    }

    /**
     * Rebuilds one entry's summary from the models. Most cases compute a string and share the
     * final setSummary call. The temperature case returns early because it also syncs the list
     * value, and the GPS location case uses the resource-id overload. Keys with no case here, such
     * as the privacy or dummy notice keys, reach default and return before the preference is used,
     * so the removed dummy notice entry is never touched.
     */
    private void refreshSummary(final String key) {
        final Preference preference = getPreferenceScreen().findPreference(key);

        String summary = null;

        final PreferenceKey preKey = PreferenceKey.fromKey(key);

        // A key unknown to PreferenceKey throws NullPointerException here and never reaches the
        // switch.
        Preconditions.checkNotNull(preKey);

        switch (preKey) {
            case PREF_LANG_TYPE:
                summary = getVoiceSummary();
                break;
            case PREF_CHAT_STYLE:
                summary = getChatStyleSummary();
                break;
            case PREF_MESSAGE_REPLY:
                summary = getMessageReplySummary();
                break;
            case PREF_TEMPERATURE_TYPE:
                preference.setSummary(getTemperatureSummary());
                setTemperatureListValue(preference);
                return;
            case PREF_NICKNAME:
                summary = getNickNameSummary();
                break;
            case PREF_LOCATION:
                // With GPS enabled the fixed auto-GPS label is shown; otherwise the saved area
                // name is shown.
                if (userSettingModel.getLocationGps()) {
                    preference.setSummary(AppResource.string.sagent_setting_loc_autogps);
                    return;
                } else {
                    summary = AreaPreferences.getAreaName(settingActivity);
                }
                break;
            case PREF_NAVI_APP:
                summary = getNaviAppSummary();
                break;
            case PREF_VOICE_NOTIFICATION_SETTING:
                summary = getVoiceNotificationSummary();
                break;
            default:
                return;
        }

        preference.setSummary(summary);
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);

        // From API 23 on, onAttach(Context) binds the activity instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        // Below API 23 this is the only attach callback, so this binding must happen before
        // onViewCreated reads settingActivity.
        bindActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);

        // Binds through getActivity rather than the context argument; bindActivity's cast still
        // requires the host to be a SettingActivity.
        bindActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hierarchy is inflated here so that the findPreference calls in onViewCreated can
        // find every keyed entry, including the general_setting screen and the dummy category.
        addPreferencesFromResource(AppResource.xml.sagent_general_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Padding is adjusted once, right after the superclass builds the view.
        resetLayoutPadding(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public void onEvent(DialogEvent event) {
        // SPEECH_START_FAILED falls through to the same handling as DIALOG_STATE_CHANGED. The
        // rename button is re-enabled only when the dialog context has reached DONE and the
        // nickname dialog reports that it is speaking. Every other event type is ignored.
        switch (event.getEventType()) {
            case SPEECH_START_FAILED:
            case DIALOG_STATE_CHANGED:
                if (mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
                    if (mNickNameDialog.isSpeaking()) {
                        mNickNameDialog.enableRenameButton();
                    }
                }
                break;
            default:
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(UserSettingEvent event) {
        // Only the temperature-unit and reply-confirmation requests refresh a summary here. All
        // other event types return at once and leave their entries to the next onResume.
        Preconditions.checkNotNull(event);

        PreferenceKey refreshKey = null;

        switch (event.getEventType()) {
            case REQUEST_UPDATE_TEMPERATURE_UNIT:
                refreshKey = PreferenceKey.PREF_TEMPERATURE_TYPE;
                break;
            case REQUEST_UPDATE_COMM_CONFIRM:
                refreshKey = PreferenceKey.PREF_MESSAGE_REPLY;
                break;

            default:
                return;
        }

        refreshSummary(refreshKey.getKey());
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so events reach this fragment only between
        // resume and pause.
        ModelEventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // An unfinished dialog is cancelled through the controller on every resume. mDialogModel
        // and mDialogController are set in onViewCreated, which runs before onResume.
        if (DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
            mDialogController.cancelDialog(true);
        }

        ModelEventBus.register(this);

        // Runs before the summary loop, so whatever it changes is in place when the navi summary
        // is rebuilt.
        naviAppManager.updateNaviApp();

        PreferenceKey[] allKey = PreferenceKey.values();

        // Walks every PreferenceKey, so each summary on screen is rebuilt from the models on
        // resume. This includes changes made in the sub-activities opened from this screen.
        for (PreferenceKey key : allKey) {
            refreshSummary(key.getKey());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Controllers and models are fetched here, after onAttach has bound settingActivity; every
        // listener below and onResume depend on these fields.
        mDialogController = settingActivity.getController(ControllerRegistry.ControllerType.DIALOG);
        settingController = settingActivity.getController(ControllerRegistry.ControllerType.SETTING);
        mDialogModel = settingActivity.getModel(ModelType.DIALOG);
        userSettingModel = settingActivity.getModel(ModelType.USER_SETTING);

        // Preferenceがインスタンス化されるタイミングにNicknameDialogをインスタンス化する
        mNickNameDialog = new NicknameDialog(settingActivity);

        ClientApplication clientApplication = ClientApplication.class.cast(settingActivity.getApplication());

        // TtsFactory is initialized with whatever the application's register call returns for this
        // activity.
        TtsFactory.initialize(clientApplication.register(settingActivity));

        naviAppManager = new NaviAppSelector(settingActivity);

        // Language settings
        Preference preference = findPreference(PreferenceKey.PREF_LANG_TYPE.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), LanguageSettingActivity.class));
                return true;
            }
        });

        // Chat style settings
        preference = findPreference(PreferenceKey.PREF_CHAT_STYLE.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), SAgentChatStyleSettingActivity.class));
                return true;
            }
        });

        // Message reply settings
        preference = findPreference(PreferenceKey.PREF_MESSAGE_REPLY.getKey());
        // The default value comes from the model. The click opens ReplyConfirmDialog and returns
        // false, so the click is not reported as consumed.
        preference.setDefaultValue(userSettingModel.isCommConfirmReply());

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                ReplyConfirmDialog dialog = new ReplyConfirmDialog(settingActivity);
                dialog.show();
                return false;
            }
        });

        //魔法のことば設定
        preference = findPreference(PreferenceKey.PREF_MAGICWORDLIST.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), MagicwordSettingActivity.class));
                return true;
            }
        });

        //ニックネーム設定
        preference = findPreference(PreferenceKey.PREF_NICKNAME.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Before each show, the dialog is given the preference it serves.
                mNickNameDialog.setPreference(preference);
                mNickNameDialog.show();
                return false;
            }
        });

        // Location settings
        preference = findPreference(PreferenceKey.PREF_LOCATION.getKey());
        // The area name is set at once; on resume, refreshSummary replaces it with the auto-GPS
        // label when GPS is enabled.
        preference.setSummary(AreaPreferences.getAreaName(settingActivity));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                return true;
            }
        });

        // Navi app settings
        preference = findPreference(PreferenceKey.PREF_NAVI_APP.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                NaviAppDialog dialog = new NaviAppDialog(settingActivity, preference, naviAppManager);
                dialog.show();
                return false;
            }
        });

        // Temperature settings
        final ListPreference listPreference
                = (ListPreference) findPreference(PreferenceKey.PREF_TEMPERATURE_TYPE.getKey());
        // Only the two known strings change the unit. Returning true lets the ListPreference
        // accept the new value either way. The summary itself is refreshed when a
        // REQUEST_UPDATE_TEMPERATURE_UNIT event arrives or on resume.
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.equals("fahrenheit")) {
                    settingController.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
                } else if (newValue.equals("celsius")) {
                    settingController.setTemperatureUnit(TemperatureUnit.CELSIUS);
                }
                return true;
            }
        });

        // Privacy settings
        preference = findPreference(PreferenceKey.PREF_PRIVACY.getKey());
        preference.setDefaultValue(userSettingModel.isPrivacy());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Boolean.parseBoolean gives true only for the string "true", ignoring case, so
                // any other value writes false through the controller.
                final boolean isPrivacy = Boolean.parseBoolean(newValue.toString());
                settingController.setPrivacy(isPrivacy);
                return true;
            }
        });

        // NewsCategory
        preference = findPreference(PreferenceKey.PREF_NEWS_CATEGORY.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), NewsCategorySettingActivity.class));
                return true;
            }
        });

        // SummaryInfo settings
        preference = findPreference(PreferenceKey.PREF_SUMMARYINFO_SETTING.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), SAgentGreetingMessageActivity.class));
                return true;
            }
        });

        // VoiceNotification settings
        preference = findPreference(PreferenceKey.PREF_VOICE_NOTIFICATION_SETTING.getKey());
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), SAgentVoiceNotificationActivity.class));
                return true;
            }
        });

        // Dummy notice settings
        preference = findPreference(PreferenceKey.PREF_DUMMY_NOTICE.getKey());
        // The listener is attached before the removal below; once the category is removed, this
        // entry is not displayed.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new DebugNoticeDialog(settingActivity).show();
                return true;
            }
        });
        //設定画面に表示する情報を切り替える
        if (shouldHideDummyCategory()) {
            // The general_setting key must name a PreferenceScreen and the dummy category key a
            // PreferenceGroup, or these casts throw ClassCastException.
            PreferenceScreen preferenceScreen = (PreferenceScreen) getPreferenceScreen().findPreference("general_setting");
            preferenceScreen.removePreference((PreferenceGroup) findPreference("dummyPreferenceCategoryKey"));
        }
    }

    @Override
    public void setSharedElementReturnTransition(Transition transition) {
        super.setSharedElementReturnTransition(transition);
    }
}
