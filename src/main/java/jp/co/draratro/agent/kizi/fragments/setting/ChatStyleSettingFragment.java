/*
 * Settings screen for picking one of two conversation styles, polite or frank, shown as two
 * checkboxes that act like radio buttons. onCreate loads the preference XML. In onViewCreated, the
 * host activity captured on attach supplies the user setting model and the setting controller, and
 * a change listener is bound to each box. Checking a box saves the style to the model, pushes the
 * comm auto setting and the speech-recognition starting-voice flag to the controller, and then
 * redraws both boxes from the saved style. onResume redraws them too, so the marks follow the
 * model each time the screen is shown.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import static com.google.common.base.Preconditions.checkNotNull;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.misc.ConvStyle;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * お作法設定画面
 */
public class ChatStyleSettingFragment extends PreferenceFragment {

    /** ChatStyleOption */
    public enum ChatStyleOption {
        /** ていねい */
        PREF_CHATSTYLE_POLITE("prefkey_chatstyle_polite"),
        /** フランク */
        PREF_CHATSTYLE_FRANK("prefkey_chatstyle_frank");

        /**
         * Preference key of this option; it must match a key in the chat style preference XML.
         */
        private String mKey;

        private ChatStyleOption(String key) {
            mKey = key;
        }

        /**
         * Linear scan over the options. Returns null when no key matches, including for a null
         * key, since String.equals(null) is false.
         */
        public static ChatStyleOption fromKey(final String key) {
            for (ChatStyleOption value: values()) {
                if (value.mKey.equals(key)) {
                    return value;
                }
            }
            return null;
        }

        public String getKey() {
            return mKey;
        }
    }


    /** Logger. */
    private final Logger mLogger = LoggerFactory.getLogger(
            ChatStyleSettingFragment.class);

    /**
     * Host activity, set on attach; source of the model and the controller fetched in
     * onViewCreated.
     */
    private SAgentChatStyleSettingActivity activity;
    /**
     * Assigned in onViewCreated, so refreshChatStyleChecks must not run before the view exists.
     */
    private KiziUserSettingModel userSettingModel;
    private SettingController controller;

    /**
     * Sets each checkbox from the model's current chat style: a box is checked only when the saved
     * style equals that option's ConvStyle. Each key is resolved back through fromKey, which
     * yields the same option here, and checkNotNull throws if a key ever failed to resolve.
     */
    private void refreshChatStyleChecks() {
        final PreferenceScreen root = getPreferenceScreen();
        for(final ChatStyleOption option: ChatStyleOption.values()) {
            // The casts below require both keys to exist on the loaded screen as
            // CheckBoxPreference entries; findPreference returns null for an unknown key.
            final Preference pref = root.findPreference(option.getKey());
            final ChatStyleOption keyType = ChatStyleOption.fromKey(option.getKey());
            checkNotNull(keyType);
            switch (keyType) {
                case PREF_CHATSTYLE_POLITE:
                    if (ConvStyle.POLITE_STYLE.equals(userSettingModel.getChatStyle())) {
                        ((CheckBoxPreference) pref).setChecked(true);
                    } else {
                        ((CheckBoxPreference) pref).setChecked(false);
                    }
                    break;
                case PREF_CHATSTYLE_FRANK:
                    if (ConvStyle.QUICK_STYLE.equals(userSettingModel.getChatStyle())) {
                        ((CheckBoxPreference) pref).setChecked(true);
                    } else {
                        ((CheckBoxPreference) pref).setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only clears the padding of the first child of a LinearLayout root; its layout params are
     * kept. Any other root is logged and left alone.
     */
    private void resetLayoutPadding(View root) {
        LinearLayout lilayout;
        if(root!=null && LinearLayout.class.isInstance(root)) {
            lilayout = (LinearLayout)root;
        } else {
            lilayout = null;
        }

        if (lilayout!=null && lilayout.getChildCount() >0) {
            lilayout.getChildAt(0).setPadding(0,0,0,0);
        } else {
            mLogger.error("resetLayoutPadding() Target layout not found!");
        }
    }

    /**
     * The cast throws ClassCastException if the host is not an SAgentChatStyleSettingActivity.
     */
    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        this.activity = SAgentChatStyleSettingActivity.class.cast(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Skipped on API 23 and later, where onAttach(Context) reaches this method through its
        // super call and does the setup itself.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        // API23+ will call onAttach(Context context)
        onAttachActivity(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        // API23+ only
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResource.XmlRes.sagent_chatstyle_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        resetLayoutPadding(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the model on every resume so the boxes show the saved style.
        refreshChatStyleChecks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attach has already run, so activity is set. Fetching here means the model and controller
        // are ready before the first onResume calls refreshChatStyleChecks.
        userSettingModel = (KiziUserSettingModel)activity.getModel(ModelType.USER_SETTING);
        controller = ((SettingController)activity.getController(ControllerRegistry.ControllerType.SETTING));

        // ていねい にするリスナ
        final CheckBoxPreference prefPolite = (CheckBoxPreference) findPreference(
                ChatStyleOption.PREF_CHATSTYLE_POLITE.getKey()
        );
        prefPolite.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unchecking the box that is already selected is rejected by returning false, so a
                // tap on a checked box leaves it checked.
                if (Boolean.FALSE.equals(newValue)) {
                    // 現状の ていねい にチェック済みの場合何もせずに抜ける
                    return false;
                }
                // 設定値を保存
                userSettingModel.setChatStyleQuickMode(ConvStyle.POLITE_STYLE);
                // commのs_autoとspeech_infoの設定
                controller.setCommAutoSetting(ConvStyle.POLITE_STYLE.isQuickStyle());
                // 音声認識の応答音フラグを設定
                controller.setSpeechRecognitionStartingVoiceEnabled(ConvStyle.POLITE_STYLE.isPoliteStyle());
                // チェックを更新
                refreshChatStyleChecks();

                // Returning true lets the preference store its new checked value; the refresh has
                // already unchecked the other box.
                return true;
            }
        });

        // フランク にするリスナ
        final CheckBoxPreference prefFrank = (CheckBoxPreference) findPreference(
                ChatStyleOption.PREF_CHATSTYLE_FRANK.getKey()
        );
        prefFrank.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same flow as the polite listener but with the quick style: reject an uncheck,
                // save the style, push the controller flags derived from it, and then redraw both
                // boxes.
                if (Boolean.FALSE.equals(newValue)) {
                    // 現状の フランク にチェック済みの場合何もせずに抜ける
                    return false;
                }
                // 設定値を保存
                userSettingModel.setChatStyleQuickMode(ConvStyle.QUICK_STYLE);
                // commのs_autoとspeech_infoの設定
                controller.setCommAutoSetting(ConvStyle.QUICK_STYLE.isQuickStyle());
                // 音声認識の応答音フラグを設定
                controller.setSpeechRecognitionStartingVoiceEnabled(ConvStyle.QUICK_STYLE.isPoliteStyle());
                // チェックを更新
                refreshChatStyleChecks();

                return true;
            }
        });
    }
}
