/*
 * Lets a user join a group by scanning a QR code with the camera. onCreate builds a QR-only
 * barcode detector and a camera source fed by it. A surface callback starts the camera once the
 * preview surface exists, asking for camera permission first if needed; a denial sends the user
 * back. Each new detection is vibrated on and checked by checkQRCodeUri against the API version,
 * URI authority, action and key. A valid code moves on to joining the group named in the URI. A
 * failure shows a toast whose text was left in mMessage by the checks. mIsInOobe, taken from the
 * intent, chooses where back navigation and the join flow lead.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.IOException;

/**
 * {@link AnytimeTalkQrCodeScanActivity} provides a use case for new user.
 * With using this activity, new user can join a group by scanning QR code of AnytimeTalk.
 *
 * Layout resource of this activity will be defined at start. After that,
 * UI behavior and localization events binding have been done right there.
 */
public class AnytimeTalkQrCodeScanActivity extends AnytimeTalkSetupStepperBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The class object itself serves as the tag for HostAppLog.
     */
    private static final Class<AnytimeTalkQrCodeScanActivity> LOG_TAG = AnytimeTalkQrCodeScanActivity.class;
    private BarcodeDetector mBarcodeDetector;
    private CameraSource mCameraSource;
    private SurfaceView mCameraView;
    /**
     * Vibration length in milliseconds, given once for each newly detected code.
     */
    private final int VIBRATION_DURATION_TIME = 300;
    /**
     * String.matches needs the whole authority to match, and the trailing .* allows any suffix
     * after the fixed prefix.
     */
    public static final String PATTERN_PACKAGE_NAME     = "^com\\.velnenor\\.hostapp\\.xea.*";
    /**
     * Version text put into the error message when the scanned URI has no API version parameter.
     */
    private static final String NONE_API_VERSION        = "1.0";

    /**
     * The key parameter is compared with these two constants to choose a server-specific error
     * message.
     */
    private static final String DEBUG_SERVER_KEY        = "KEY_DEBUG_SERVER_PLACEHOLDER";
    private static final String STAGING_SERVER_KEY      = "KEY_STAGING_SERVER_PLACEHOLDER";

    /**
     * Shared by requestPermissions in startCamera and the check in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0;
    private Handler mHandler;
    /**
     * Raw value of the last processed code. Detections repeating it return early, so a code held
     * in front of the camera is handled, and toasted, only once.
     */
    private String mDetectedStr = "";
    private Vibrator mVibrator;
    /**
     * Toast text chosen by the latest validation and read later by showCaptureErrorToast.
     */
    private String mMessage;
    private String mUserName;
    /**
     * Set from the intent in onCreate; it selects the back target and is passed on to
     * gotoJoinGroup.
     */
    private boolean mIsInOobe = false;
    private static final int PAGE_NUMBER = 1;

    private void gotoPreviousActivity() {
        if (mIsInOobe) {
            gotoCreateJoinActivity(this, true, mUserName);
        } else {
            gotoAnytimeTalkSettingsActivity(this);
        }
        finish();
    }

    /**
     * Checks run in a fixed order and stop at the first failure. mMessage is first reset to the
     * generic capture text, and only the version and key failures replace it. A wrong authority or
     * action therefore shows the generic text. A controller without an API version rejects every
     * code.
     */
    private boolean checkQRCodeUri(Uri uri) {
        mMessage = getAppString(R.string.strings_att_initial_setup_capture_qr_code_toast_txt);

        String actionValue = getString(R.string.anytime_talk_query_action_value);
        // The expected key is the prefix string joined with the app-string body.
        String keyValue =
                getString(R.string.anytime_talk_query_key_value_prefix) + getAppString(R.string.anytime_talk_query_key_value_body);

        String queryVersion = mAnytimeTalkVoiceController.getApiVersion();
        if (queryVersion == null) {
            return false;
        }

        String apiVersion = uri.getQueryParameter(getString(R.string.anytime_talk_query_api_version_key));

        // A missing parameter and a mismatch both fail. Example: a URI with no version parameter
        // leads to setVersionErrorMessage(null), which reports version 1.0.
        if (apiVersion == null || !apiVersion.equals(queryVersion)) {
            setVersionErrorMessage(apiVersion);
            return false;
        }

        String authority = uri.getAuthority();
        if (authority == null) {
            return false;
        }

        if (!authority.matches(PATTERN_PACKAGE_NAME)) {
            return false;
        }

        String cmd = uri.getQueryParameter(getString(R.string.anytime_talk_query_action_key));
        if (cmd == null) {
            return false;
        } else if (!cmd.equals(actionValue)) {
            return false;
        }

        String key = uri.getQueryParameter(getString(R.string.anytime_talk_query_key_key));
        if (key == null || !key.equals(keyValue)) {
            // Only the two known server keys replace the message; any other wrong key keeps the
            // generic text.
            convertServerErrorMessage(key);
            return false;
        }

        return true;
    }

    private void convertServerErrorMessage(String key) {
        if (key == null) {
            return;
        }

        // The initial -1 is never used, because the default branch returns before getString.
        int resourceId = -1;
        switch (key) {
            case DEBUG_SERVER_KEY:
                resourceId = R.string.anytime_talk_query_debug_server;
                break;
            case STAGING_SERVER_KEY:
                resourceId = R.string.anytime_talk_query_staging_server;
                break;
            default:
                return;
        }

        String message = getString(resourceId);
        setServerErrorMessage(message);
    }

    private String getErrorMessage() {
        return mMessage;
    }

    private void onQrCodeScanned(Uri uri) {
        // getQueryParameter returns null when the group id parameter is absent, and that null is
        // passed on unchanged.
        String groupId = uri.getQueryParameter(getString(R.string.anytime_talk_query_group_id_key));
        gotoJoinGroup(this, mIsInOobe, mUserName, groupId);
        // finish() is called only if the activity is not already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * This method provides callback of QR code capturing behavior.
     */
    private void setupBarcodeDetector() {
        mBarcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> detectedQRs = detections.getDetectedItems();
                // Only the first detected item is examined, even when several codes are in view.
                if (detectedQRs.size() == 0 || mDetectedStr.equals(detectedQRs.valueAt(0).rawValue)) {
                    return;
                }

                // The vibration comes before validation, so invalid codes vibrate too.
                mVibrator.vibrate(VIBRATION_DURATION_TIME);

                mDetectedStr = detectedQRs.valueAt(0).rawValue;
                Uri uri = Uri.parse(mDetectedStr);
                if (checkQRCodeUri(uri)) {
                    onQrCodeScanned(uri);
                } else {
                    // The detection array is cleared before the error toast is shown.
                    detectedQRs.clear();
                    showCaptureErrorToast();
                }
            }
        });
    }

    private void setupCameraView() {
        // Ties the camera to the preview surface: it starts when the surface is created and stops
        // when the surface is destroyed.
        mCameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mCameraSource.stop();
            }
        });
    }

    private void showCaptureErrorToast() {
        // Posted to the main-looper handler so the Toast is shown from the main thread, whichever
        // thread delivers the detections.
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(AnytimeTalkQrCodeScanActivity.this, getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setServerErrorMessage(String errorServerName) {
        // Fills the invalid-QR text with the server name found by convertServerErrorMessage.
        mMessage = getAppString(R.string.strings_att_initial_setup_invalid_qr_code_txt, errorServerName);
    }

    private void setVersionErrorMessage(String apiVersion) {
        if (apiVersion == null) {
            apiVersion = NONE_API_VERSION;
        }

        // Example: apiVersion "2.0" gives the invalid-QR text filled with the version label plus
        // "2.0", followed by the install-latest text.
        String text = getAppString(R.string.strings_att_initial_setup_invalid_qr_code_txt,
                getAppString(R.string.strings_att_initial_setup_version_txt) + apiVersion) + getAppString(R.string.strings_att_initial_setup_install_latest_application_txt);
        mMessage = text;
    }

    @Override
    public void onBackButtonClick(View v) {
        gotoPreviousActivity();
    }

    @Override
    public void onBackPressed() {
        gotoPreviousActivity();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenContentView(R.layout.activity_anytime_talk_qr_code_scan);

        // Initializing the things for QR code capture
        mHandler = new Handler(getMainLooper());
        mCameraView = (SurfaceView) findViewById(R.id.camera_view);
        mBarcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        mCameraSource = new CameraSource.Builder(this, mBarcodeDetector).setAutoFocusEnabled(true).build();

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Intent intent = getIntent();
        // The account name is passed back to the create/join screen and forward to the join flow.
        mUserName = intent.getStringExtra("key_google_account");
        // Defaults to false, so without the extra the screen hides the step indicator and treats
        // the flow as non-OOBE.
        boolean isShowPageNumber = intent.getBooleanExtra("key_show_page_number", false);
        if (isShowPageNumber) {
            mIsInOobe = true;
            setStepIndicatorPosition(PAGE_NUMBER);
            setStepIndicatorState(true);
        } else {
            mIsInOobe = false;
            setStepIndicatorState(false);
        }

        setBackButtonState(true, true);
        // Back is enabled and next is not; the screen moves forward only through a successful
        // scan.
        setNextButtonState(false, false);

        // Only registers callbacks here; the camera starts later, when the surface is created.
        setupCameraView();
        setupBarcodeDetector();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // On a grant, startCamera checks the permission again and starts. A denial or an
                // empty result returns to the previous screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    gotoPreviousActivity();
                }
                break;
            default:
                break;
        }
    }

    private void startCamera() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // A start failure is only logged at debug level, and the preview stays without a
                // camera.
                mCameraSource.start(mCameraView.getHolder());
            } catch (IOException | RuntimeException e) {
                HostAppLog.d(LOG_TAG, e.getMessage());
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void updateAllText() {
        // Each view is looked up and skipped when the current layout does not contain it.
        TextView setupCaptureQrCode = (TextView) findViewById(R.id.setup_capture_qr_code);
        if (setupCaptureQrCode != null) {
            setupCaptureQrCode.setText(getAppString(R.string.strings_att_initial_setup_btn_join_txt));
        }

        TextView howToCapture = (TextView) findViewById(R.id.how_to_capture);
        if (howToCapture != null) {
            howToCapture.setText(getAppString(R.string.strings_att_initial_setup_how_to_capture_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        setImageDrawable((ImageView) findViewById(R.id.setup_qr_code), R.string.host_att_setup_scan_qr_code_icon);
    }
}
