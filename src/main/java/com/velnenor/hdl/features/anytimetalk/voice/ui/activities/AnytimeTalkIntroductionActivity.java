/*
 * Shows a scrolling introduction screen. Its texts and image are fetched from the voice controller
 * by using local resource strings as lookup keys, and they are refreshed on every resume. A
 * boolean intent extra decides whether the settings button is shown. When it is shown, its enabled
 * state is first taken from the controller's network availability and then kept current by a
 * connection listener that is registered in onCreate and removed in onDestroy. Tapping the button
 * opens the settings screen if setup is recorded as completed, and the welcome screen otherwise.
 * On stop, the scroll view is scheduled to jump back to the top.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;

public class AnytimeTalkIntroductionActivity extends AppCompatActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Separator placed between each coloured title and its content in the getSpannedLabel calls.
     */
    public static final String SPACE = " ";
    /**
     * Boolean intent extra, read as false when absent. When it is true, the settings button is
     * hidden and onCreate returns before attaching its click listener.
     */
    public static final String KEY_HIDE_GO_TO_SETTINGS = "key_hide_go_to_settings";

    /**
     * Assigned in onCreate. Every helper below dereferences it, so none of them may run before
     * onCreate.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    /**
     * The callback re-posts its work to the main looper, so the button is only ever touched on the
     * UI thread, whichever thread delivers the network event.
     */
    ConnectionEventListener mConnectionEventListener = new BaseConnectionEventListener() {
        @Override
        public void onNetworkStateChanged(final boolean isNetworkAvailable) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    enableGoToSettings(isNetworkAvailable);
                }
            });
        }
    };

    /**
     * Looks the button up on every call. Enabled uses the accent green and disabled uses the
     * negative-button colour, so colour and clickability always change together.
     */
    private void enableGoToSettings(boolean enabled) {
        Button button = ((Button) findViewById(R.id.go_to_settings_button));
        button.setTextColor(enabled ? getResources().getColor(R.color.app_accent_green)
                : getResources().getColor(R.color.cardNegativeButtonTextColor));
        button.setEnabled(enabled);
    }

    /**
     * Two-step lookup: the local resource string is only a key, and the text actually displayed is
     * whatever the controller returns for that key.
     */
    private String getAppString(int key) {
        return mAnytimeTalkVoiceController.getString(getString(key));
    }

    /**
     * Same lookup as above, with the format arguments forwarded to the controller.
     */
    private String getAppString(int resId, Object... args) {
        return mAnytimeTalkVoiceController.getString(getString(resId), args);
    }

    /**
     * Colours only the range from 0 to title.length(). For example, an 8-character title gets the
     * colour on indices 0 to 7, and the contents appended at index 8 stay uncoloured, because
     * SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text appended at its end.
     */
    private Spanned getSpannedLabel(String title, String contents) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(title);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),
                R.color.anytime_talk_primary_text_color)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(contents);
        return builder;
    }

    private void setTextView(int viewResId, CharSequence text) {
        ((TextView) findViewById(viewResId)).setText(text);
    }

    /**
     * Reapplies every label from the controller. It is called from onResume, so a change in the
     * controller's strings shows up the next time the screen returns to the foreground.
     */
    private void updateAllText() {

        // Looked up once and passed twice below, filling both format arguments of the
        // while-working text.
        final String appName = getAppString(R.string.host_app_name);

        setTextView(R.id.guide_about,
                getAppString(R.string.strings_att_guide_about_anytime_talk_desc1_txt));
        setTextView(R.id.guide_easy_operation_title,
                getAppString(R.string.strings_att_guide_easy_operation_title_txt));
        setTextView(R.id.guide_easy_operation,
                getAppString(R.string.strings_att_guide_easy_operation_desc_txt));
        setTextView(R.id.guide_anywhere_title,
                getAppString(R.string.strings_att_guide_anywhere_title_txt));
        setTextView(R.id.guide_anywhere,
                getAppString(R.string.strings_att_guide_anywhere_desc_txt));
        setTextView(R.id.guide_gesture_title,
                getAppString(R.string.strings_att_guide_gesture_title_txt));
        setTextView(R.id.guide_gesture,
                getAppString(R.string.strings_att_guide_gesture_desc_txt));
        setTextView(R.id.guide_while_working_title,
                getAppString(R.string.strings_att_guide_while_working_title_txt));
        setTextView(R.id.guide_while_working,
                getAppString(R.string.strings_att_guide_while_working_desc_txt, appName, appName));
        setTextView(R.id.guide_supported,
                getSpannedLabel(
                        getAppString(R.string.strings_att_guide_supported_title_txt),
                        SPACE + getAppString(R.string.strings_att_supported_devices_txt)
                ));
        // The literal 5 is passed as a String format argument, not as an int.
        setTextView(R.id.guide_num_of_member,
                getSpannedLabel(
                        getAppString(R.string.strings_att_guide_num_of_member_title_txt),
                        SPACE + getAppString(R.string.strings_att_guide_num_of_member_desc_txt,
                                String.valueOf(5))
                ));
        setTextView(R.id.guide_usage,
                getSpannedLabel(
                        getAppString(R.string.strings_att_guide_usage_title_txt),
                        SPACE + getAppString(R.string.strings_att_guide_usage_desc_txt)
                ));
        setTextView(R.id.guide_beta_version,
                getAppString(R.string.strings_att_guide_initial_setup_beta_version_txt));
        setTextView(R.id.guide_internet_connection,
                getAppString(R.string.strings_att_guide_internet_connection_desc_txt));
        setTextView(R.id.guide_stop_service,
                getAppString(R.string.strings_att_guide_stop_service_desc_txt));
        // The button's label is set even when the button is hidden.
        setTextView(R.id.go_to_settings_button, getAppString(R.string.strings_bt_setting_txt));
        // Runs after the beta text is set, so the visibility check is repeated on every resume.
        updateBetaVersionIntroductionVisibility();
    }

    /**
     * Hides the beta notice when PhoneUtil reports a Japanese mobile country code, and shows it in
     * every other case.
     */
    private void updateBetaVersionIntroductionVisibility() {
        if (PhoneUtil.isMobileCountryCodeJapan(this)) {
            findViewById(R.id.guide_beta_version).setVisibility(View.GONE);
        } else {
            findViewById(R.id.guide_beta_version).setVisibility(View.VISIBLE);
        }
    }

    private void updateDrawables() {
        ImageView imageView;

        imageView = (ImageView) findViewById(R.id.image_view);
        // If the current layout has no view with this id, findViewById returns null and the image
        // update is skipped instead of crashing.
        if (imageView != null) {
            imageView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(
                    getString(R.string.figure_guide_talk)));
        }
    }

    /**
     * Hiding only sets GONE. Showing first copies the controller's current network state into the
     * button, so it does not appear with an enabled state from before any listener event arrived.
     */
    private void updateGoToSettingsVisibility(boolean hideGoToSettings) {
        if (hideGoToSettings) {
            findViewById(R.id.go_to_settings_button).setVisibility(View.GONE);
        } else {
            enableGoToSettings(mAnytimeTalkVoiceController.isNetworkAvailable());
            findViewById(R.id.go_to_settings_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_introduction);
        // The controller must be obtained before the listener is registered and before any helper
        // that uses it runs.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", this);
        // Paired with the unregister call in onDestroy; both must use the same listener instance.
        mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
        Toolbar toolbar = (Toolbar) findViewById(com.velnenor.hdl.uicomponents.R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        updateGoToSettingsVisibility(getIntent().getBooleanExtra(KEY_HIDE_GO_TO_SETTINGS, false));

        // When the button is hidden, no click listener is attached. onNewIntent later updates only
        // the button's visibility.
        if (getIntent().getBooleanExtra(KEY_HIDE_GO_TO_SETTINGS, false)) {
            return;
        }
        findViewById(R.id.go_to_settings_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Once the setup has been completed, the Welcome screen is skipped.
                        if (new AnytimeTalkSettings(v.getContext()).isAnytimeTalkSetupCompleted()) {
                            intent = new Intent(v.getContext(), AnytimeTalkSettingsActivity.class);
                        } else {
                            intent = new Intent(v.getContext(), AnytimeTalkWelcomeActivity.class);
                        }
                        // The same flag is set on whichever of the two target activities was
                        // chosen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener so the controller no longer posts button updates for this destroyed
        // activity.
        mAnytimeTalkVoiceController.unregisterConnectionEventListener(mConnectionEventListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent rather than the one the activity
        // was created with.
        setIntent(intent);
        updateGoToSettingsVisibility(intent.getBooleanExtra(KEY_HIDE_GO_TO_SETTINGS, false));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow simply finishes this screen; it does not navigate to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image and texts are refreshed on every resume, not just once in onCreate.
        updateDrawables();
        updateAllText();
    }

    @Override
    protected void onStop() {
        super.onStop();

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        // Posting defers the scroll until after pending layout work, so the screen starts at the
        // top the next time it is shown.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }
}
