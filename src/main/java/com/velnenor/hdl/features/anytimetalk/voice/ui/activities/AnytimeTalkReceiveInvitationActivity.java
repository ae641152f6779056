/*
 * Shows an invitation screen for joining a voice group from an incoming link. On creation it shows
 * a waiting dialog and asks the voice controller for the messaging URL carried by the launching
 * intent, initializing the controller first if needed. The resolved URI is kept in mDynamicLinkUri
 * and survives recreation through the saved-state bundle. The join button needs audio-record
 * permission and then checks sign-in: signed-in users with a stored account go to the join-group
 * screen, and others go to sign-in, which can come back here through onNewIntent with a join flag.
 * Any URL failure shows a toast and closes the screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

import java.util.Map;

/**
 * This activity shows AnytimeTalk received invitation dialog.
 */
public class AnytimeTalkReceiveInvitationActivity extends AnytimeTalkSetupBaseActivity {

  private static final Class<AnytimeTalkReceiveInvitationActivity> LOG_TAG =
          AnytimeTalkReceiveInvitationActivity.class;

  /**
   * Bundle key under which the resolved URI is saved in onSaveInstanceState and read back in
   * onCreate.
   */
  private static final String KEY_DYNAMIC_LINK_URI = "dynamic_link_uri";

  /**
   * Waiting dialog created in onCreate, shown while the URL is fetched and dismissed on the result
   * paths and in onDestroy.
   */
  private Dialog mGetUrlDialog;

  /**
   * Link resolved from the launching intent; it stays null until GET_URL_SUCCEEDED arrives or it
   * is restored, and while it is null the join flow stops short of joining.
   */
  private Uri mDynamicLinkUri;

  /**
   * Created with the looper of the thread constructing the activity, and used to run the URL
   * request after the init callback has returned.
   */
  private Handler mHandler = new Handler();

  /**
   * Posted after the controller reports successful init; it re-checks isInitialized before
   * requesting the URL.
   */
  private Runnable mInitControllerRunnable = new Runnable() {
    @Override
    public void run() {
      if (mAnytimeTalkVoiceController.isInitialized()) {
        mAnytimeTalkVoiceController.getMessagingUrl(getIntent(), mUrlEventCallback);
      }
    }
  };

  private final UrlEventCallback mUrlEventCallback = new UrlEventCallback() {
    @Override
    public void onSuccess(UrlEventCallback.ResultType resultType, Uri uri) {
      HostAppLog.d(LOG_TAG, "UrlEventCallback "
              + "resultType: " + resultType + " uri: " + uri);
      // Dismissed for every result type, but only GET_URL_SUCCEEDED stores the URI; other success
      // types leave it null with the screen still open.
      mGetUrlDialog.dismiss();
      switch (resultType) {
        case GET_URL_SUCCEEDED: {
          mDynamicLinkUri = uri;
          break;
        }
        default:
          break;
      }
    }

    @Override
    public void onSuccess(UrlEventCallback.ResultType resultType, Map<String, Uri> resultMap) {
      // do nothing
    }

    @Override
    public void onError(UrlEventCallback.ResultType resultType) {
      // Every error ends the activity through handleGetUrlError.
      handleGetUrlError(resultType);
    }
  };

