/*
 * Shows one switch for a voice notification feature and keeps it in line with both the user
 * setting model and whether the app is an enabled notification listener. Each onResume sets the
 * switch, its ON/OFF title and an overlay view outside the list from the model, then forces them
 * off if listener access is missing. Turning the switch on without access opens the system
 * listener settings. onActivityResult then re-checks access and sets the switch, title, controller
 * and overlay to match. The host must be SAgentVoiceNotificationActivity, which supplies the
 * controller, the model, the overlay view and the adapter update.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry.ControllerType;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.util.LanguageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationSettingFragment extends PreferenceFragment {

    /**
     * The key must match the XML resource, because onViewCreated casts the found preference to
     * CheckBoxPreference and configures it.
     */
    public enum NotificationKey {
        PREF_NOTIFICATION_FUNCTION("prefkey_notification_function_setting");

        private String mKey;

        NotificationKey(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationSettingFragment.class);

    /**
     * Used only to recognise the return from the listener settings screen in onActivityResult.
     */
    private static final int REQUEST_CODE_SEND_DELIVERED_MESSAGE = 3311;

    /**
     * Lives in the host activity's layout, not in the preference list; it is VISIBLE while the
     * feature is off.
     */
    private View disableView;
    private CheckBoxPreference notificationPreference;
    private SettingController controller;

    /**
     * Set by attachActivity and cleared in onDestroyView; it is assigned again only through
     * onAttach.
     */
    private SAgentVoiceNotificationActivity activity;

    /**
     * Build status title of notification setting ON/OFF.
     *
     * @param active whether notification setting is on.
     * @return title string. Colored "ON" or "OFF".
     */
    private SpannableString buildStatusTitle(boolean active) {
        int color;
        // The color is the same for both states; only the string resource changes with active.
        int strId = active ? R.string.sagent_item_on : R.string.sagent_item_off;
        color = R.color.sagent_font_primary_white;
        SpannableString ss = new SpannableString(getString(strId));
        ForegroundColorSpan fcs = new ForegroundColorSpan(LanguageUtils.getColorCompat(activity, color));
        // The span covers the whole string, from 0 to its length, with no span flags.
        ss.setSpan(fcs, 0, ss.length(), 0);
        return ss;
    }

    /**
     * update Disabled View Visibility.
     *
     * @param active whether notification setting is on.
     */
    private void updateDisableViewVisibility(boolean active) {
        if (active) {
            // INVISIBLE rather than GONE keeps the overlay's space in the layout when it is
            // hidden.
            disableView.setVisibility(View.INVISIBLE);
        } else {
            disableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether this app is an enabled notification listener.
     *
     * @param context Context
     * @return true if notification permission has. otherwise, return false.
     */
    public static boolean hasNotificationAccess(Context context) {
        // The secure setting holds the enabled listener components as one string; the check is a
        // substring match on the package name, and an unset value gives null and therefore false.
        String listeners = Settings.Secure.getString(context.getContentResolver(),"enabled_notification_listeners");
        return (listeners != null && listeners.contains(context.getPackageName()));
    }

    /**
     * Get Activity Object and Extends Activity Object
     *
     * @param activity Activity
     */
    private void attachActivity(Activity activity) {
        this.activity = SAgentVoiceNotificationActivity.class.cast(activity);
    }

    /**
     * Display the standard NotificationService permission setting menu.
     */
    private void showNotificationAccessSettingMenu() {
        Intent intent = new Intent();
        // The action string is the platform's notification listener settings action. Starting it
        // from the fragment routes the result back to this fragment's onActivityResult.
        intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivityForResult(intent, REQUEST_CODE_SEND_DELIVERED_MESSAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored; the outcome is decided only by reading the access
        // setting again.
        if (requestCode == REQUEST_CODE_SEND_DELIVERED_MESSAGE) {
            // 通知機能ON条件はONスイッチと通知許可の両方がONであること
            if (hasNotificationAccess(activity)) {
                mLogger.debug("onActivityResult is called. hasNotificationAccess()="+ hasNotificationAccess(activity));
                // 通知の権限をONにしてくるのでスイッチもONに
                notificationPreference.setTitle(buildStatusTitle(true));
                notificationPreference.setChecked(true);
                controller.setNotificationFunction(true);
                updateDisableViewVisibility(true);
            } else {
                // 通知の権限をONにせずに戻ってきた場合はスイッチは元に戻す（つまりFalse）
                mLogger.debug("onActivityResult is called. hasNotificationAccess()="+ hasNotificationAccess(activity));
                notificationPreference.setTitle(buildStatusTitle(false));
                notificationPreference.setChecked(false);
                controller.setNotificationFunction(false);
                updateDisableViewVisibility(false);
            }
        }
    }

    /**
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Same double-dispatch guard as onAttach(Context): from API 23 that overload does the
        // assignment, so this one skips it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachActivity(activity);
        }
    }

    /**
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        attachActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);
        // Loaded here so that findPreference in onViewCreated can find the switch.
        addPreferencesFromResource(R.xml.sagent_voice_notification_setting);
    }

    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView is called.");
        super.onDestroyView();
        // Activity参照を無効にする
        activity = null;
    }

    @Override
    public void onPause() {
        mLogger.debug("onPause is called.");
        super.onPause();
    }

    @Override
    public void onResume() {
        // The model state is applied first and may then be overridden by the access check; for
        // example, a model saying ON without listener access ends with the switch OFF and the
        // model set to false.
        mLogger.debug("onResume() is called.");
        super.onResume();

        /**
         * Extends Controller Object.
         */
        controller = (SettingController) activity.getController(ControllerType.SETTING);

        /**
         * Get User Setting Model Object
         */
        UserSettingModel model = (UserSettingModel) activity.getModel(ModelType.USER_SETTING);

        // スイッチの状態を設定モデルを元に設定する
        notificationPreference.setTitle(buildStatusTitle(model.isNotificationFunction()));
        notificationPreference.setChecked(model.isNotificationFunction());
        updateDisableViewVisibility(model.isNotificationFunction());
        // スイッチの設定値はON/OFFだが、このスイッチがONでも権限未許可の可能性がある。
        // その場合、未許可にもかかわらず、機能有効(ON)に見えている状態なので
        // 実際には機能を動作させれないことをユーザーに見せるためスイッチをOFFにする。
        // （Settingsモデルも更新しておく）
        if (!hasNotificationAccess(activity)) {
            notificationPreference.setTitle(buildStatusTitle(false));
            notificationPreference.setChecked(false);
            controller.setNotificationFunction(false);
            updateDisableViewVisibility(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated is called.");
        super.onViewCreated(view, savedInstanceState);
        // preference外部のviewをActivityから取得
        disableView = activity.findViewById(R.id.disable_view);

        /*
         * 通知スイッチ設定
         */
        notificationPreference = (CheckBoxPreference) findPreference(NotificationKey.PREF_NOTIFICATION_FUNCTION
                .getKey());
        notificationPreference
                .setWidgetLayoutResource(R.layout.sagent_app_compat_switch_dark_preference);
        notificationPreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(final Preference preference,
                                                      final Object object) {
                        // The model is set to the new value before access is checked, so it can
                        // briefly hold true without permission. If the user returns from settings
                        // without granting it, onActivityResult and the following onResume set it
                        // back to false.
                        boolean checked = Boolean.parseBoolean(object.toString());
                        mLogger.debug("onPreferenceChange is called. checked="+ checked);
                        controller.setNotificationFunction(checked);
                        preference.setTitle(buildStatusTitle(checked));
                        updateDisableViewVisibility(checked);
                        // 状態変更通知を行う
                        activity.updateVoiceNotificationAdapter(checked);
                        // 権限なしの場合は通知アクセスの設定画面を表示
                        if ((!hasNotificationAccess(activity)) && checked) {
                            showNotificationAccessSettingMenu();
                        }
                        // Accepting the change lets the checkbox keep its new state;
                        // onActivityResult may overwrite it later.
                        return true;
                    }
                });
    }
}
