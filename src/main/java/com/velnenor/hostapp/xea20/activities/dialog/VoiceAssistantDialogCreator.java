/*
 * Builds the four alert dialogs of the voice assistant settings, and each dialog's buttons report
 * back through DialogCallback. Callers pass a DialogType to create, which sends the call to one
 * private builder. Each builder inflates the shared base layout, fills its description text and
 * attaches button listeners. The weather agreement dialog also writes consent flags through
 * DailyAssistSettingsUtil before it notifies the callback. onNegativeClicked is sent only by the
 * agreement and location dialogs; the opt-out and Wi-Fi dialogs just dismiss on their negative
 * button.
 */
package com.velnenor.hostapp.xea20.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.ViewUtil;

public class VoiceAssistantDialogCreator {

    /**
     * HTML line break; two in a row put a blank line between the consent message and the privacy
     * sentence, since the text is parsed as HTML.
     */
    private static final String BR = "<br/>";

    /**
     * The positive button saves consent and the negative button revokes it. Either button then
     * calls the matching callback method, so callers can rely on the stored flags being updated
     * before they are notified.
     */
    private Dialog createAccuweatherUsageAgreementDialog(final Context context, final DialogCallback callback) {
        View content = View.inflate(context, R.layout.layout_base_alert_dialog, null);
        TextView msgTxt = (TextView) content.findViewById(R.id.description_massage);
        // For example, "message" + "<br/><br/>" + the privacy template with the URL and anchor
        // text filled into its two format arguments. The result is HTML markup rather than plain
        // text.
        String msg = context.getString(R.string.host_strings_usemylocationconsent_message_txt) + BR + BR +
                String.format(context.getString(R.string.host_strings_usemylocationconsent_privacy_txt),
                             context.getString(R.string.host_strings_usemylocationconsent_privacy_link_url),
                             context.getString(R.string.host_strings_usemylocationconsent_privacy_anchor));

        // The text is parsed as HTML, and the link movement method on the next line makes the
        // embedded anchor clickable inside the dialog.
        msgTxt.setText(ViewUtil.fromHtml(msg));
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());

        return new MaterialAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.host_strings_usemylocationconsent_title_txt))
                .setView(content)
                .setPositiveButton(context.getString(R.string.host_strings_dialog_button_allow_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Allowing always stores true. The first-allowed flag is only written if
                        // it is not already set, so once set it is never cleared here.
                        DailyAssistSettingsUtil.putAllowAccuWeatherUsageSetting(context, true);
                        if (!DailyAssistSettingsUtil.isFirstAllowedAccuWeatherUsage(context)) {
                            DailyAssistSettingsUtil.putFirstAllowAccuWeatherUsageSetting(context, true);
                        }
                        callback.onPositiveClicked();
                    }
                })
                .setNegativeButton(context.getString(R.string.host_strings_dialog_button_deny_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Denying also turns off the weather item, so that item does not stay
                        // enabled without consent.
                        DailyAssistSettingsUtil.putAllowAccuWeatherUsageSetting(context, false);
                        DailyAssistSettingsUtil.putEnabledWeatherItem(context, false);
                        callback.onNegativeClicked();
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Only shows the disclaimer and forwards both button presses. No settings are written here, so
     * the caller decides what continuing or cancelling means.
     */
    private Dialog createExplainUsingLocationDialog(final Context context, final DialogCallback callback) {
        View content = View.inflate(context, R.layout.layout_base_alert_dialog, null);
        TextView msgTxt = (TextView) content.findViewById(R.id.description_massage);
        msgTxt.setText(context.getString(R.string.host_strings_usebackgroundlocationdisclaimer_message_txt));

        return new MaterialAlertDialog.Builder(context)
                .setTitle(R.string.host_strings_usebackgroundlocationdisclaimer_title_txt)
                .setView(content)
                .setPositiveButton(R.string.host_strings_continue_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClicked();
                    }
                })
                .setNegativeButton(R.string.host_strings_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeClicked();
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Cancel only dismisses and never calls onNegativeClicked. Only OK reaches the callback.
     */
    private Dialog createOptOutVoiceAssistantDialog(Context context, final DialogCallback callback) {
        View content = View.inflate(context, R.layout.layout_base_alert_dialog, null);
        TextView msgTxt = (TextView) content.findViewById(R.id.description_massage);
        msgTxt.setText(context.getString(R.string.host_strings_assistant_reset_desc_txt));

        return new MaterialAlertDialog.Builder(context)
                .setTitle(R.string.host_strings_assistant_reset_title_txt)
                .setView(content)
                .setPositiveButton(R.string.host_strings_ok_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClicked();
                    }
                })
                .setNegativeButton(R.string.host_strings_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * As with the opt-out dialog, "not now" dismisses without calling the callback. Only the
     * download button calls onPositiveClicked.
     */
    private Dialog createRecommendUsingWifiDialog(Context context, final DialogCallback callback) {
        View content = View.inflate(context, R.layout.layout_base_alert_dialog, null);
        TextView msgTxt = (TextView) content.findViewById(R.id.description_massage);
        msgTxt.setText(context.getString(R.string.host_strings_tts_download_dialog_desc_txt));
        return new MaterialAlertDialog.Builder(context)
                .setTitle(R.string.sagent_dlg_dltts_conf_title)
                .setView(content)
                .setPositiveButton(R.string.sagent_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClicked();
                    }
                })
                .setNegativeButton(R.string.host_strings_btn_not_now_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Selects which dialog create builds. Each constant maps to exactly one private builder
     * method.
     */
    public enum DialogType {
        ACCUWEATHER_USAGE_AGREEMENT,
        RECOMMEND_USING_WIFI,
        OPT_OUT_VOICE_ASSISTANT,
        EXPLAIN_USING_LOCATION,
    }

    /**
     * Each of the four constants has its own case, so a non-null type always yields a new dialog.
     * The default branch returns null, and a null type throws NullPointerException at the switch.
     */
    public Dialog create(Context context, DialogType type, DialogCallback callback) {
        switch (type) {
            case ACCUWEATHER_USAGE_AGREEMENT:
                return createAccuweatherUsageAgreementDialog(context, callback);
            case RECOMMEND_USING_WIFI:
                return createRecommendUsingWifiDialog(context, callback);
            case OPT_OUT_VOICE_ASSISTANT:
                return createOptOutVoiceAssistantDialog(context, callback);
            case EXPLAIN_USING_LOCATION:
                return createExplainUsingLocationDialog(context, callback);
            default:
                return null;
        }
    }

    /**
     * Receives button presses from the dialogs. Implementations are called from the dialog's click
     * listener, after any settings that dialog writes.
     */
    public interface DialogCallback {
        void onPositiveClicked();

        void onNegativeClicked();
    }
}