  private void checkSignInState() {
    // A false return means the check could not be started, so the activity closes without waiting
    // for a callback.
    if (!mAnytimeTalkVoiceController.getSignInState(new SignInStateCallback() {
      @Override
      public void onResult(SignInStateCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "checkSignInState resultType: " + resultType);
        switch (resultType) {
          case NOT_SIGNED:
            // The sign-in flow can return to this activity through onNewIntent with
            // key_need_to_join.
            gotoGoogleSignIn(AnytimeTalkReceiveInvitationActivity.this, true, true);
            break;
          case ALREADY_SIGNED:
            // Clears the shared group item list before moving on to join.
            AnytimeTalkGroupItem.clearList();
            String googleAccount =
                    new AnytimeTalkSettings(AnytimeTalkReceiveInvitationActivity.this)
                            .getGoogleAccount();
            if (googleAccount != null) {
              // If the link has not resolved yet, tapping join does nothing here and the screen
              // stays open.
              if (mDynamicLinkUri != null) {
                gotoJoinGroup(googleAccount, mDynamicLinkUri);
              }
            } else {
              // Signed in but no stored account name, so the user is sent through sign-in again.
              HostAppLog.e(LOG_TAG, "Google account name is null");
              gotoGoogleSignIn(AnytimeTalkReceiveInvitationActivity.this, true, true);
            }
            break;
          default:
            // Any other result type closes the screen.
            finish();
            break;
        }
      }
    })) {
      finish();
    }
  }

  private void getDynamicLink() {
    HostAppLog.d(LOG_TAG, "getDynamicLink");
    // Shown before either branch; both branches end in the URL callback or in handleGetUrlError,
    // and each of these dismisses the dialog.
    mGetUrlDialog.show();
    if (mAnytimeTalkVoiceController.isInitialized()) {
      Intent intent = getIntent();
      mAnytimeTalkVoiceController.getMessagingUrl(intent, mUrlEventCallback);
    } else {
      mAnytimeTalkVoiceController.init(new InitCallback() {
        @Override
        public void onResult(ResultType resultType) {
          if (ResultType.SUCCEEDED.equals(resultType)) {
            // Removing before posting keeps at most one pending run if init reports success more
            // than once.
            mHandler.removeCallbacks(mInitControllerRunnable);
            mHandler.post(mInitControllerRunnable);
          } else {
            mGetUrlDialog.dismiss();
            // Init failure is reported as NETWORK_UNAVAILABLE, which maps to the generic
            // setup-failed message.
            handleGetUrlError(UrlEventCallback.ResultType.NETWORK_UNAVAILABLE);
          }
        }
      });
    }
  }

  private void gotoJoinGroup(String googleAccount, Uri dynamicLinkUrl) {
    HostAppLog.d(LOG_TAG, "gotoJoinGroup dynamicLinkUrl: " + dynamicLinkUrl);
    gotoJoinGroup(this, true, googleAccount, dynamicLinkUrl);
    // Closes this screen after starting the join screen, so going back does not return here.
    finish();
  }

  private void handleGetUrlError(UrlEventCallback.ResultType error) {
    // Generic failure text is used for every error except URL_EXPIRED; for example,
    // NETWORK_UNAVAILABLE shows the setup-failed message.
    int errorMessageId = R.string.strings_att_initial_setup_failed_group_txt;
    if (error == UrlEventCallback.ResultType.URL_EXPIRED) {
      errorMessageId = R.string.strings_att_cannot_join_due_to_expired_txt;
    }
    showToast(getAppString(errorMessageId), Toast.LENGTH_LONG);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // finish() does not return from onCreate, so the layout and dialog are still set up; the
    // isFinishing check below then skips the URL fetch.
    if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded(this)) {
      HostAppLog.d(LOG_TAG, "cannot be started by API error");
      finish();
    }

    setContentView(R.layout.activity_anytime_talk_receive_invitation);
    mGetUrlDialog = WaitingMessageDialogCreator.create(this,
            getAppString(R.string.strings_att_please_wait_txt));

    // Restoring the URI avoids fetching the link again when the activity is recreated.
    if (savedInstanceState != null) {
      mDynamicLinkUri = savedInstanceState.getParcelable(KEY_DYNAMIC_LINK_URI);
    }
    if (mDynamicLinkUri == null) {
      if (!isFinishing()) {
        getDynamicLink();
      }
    } else {
      HostAppLog.d(LOG_TAG, "dynamicLinkUri is restored");
    }

    View joinButton = findViewById(R.id.join_button);
    joinButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Request code 0 matches onRequestPermissionsResult; a true return means sign-in is
        // checked at once, otherwise the check waits for the permission result.
        if (PermissionUtil
                .checkAndRequestAudioRecPermission(AnytimeTalkReceiveInvitationActivity.this,
                        0)) {
          checkSignInState();
        }
      }
    });
    View notNowButton = findViewById(R.id.not_now_button);
    notNowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops a pending init runnable so it cannot request the URL after the activity is destroyed.
    mHandler.removeCallbacks(mInitControllerRunnable);
    mGetUrlDialog.dismiss();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Acts only when the join flag is set and the link has already resolved; the new intent is not
    // passed to setIntent, so getIntent still returns the original one.
    if (intent.getBooleanExtra("key_need_to_join", false) && mDynamicLinkUri != null) {
      String googleAccount = new AnytimeTalkSettings(this).getGoogleAccount();
      if (googleAccount != null) {
        gotoJoinGroup(googleAccount, mDynamicLinkUri);
      } else {
        HostAppLog.e(LOG_TAG, "Google account name is null");
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 0: {
        // An empty grantResults means the request was cancelled; nothing happens, and the user can
        // tap join again.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          checkSignInState();
        }
        break;
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved only when resolved, so a restore without the key leaves the field null and onCreate
    // fetches the link again.
    if (mDynamicLinkUri != null) {
      outState.putParcelable(KEY_DYNAMIC_LINK_URI, mDynamicLinkUri);
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void updateAllText() {
    TextView titleText = (TextView) findViewById(R.id.title_text);
    // Each view is null-checked, so a view missing from the current layout is skipped instead of
    // throwing.
    if (titleText != null) {
      titleText.setText(
              getAppString(R.string.strings_att_initial_setup_welcome_txt));
    }

    TextView invitationText = (TextView) findViewById(R.id.invitation_text);
    if (invitationText != null) {
      String htmlMessage = getAppString(R.string.strings_att_initial_setup_introduction_txt);
      // FROM_HTML_MODE_LEGACY is available from API 24 (N); older versions use the deprecated
      // one-argument form, which is why deprecation warnings are suppressed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        invitationText.setText(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY));
      } else {
        invitationText.setText(Html.fromHtml(htmlMessage));
      }
    }

    TextView descriptionText = (TextView) findViewById(R.id.description_text);
    if (descriptionText != null) {
      descriptionText.setText(
              getAppString(R.string.strings_att_invited_from_desc_txt));
    }

    Button joinButton = (Button) findViewById(R.id.join_button);
    if (joinButton != null) {
      joinButton.setText(
              getAppString(R.string.strings_att_initial_setup_btn_join_txt));
    }
    Button notNowButton = (Button) findViewById(R.id.not_now_button);
    if (notNowButton != null) {
      notNowButton.setText(
              getAppString(R.string.strings_btn_not_now_txt));
    }
  }

  @Override
  protected void updateDrawables() {
    ImageView imageView = (ImageView) findViewById(R.id.image_view);
    // The image is chosen by a string resource id handed to the base class helper.
    setImageDrawable(imageView, R.string.figure_talk_c_start);
  }
}
