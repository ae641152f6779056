package com.velnenor.hostapp.xea20.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Html;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.view.MuteVideoView;

import java.io.IOException;

/**
 * Contains utility methods used with views.
 */
public class ViewUtil {

    private static final String RAW_CONTENT_URI_PREFIX = "android.resource://";
    private static final Class<ViewUtil> LOG_TAG = ViewUtil.class;

    /**
     * CameraSource.Builder needs a detector, so this one finds nothing and its processor ignores
     * every result.
     */
    private static Detector<Void> createDummyDetector() {
        Detector<Void> faceDetector = new Detector<Void>() {
            @Override
            public SparseArray<Void> detect(Frame frame) {
                return null;
            }
        };
        faceDetector.setProcessor(new Detector.Processor<Void>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Void> detections) {
            }
        });
        return faceDetector;
    }

    public static int dimenPx(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * Creates and returns a {@link CharSequence} with text styled by HTML
     *
     * @param html the text to be styled in HTML format
     * @return a styled text
     */
    public static CharSequence fromHtml(String html) {
        // The two-argument overload only exists from Android N; legacy mode keeps the older
        // behavior on newer devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //noinspection deprecation
            return Html.fromHtml(html);
        } else {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
    }

    /**
     * Method returns screen height, in pixels.
     *
     * @param context is app context
     * @return display height in pixels
     */
    public static int getDisplayHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Method returns screen width, in pixels.
     *
     * @param context is app context
     * @return display width in pixels
     */
    public static int getDisplayWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float maxScreenBrightness(Activity activity) {
        // 1.0f is full brightness. The returned previous value lets callers restore it later.
        return setScreenBrightness(activity, 1.0f);
    }

    public static void playOnVideoView(MuteVideoView videoView, String packageName, int videoResId, MediaPlayer.OnCompletionListener listener) {
        videoView.setVideoURI(Uri.parse(RAW_CONTENT_URI_PREFIX + packageName + "/" + videoResId));
        videoView.setOnCompletionListener(listener);
        // Seeking to 0 restarts playback from the beginning when the view is reused.
        videoView.seekTo(0);
        videoView.start();
    }

    public static void setCompoundButtonColor(Context context, CompoundButton compoundButton, boolean isEnabled) {
        Drawable drawable = CompoundButtonCompat.getButtonDrawable(compoundButton);
        if (drawable == null) {
            return;
        }
        if (isEnabled) {
            drawable.clearColorFilter();
        } else {
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.compound_button_disabled_color), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Method changes the window's screen brightness level to the provided value.
     *
     * @param value the new screen brightness level.
     * @return previous screen brightness level of the window.
     */
    public static float setScreenBrightness(Activity context, float value) {
        WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
        // A negative value here means the window follows the system brightness setting.
        float previous = layoutParams.screenBrightness;
        layoutParams.screenBrightness = value;
        // The changed params must be set again for the window to apply them.
        context.getWindow().setAttributes(layoutParams);
        return previous;
    }

    public static void setupCameraView(final Context context, final SurfaceView cameraView, final boolean useFrontFacingCamera) {
        SurfaceHolder cameraHolder = cameraView.getHolder();
        cameraHolder.addCallback(new SurfaceHolder.Callback() {
            private CameraSource mCameraSource;

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without camera permission no source is created, so the later callbacks see null
                // and do nothing.
                if (PackageManager.PERMISSION_GRANTED !=
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)) {
                    HostAppLog.e(LOG_TAG, "Camera permission is missing.");
                    return;
                }
                // Google Play API driver is used.
                //
                // The first parameter is set to dummy detector, which does nothing.
                // Since this app just needs the live preview, we are not using
                // the detection feature here.
                mCameraSource = new CameraSource.Builder(context, createDummyDetector())
                        .setFacing(useFrontFacingCamera ?
                                CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK)
                        // Configure the camera to set screen's resolution for preview size
                        // because this app is used only for the camera live preview.
                        .setRequestedPreviewSize(getDisplayWidthPx(context), getDisplayHeightPx(context))
                        .build();
                try {
                    // The preview draws to this view's own holder; on IOException it is only
                    // logged, and the source stays set.
                    mCameraSource.start(cameraView.getHolder());
                } catch (IOException e) {
                    HostAppLog.e(LOG_TAG, e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mCameraSource == null) {
                    return;
                }
                Size size = mCameraSource.getPreviewSize();
                // Width and height are swapped on purpose, since the preview is shown in portrait
                // while the camera reports landscape size.
                float cameraPreviewWidth = size.getHeight();
                float cameraPreviewHeight = size.getWidth();
                // Guards against division by zero before the preview size is known.
                if (cameraPreviewWidth == 0 || cameraPreviewHeight == 0) {
                    return;
                }
                // The camera preview is rendered
                // according to aspect-fill strategy
                // to keep the preview aspect ratio.
                float scale = width / cameraPreviewWidth;
                float targetScale = height / cameraPreviewHeight;
                // Taking the larger scale covers the whole surface and crops the overflow. For a
                // 1080x1920 surface and a 720x1280 preview both scales are 1.5, giving 1080x1920.
                if (targetScale > scale) {
                    scale = targetScale;
                }
                ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
                layoutParams.height = (int) (scale * cameraPreviewHeight);
                layoutParams.width = (int) (scale * cameraPreviewWidth);
                cameraView.setLayoutParams(layoutParams);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mCameraSource != null) {
                    // The source is stopped but not released or cleared, so a new surface builds a
                    // fresh source.
                    mCameraSource.stop();
                }
            }
        });
    }
}
