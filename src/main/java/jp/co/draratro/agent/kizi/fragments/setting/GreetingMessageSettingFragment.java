/*
 * Shows a preference list for a summary feature: one main on/off switch plus one checkbox per
 * content item, each keyed by a SummaryInfoKey value. onCreate loads the preferences from XML.
 * onCreateView resets the list wrapper's padding. onViewCreated attaches a change listener to
 * every preference, and each listener forwards the new boolean to its own SettingController
 * setter. Those listeners read the controller field, which onResume fills from the host activity.
 * After the first layout pass the ListView is resized to the summed height of all its rows.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry.ControllerType;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Greeting Message Setting Fragment.
 * Settings Greeting Message On/Off
 * Settings Items On/Off
 */
public class GreetingMessageSettingFragment extends PreferenceFragment {

    /**
     * Each constant's key string must match a key in the XML preference resource, because
     * onViewCreated calls findPreference with it and calls a method on the result; a mismatch
     * yields null there and a NullPointerException.
     */
    public enum SummaryInfoKey {
        PREF_SUMMARY_INFO_FUNCTION("prefkey_summary_info_function_setting"),
        PREF_SUMMARY_INFO_CONTENT_TIME("prefkey_summary_info_item_time_setting"),
        PREF_SUMMARY_INFO_CONTENT_WEATHER("prefkey_summary_info_item_weather_setting"),
        PREF_SUMMARY_INFO_CONTENT_BATTERY_LEVEL("prefkey_summary_info_item_battery_level_setting"),
        PREF_SUMMARY_INFO_CONTENT_CALENDAR_EVENT("prefkey_summary_info_item_calendar_event_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_AT_BEGIN("prefkey_summary_info_item_greeting_at_begin_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_CALL("prefkey_summary_info_item_greeting_missed_call_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_SMS("prefkey_summary_info_item_greeting_missed_sms_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_NEWS("prefkey_summary_info_item_greeting_news_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_AT_END("prefkey_summary_info_item_greeting_at_end_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_NOT_READOUT("prefkey_summary_info_item_greeting_notreadout");

        private String mKey;

        SummaryInfoKey(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    /**
     * One logger per fragment instance, used for lifecycle tracing and the height measurements in
     * adjustListHeight.
     */
    private final Logger mLogger = LoggerFactory.getLogger(GreetingMessageSettingFragment.class);

    /**
     * Filled in onViewCreated; adjustListHeight reads its measured width and changes its layout
     * height.
     */
    private ListView listView;
    /**
     * Assigned on every onResume; the preference listeners read it at change time, not when they
     * are registered.
     */
    private SettingController controller;
    private UserSettingModel mUserSettingModel;
    /**
     * Set by attachActivity; onResume asks it for the controller and the model.
     */
    private SAgentGreetingMessageActivity activity;
    /**
     * Cached in onViewCreated; adjustListHeight needs it, so that method may only run after
     * onViewCreated.
     */
    private PreferenceScreen preferenceScreen;

    /**
     * adjusts the Height of ListView.
     * Adjust the View height to fit the total height of all items.
     */
    private void adjustListHeight() {
        // Sums the measured height of every row, then adds one divider between each pair of rows;
        // for example, rows of 100, 120 and 80 px with a 2 px divider give 300 + 2 × 2 = 304.
        int totalHeight = 0;
        // With zero rows the divider term is dividerHeight × −1, so the sum is not clamped at
        // zero.
        int itemsCount = preferenceScreen.getRootAdapter().getCount();

        for (int i = 0; i < itemsCount; i++) {
            // Passing null as convertView makes the adapter build a fresh row view that is only
            // measured here and never attached to the list.
            View listItem = preferenceScreen.getRootAdapter().getView(i, null, listView);

            // Reads the same screen as preferenceScreen, because both come from
            // getPreferenceScreen(); the cast assumes every adapter item is a Preference.
            Preference item = (Preference) getPreferenceScreen().getRootAdapter().getItem(i);
            String key = item.getKey();
            int spec;
            // Only the main switch row and the not-readout row get a width capped at the list's
            // measured width, so their text wraps within the list and can grow taller; other rows
            // are measured at their unconstrained natural width.
            if (SummaryInfoKey.PREF_SUMMARY_INFO_FUNCTION.getKey().equals(key)
                    || SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_GREETING_NOT_READOUT.getKey()
                    .equals(key)) {
                // cell Height fixed and spread wide.
                spec = View.MeasureSpec.makeMeasureSpec(
                        listView.getMeasuredWidth(),
                        View.MeasureSpec.AT_MOST);
            } else {
                // cell Height is not fixed.
                spec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }
            // An UNSPECIFIED height spec lets each row report the full height of its content.
            listItem.measure(spec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight, i,
                    listItem.getMeasuredHeight());
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For n rows there are n − 1 dividers, which is why one is subtracted from the count.
        params.height = totalHeight
                + (listView.getDividerHeight() * (preferenceScreen.getRootAdapter().getCount() - 1));
        // Applying new layout params requests another layout pass, and the list then takes the
        // computed height.
        listView.setLayoutParams(params);
    }

    /**
     * Set Padding Size of ListView.
     *
     * @param view Fragment View.
     */
    private void resetLayoutPadding5(View view) {
        // Expects the fragment's root view to be a LinearLayout and zeroes the padding of its
        // first child; a null root, a different root type or an empty layout falls through to the
        // error log.
        LinearLayout wrapper = null;
        if (view != null && LinearLayout.class.isInstance(view)) {
            wrapper = (LinearLayout) view;
            if (wrapper.getChildCount() > 0) {
                View listTitleWarpper = wrapper.getChildAt(0);
                listTitleWarpper.setPadding(0, 0, 0, 0);
                return;
            }
        }
        mLogger.error("resetLayoutPadding() Target layout not found!");
    }

    /**
     * Get Activity Object and Extends Activity Object
     * @param activity Parent Activity.
     */
    private void attachActivity(final Activity activity) {
        // The class cast throws ClassCastException unless the host is a
        // SAgentGreetingMessageActivity, so only that activity can host this fragment.
        mLogger.debug("onAttachActivity is called.");
        // Set Parent Activity Object
        this.activity = SAgentGreetingMessageActivity.class.cast(activity);
    }

    /**
     * @param activity Parent Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From API 23 on, the platform calls onAttach(Context), which in turn calls this overload;
        // the version check stops activity from being assigned twice. Below API 23 only this
        // overload is invoked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachActivity(activity);
        }
    }

    /**
     * @param context Parent Context.
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // getActivity() is used rather than the context parameter because attachActivity needs an
        // Activity to cast.
        attachActivity(getActivity());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load Setting List from XML
        addPreferencesFromResource(R.xml.sagent_greeting_message_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Reset the padding value of ListView.
        resetLayoutPadding5(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The controller and the model are fetched again on each resume, so later preference
        // changes use whatever the activity currently returns.
        super.onResume();

        /**
         * Extends Controller Object.
         */
        controller = (SettingController) activity.getController(ControllerType.SETTING);

        /**
         * Extends UserSettingModel Object.
         */
        mUserSettingModel = (UserSettingModel) activity.getModel(ModelType.USER_SETTING);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Extends PreferenceScreen Object
         */
        preferenceScreen = getPreferenceScreen();

        listView = (ListView) view.findViewById(android.R.id.list);
        // The listener waits for the first global layout, when the list has a measured width for
        // the AT_MOST spec. It then removes itself, so the relayout that adjustListHeight triggers
        // does not run the resize again.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustListHeight();
                        // adjust only once
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        Preference preference = findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_FUNCTION.getKey());
        // Swaps the default widget for a switch layout; only the main function row gets this
        // change.
        preference.setWidgetLayoutResource(R.layout.sagent_app_compat_switch_preference);
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference preference, final Object o) {
                // parseBoolean yields true only for the case-insensitive text "true" and false for
                // any other value.
                boolean check = Boolean.parseBoolean(o.toString());
                controller.setSummaryInfoPutEarReadFunction(check);
                // Returning true accepts the change, so the preference keeps and stores the new
                // checked state.
                return true;
            }
        });

        // 「時刻」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_TIME.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    // 各項目のチェックボックスの変更イベント時に呼ばれるメソッド
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        // 引数のObjectをbooleanに変換
                        boolean check = Boolean.parseBoolean(o.toString());
                        // 時刻項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentTime(check);
                        // Every item listener follows the same pattern: parse the new value, pass
                        // it to one controller setter and accept the change.
                        return true;
                    }
                });

        // 「天気」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_WEATHER.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // 天気項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentWeather(check);
                        return true;
                    }
                });

        // 「本体のバッテリ残量」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_BATTERY_LEVEL.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // 本体のバッテリ残量項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentBatteryLevel(check);
                        return true;
                    }
                });

        // 「カレンダーイベント」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_CALENDAR_EVENT.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // カレンダーイベント項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentCalendarEvent(check);
                        return true;
                    }
                });

        // 「冒頭のあいさつ」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_GREETING_AT_BEGIN.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // 冒頭のあいさつ項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentGreetingAtBegin(check);
                        return true;
                    }
                });

        // 「着信」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_CALL.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // 着信項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentGreetingMissedCall(check);
                        return true;
                    }
                });

        // 「SMS」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_SMS.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // SMS項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentGreetingMissedSms(check);
                        return true;
                    }
                });

        // 「ニュース」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_GREETING_NEWS.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // ニュース項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentGreetingNews(check);
                        return true;
                    }
                });

        // 「末尾のあいさつ」のチェックボックスの値の変更イベントを登録
        findPreference(SummaryInfoKey.PREF_SUMMARY_INFO_CONTENT_GREETING_AT_END.getKey())
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference, final Object o) {
                        boolean check = Boolean.parseBoolean(o.toString());
                        // 末尾のあいさつ項目のチェック状態をController経由でModelに設定する
                        controller.setSummaryInfoContentGreetingAtEnd(check);
                        // Accepting here as well lets the end-greeting checkbox keep its new state
                        // alongside the controller update.
                        return true;
                    }
                });
    }
}
