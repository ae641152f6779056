/*
 * Shows the signed-in account, taken from the "key_google_account" extra, and offers two ways
 * forward. The create button leads to group creation, and the join button leads to the QR code
 * scan screen. A greeting puts the account name in bold on its own line by inserting an HTML
 * fragment into a localized format string and parsing the result. Back returns to the sign-in
 * screen. Each of these exits finishes this activity, so it never stays underneath the next
 * screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.List;

public class AnytimeTalkGroupCreateJoinActivity extends AnytimeTalkSetupBaseActivity {

    private static final Class<AnytimeTalkGroupCreateJoinActivity> LOG_TAG = AnytimeTalkGroupCreateJoinActivity.class;

    /**
     * May be null when the extra is absent; the text setup then shows a fallback instead.
     */
    private String mGoogleAccount;

    private void checkGoogleAccountError() {
        List<Group> groupList = mAnytimeTalkVoiceController.getGroups();
        if (groupList != null) {
            groupList.size();
        }
    }

    private void gotoCreateGroup() {
        gotoCreateGroup(this, true, mGoogleAccount, null);
        finish();
    }

    private void gotoNextScreen() {
        gotoQrCodeScanActivity(this, true, mGoogleAccount);
        finish();
    }

    private void setupAccountNameText() {
        TextView accountNameText = (TextView) findViewById(R.id.google_account);
        // A null or empty account shows "-".
        String accountName = (!TextUtils.isEmpty(mGoogleAccount))? mGoogleAccount: "-";
        accountNameText.setText(accountName);
    }

    private void setupHelloText() {
        String name = (!TextUtils.isEmpty(mGoogleAccount))? mGoogleAccount: "";
        // "%1$s" formatting returns the name unchanged; for example, name "abc" yields
        // "<br><b>abc</b>", which then fills the greeting's format argument.
        String catcher = "<br><b>" + String.format("%1$s", name) + "</b>";
        String text = getAppString(R.string.strings_att_initial_setup_hello_txt, catcher);

        Spanned spanned;
        // On N and later, FROM_HTML_MODE_LEGACY is requested explicitly; older versions use the
        // single-argument form, which parses the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(text);
        }

        TextView helloText = (TextView) findViewById(R.id.hello_name);
        helloText.setText(spanned);
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the sign-in screen, and this activity finishes so it does not stay
        // behind it.
        gotoGoogleSignIn(this, true, false);
        finish();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_group_create_join);

        Intent receiveIntent = getIntent();
        mGoogleAccount = receiveIntent.getStringExtra("key_google_account");
        HostAppLog.d(LOG_TAG, "onCreate account:" + mGoogleAccount);

        setupHelloText();
        setupAccountNameText();
        findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCreateGroup();
            }
        });

        findViewById(R.id.join_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNextScreen();
            }
        });
        // Runs only on first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            checkGoogleAccountError();
        }
    }

    @Override
    protected void updateAllText() {
        // The greeting is rebuilt here because its format string is localized. The other views are
        // null-checked, so layouts without them still work.
        setupHelloText();

        TextView signedIn = (TextView) findViewById(R.id.sign_in_with_google);
        if (signedIn != null) {
            signedIn.setText(getAppString(R.string.strings_att_initial_setup_signed_in_with_google_txt));
        }

        TextView description = (TextView) findViewById(R.id.description_text);
        if (description != null) {
            description.setText(getAppString(R.string.strings_att_initial_setup_signed_in_with_google_description_txt));
        }

        Button create = (Button) findViewById(R.id.create_group);
        if (create != null) {
            create.setText(getAppString(R.string.strings_create_txt));
        }

        Button join = (Button) findViewById(R.id.join_group);
        if (join != null) {
            join.setText(getAppString(R.string.strings_att_initial_setup_btn_join_txt));
        }
    }

    @Override
    protected void updateDrawables() {

        // The illustration is chosen by a string resource key passed to the base class's
        // setImageDrawable.
        ImageView joinImage = (ImageView) findViewById(R.id.image_view);
        setImageDrawable(joinImage, R.string.figure_talk_c_member);
    }
}
