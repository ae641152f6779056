/*
 * Shared base for the setup screens. Its static goto helpers build an Intent for each screen and
 * pass their arguments as extras under the KEY_ constants. onCreate colours the system bars and
 * looks up two controllers through Feature.get. onResume calls updateDrawables and then
 * updateAllText, so each subclass reapplies its images and strings whenever it comes back to the
 * front. Every getApp and set helper turns a resource id into a string and asks the voice
 * controller for the string, text or drawable named by that value. Subclasses must therefore call
 * super.onCreate before using any of these helpers.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.ActivityStarter;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.ViewUtil;

public abstract class AnytimeTalkSetupBaseActivity extends Activity {
    private static final Class<AnytimeTalkSetupBaseActivity> LOG_TAG
            = AnytimeTalkSetupBaseActivity.class;
    /**
     * Both controllers are null until onCreate runs, so the helpers below must not be called
     * before then.
     */
    protected AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    protected AnytimeTalkRequestController mAnytimeTalkRequestController;

    /**
     * These keys are shared between the senders here and the receiving activities, so a key must
     * stay the same on both sides.
     */
    public static final String KEY_GOOGLE_ACCOUNT = "key_google_account";
    public static final String KEY_GROUP_ID = "key_group_id";
    public static final String KEY_SHOW_PAGE_NUMBER = "key_show_page_number";
    public static final String KEY_URI = "key_uri";
    public static final String KEY_IS_INVITED = "key_is_invited";
    public static final String KEY_NEED_TO_JOIN = "key_need_to_join";

    public static void gotoAnytimeTalkSettingsActivity(Context context) {
        Intent intent = new Intent(context, AnytimeTalkSettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service or application
        // context, start this screen; without it Android throws on such a call.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoCreateJoinActivity(Context context, boolean isFromSetup,
            String account) {
        Intent intent = new Intent(context, AnytimeTalkGroupCreateJoinActivity.class);
        // KEY_SHOW_PAGE_NUMBER carries the isFromSetup flag, so the page number is shown only when
        // the screen is reached from the setup flow.
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, account);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoCreateGroup(Context context, boolean isFromSetup, String account,
            String groupId) {
        Intent intent = new Intent(context, AnytimeTalkCreateGroupActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, account);
        intent.putExtra(KEY_GROUP_ID, groupId);
        // This helper sets no NEW_TASK flag, so the context passed in must be an Activity.
        context.startActivity(intent);
    }

    public static void gotoInviteByAppsActivity(Context context, String groupId) {
        Intent intent = new Intent(context, AnytimeTalkInviteByAppsActivity.class);
        intent.putExtra(KEY_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    public static void gotoLongPressTutorialActivity(Context context, boolean isFromSetup) {
        Intent intent = new Intent(context, AnytimeTalkLongPressTutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        context.startActivity(intent);
    }

    public static void gotoJoinGroup(Context context, boolean isFromSetup, String account,
            String groupId) {
        Intent intent = new Intent(context, AnytimeTalkJoinGroupActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, account);
        intent.putExtra(KEY_GROUP_ID, groupId);
        // This overload marks a join by group id as not invited; the Uri overload below sets the
        // same key to true.
        intent.putExtra(KEY_IS_INVITED, false);
        context.startActivity(intent);
    }

    public static void gotoJoinGroup(Context context, boolean isFromSetup, String account,
            Uri uri) {
        Intent intent = new Intent(context, AnytimeTalkJoinGroupActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, account);
        // The Uri goes in as a Parcelable extra under KEY_URI, and KEY_GROUP_ID is left unset for
        // the invited path.
        intent.putExtra(KEY_URI, uri);
        intent.putExtra(KEY_IS_INVITED, true);
        context.startActivity(intent);
    }

    public static void gotoQrCodeScanActivity(Context context, boolean isFromSetup,
            String account) {
        Intent intent = new Intent(context, AnytimeTalkQrCodeScanActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        intent.putExtra(KEY_GOOGLE_ACCOUNT, account);
        context.startActivity(intent);
    }

    public static void gotoLandingView(Context context) {
        // The controller is looked up fresh from the context given, so this works from any
        // context; it assumes Feature.get returns a non-null voice controller.
        AnytimeTalkVoiceController anytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        // The controller decides which activity is the first page, so this helper builds no Intent
        // of its own.
        anytimeTalkVoiceController.startActivity(ActivityStarter.ActivityKind.FIRST_PAGE);
    }

    public static void gotoGoogleSignIn(Context context, boolean isFromSetup,
            boolean isFromInvitation) {
        Intent intent = new Intent(context, AnytimeTalkGoogleSignInActivity.class);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        intent.putExtra(KEY_IS_INVITED, isFromInvitation);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoVoiceStampActivity(Context context, boolean isFromSetup) {
        Intent intent = new Intent(context, AnytimeTalkOoBeVoiceStampActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SHOW_PAGE_NUMBER, isFromSetup);
        context.startActivity(intent);
    }

    public static void gotoSetupFinishActivity(Context context) {
        Intent intent = new Intent(context, AnytimeTalkSetupFinishActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void gotoReceiveInvitationActivity(Context context, boolean needToJoin) {
        Intent intent = new Intent(context, AnytimeTalkReceiveInvitationActivity.class);
        intent.putExtra(KEY_NEED_TO_JOIN, needToJoin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP means that if this screen already exists in the task, the activities above it
        // are removed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, so older
        // devices keep their default bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The bar colours take effect only while the window draws the system bar backgrounds,
            // so this flag must be set before the colours.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.anytime_talk_primary_color));
        }
        // The two controllers are looked up under different feature keys: one for this voice
        // feature and one for the host app.
        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", this);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature.get(
                "hostapp_feature_anytime_talk_voice", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Drawables are refreshed before text on every resume, so a subclass override of either
        // sees the current controller resources.
        updateDrawables();
        updateAllText();
    }

    /**
     * The width given to the resize is the display width minus twice the card margin plus the text
     * margin. For example, a 1080 px display with margins of 16 and 24 px leaves 1080 - 2 * 40 =
     * 1000 px.
     */
    protected void resizeCardText(TextView textView, int desiredTextWidth) {
        int horizontalPadding =
                ViewUtil.dimenPx(this, R.dimen.anytime_talk_setup_card_margin_side)
                        + ViewUtil.dimenPx(this, R.dimen.anytime_talk_setup_text_margin_side);
        ViewUtil.resizeTextViewFont(textView, ViewUtil.getDisplayWidthPx(this)
                        - (horizontalPadding * 2),
                desiredTextWidth);
    }

    protected Drawable getAppDrawable(int resourceId) {
        // The resource id names a string resource whose value is the key the controller uses to
        // find the drawable.
        return mAnytimeTalkVoiceController.getDrawable(getString(resourceId));
    }

    protected String getAppString(int resourceId) {
        return mAnytimeTalkVoiceController.getString(getString(resourceId));
    }

    protected String getAppString(int resourceId, Object...formatArgs) {
        // formatArgs are passed to the controller together with the looked-up name.
        return mAnytimeTalkVoiceController.getString(getString(resourceId), formatArgs);
    }

    protected CharSequence getAppText(int resourceId) {
        return mAnytimeTalkVoiceController.getText(getString(resourceId));
    }

    protected void setProgressDrawable(ProgressBar progressBar, int resourceId) {
        // A missing view is skipped silently, so layouts without a progress bar can still call
        // this.
        if (progressBar != null) {
            String progressName = getString(resourceId);
            progressBar.setProgressDrawable(mAnytimeTalkVoiceController.getDrawable(progressName));
        }
    }

    /**
     * Called from onResume each time the screen resumes; implementations should set every visible
     * string through getAppString.
     */
    protected abstract void updateAllText();

    /**
     * Empty by default, so screens without controller-supplied images need not override it.
     */
    protected void updateDrawables() {
    }


    protected void setImageDrawable(ImageView imageView, int imageId) {
        // Like setProgressDrawable, this does nothing when the view is absent from the layout.
        if (imageView != null) {
            String imageName = getString(imageId);
            imageView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(imageName));
        }
    }
    public void showToast(final String message, final int length) {
        // The toast is posted through runOnUiThread, so showToast can be called from background
        // callbacks. length should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(AnytimeTalkSetupBaseActivity.this, message, length).show();
            }
        });
    }
    public void showErrorToast() {
        String toast_error = getAppString(R.string.strings_att_initial_setup_current_att_unavailable_toast_txt);
        showToast(toast_error, Toast.LENGTH_LONG);
    }

    /**
     * Sets the sign-in, enabled and setup-done flags all to true, in that order, through a new
     * AnytimeTalkSettings instance.
     */
    protected void enableAnytimeTalk() {
        boolean newAnytimeTalkSetupState = true;
        boolean newAnytimeTalkEnabledState = true;
        boolean newAnytimeTalkGoogleSignInState = true;
        AnytimeTalkSettings settings = new AnytimeTalkSettings(this);
        settings.setAnytimeTalkGoogleSignInState(newAnytimeTalkGoogleSignInState);
        settings.setAnytimeTalkEnabled(newAnytimeTalkEnabledState);
        settings.setAnytimeTalkSetupState(newAnytimeTalkSetupState);
    }
}
