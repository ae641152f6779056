/*
 * Connects the JavaScript of a WebView-hosted Centauri drawing plugin to the app. Methods marked
 * @JavascriptInterface can be called from page script, and the lifecycle and animation callbacks
 * among them are logged and passed on to an optional BridgeListener. On the native side,
 * recordSample feeds audio levels into a 40-slot ring buffer, and script polls getPressure for a
 * weighted blend of those levels clamped to 0..1. onInitialized marks the bridge ready and
 * restarts the sample count.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import jp.co.draratro.agent.client.AppResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centauri 描画プラグインの Bridge.
 */
public class CentauriWebBridge {
    static public String INTERFACE_NAME = "AndroidMethod";

    private Context mContext;
    private BridgeListener   listener;

    private final Logger mLogger = LoggerFactory.getLogger(CentauriWebBridge.class);

    private boolean      initialized;

    /**
     * Ring buffer of 40 levels: the next value goes to slot sampleCount % 40, so the 41st sample
     * overwrites the first.
     */
    private float[] pressureHistory;
    /**
     * Counts the samples written since construction or the last onInitialized; every read reduces
     * it modulo the buffer length before the int cast.
     */
    private long        sampleCount = 0;

    /**
     * View size in pixels; 0 or less means the dimension resource is used instead.
     */
    private int webViewSize;
    private float density;

    public CentauriWebBridge(Context context, BridgeListener listener) {
        this(context, 0, listener);
    }

    public CentauriWebBridge(Context context, int webViewSize, BridgeListener listener) {
        this.pressureHistory = new float[]{
                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f,
                0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f, 0.00f
        };
        this.mContext = context;
        this.listener = listener;

        this.webViewSize = webViewSize;
        // Pixels per dp, used to convert the pixel size into dp.
        this.density = mContext.getResources().getDisplayMetrics().density;

        this.sampleCount = 0;
        for (float s : pressureHistory) {
            s = 0.00f;
        }
    }

    /**
     * WebView 内の Centauri のサイズを取得します。
     *
     * @return WebView 内の Centauri のサイズ
     */
    @JavascriptInterface
    public int getCentauriRadiusSizeDp() {
        // Halves the pixel size and divides by density; for example, a size of 600 px at density
        // 2.0 gives 600 / 2 / 2 = 150 dp.
        double base = 0 < webViewSize ? webViewSize : mContext.getResources().getDimension(AppResource.DimenRes.sagent_centauri_webview_size);
        return (int) (base / ((double) 2) / density);
    }

    /**
     * 音声の大きさを取得します。
     *
     * @return 0-1
     */
    @JavascriptInterface
    public float getPressure() {
        float pressure = 0.00f;
        if (0 < sampleCount) {
            pressure = pressureHistory[(int) ((sampleCount - 1) % pressureHistory.length)];
        }
        float pressureDisp = 0;
        // Slot k reads the sample at sampleCount - (k + 1) with weight 1 / (k + 2), so the
        // second-newest sample counts 1/3, the next 1/4, down to 1/41.
        for (int smoothingCount = 1; smoothingCount < pressureHistory.length; smoothingCount++) {
            // Skips positions before the first sample; with sampleCount 3, only k = 1 and k = 2
            // contribute.
            if (0 > sampleCount - (smoothingCount + 1)) {
                continue;
            }
            pressureDisp +=
                    pressureHistory[(int) ((sampleCount - (smoothingCount + 1)) % pressureHistory.length)]
                            * (1.00f / (smoothingCount + 2));
        }

        // The weights add up to about 2.8, so the sum can pass 1. Samples above 20 store negative
        // values, so it can also drop below 0.
        if (1.00f <= pressureDisp) {
            pressureDisp = 1.00f;
        } else if (0.00f > pressureDisp) {
            pressureDisp = 0.00f;
        }

        return pressureDisp;
    }

    public void recordSample(int sample) {

        // Non-positive input is stored as silence.
        if (0 >= sample) {
            pressureHistory[(int) (sampleCount % pressureHistory.length)] = 0.00f;
        } else {
            // A parabola that peaks at sample 10 (-100 + 200 = 100, stored as 1.00), gives 0.19 at
            // 1, reaches 0 at 20 and goes negative beyond 20 (25 gives -1.25).
            float adjusted = (-1) * sample * sample + 20 * sample;
            pressureHistory[(int) (sampleCount % pressureHistory.length)] = adjusted / 100.00f;
        }

        sampleCount++;
    }

    public boolean isInitialized() {
        return initialized;
    }

    @JavascriptInterface
    public void onClosed() {
        mLogger.debug("onClosed");
        if (listener != null) {
            listener.onClosed();
        }
        for (float s : pressureHistory) {
            s = 0.00f;
        }
    }

    @JavascriptInterface
    public void onDestroy() {
        mLogger.debug("onDestroy");
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @JavascriptInterface
    public void onInitialized() {
        mLogger.debug("onInitialized");
        // Only this method sets the flag, and it only ever sets it to true.
        initialized = true;
        if (listener != null) {
            listener.onInitialized();
        }

        // Restarting the count makes getPressure skip every slot until new samples arrive.
        this.sampleCount = 0;
        for (float s : pressureHistory) {
            s = 0.00f;
        }
    }

    @JavascriptInterface
    public void onStartAnimation(final String url) {
        mLogger.info("onStartAnimation urlName={}", url);
        if (listener != null) {
            listener.onStartAnimation(url);
        }
    }

    @JavascriptInterface
     public void updateAnimation(final float percent) {
            mLogger.info("updateAnimation progress={}", percent);
            if (listener != null) {
                listener.updateAnimation(percent);
            }
    }

    @JavascriptInterface
    public void showMessage(final String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        mLogger.info("showMessage msg={}", message);
    }

    public interface BridgeListener {
        public void onInitialized();

        public void updateAnimation(final float percent);

        public void onStartAnimation(final String urlName);

        public void onDestroy();

        public void onClosed();
    }
}
