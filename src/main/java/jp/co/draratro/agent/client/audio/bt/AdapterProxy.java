/*
 * Wraps the default BluetoothAdapter so profile-proxy calls log a SecurityException instead of
 * throwing it. createDefault returns null when the platform reports no adapter, so callers must
 * null-check before use.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BluetoothAdapterのラッパー。
 */
public class AdapterProxy {
    private final Logger mLogger = LoggerFactory.getLogger(AdapterProxy.class.getSimpleName());
    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * コンストラクタ。
     */
    private AdapterProxy(BluetoothAdapter adapter) {
        mBluetoothAdapter = adapter;
    }

    /**
     * {@link BluetoothAdapter#closeProfileProxy(int, BluetoothProfile)}のラッパー。 <br> SecurityExceptionは握りつぶされる。
     *
     * @param profile プロファイル
     * @param proxy プロファイルプロキシ
     */
    public void closeProfileProxy(int profile, BluetoothProfile proxy) {
        mLogger.debug("closeProfileProxy() enter");
        try {
            // A SecurityException here is logged and dropped; the caller receives no indication
            // that the proxy was not closed.
            mBluetoothAdapter.closeProfileProxy(profile, proxy);
        } catch (SecurityException e) {
            mLogger.debug("closeProfileProxy() caught {}({})", e.getClass().getSimpleName(), e.getMessage());
        }
        mLogger.debug("closeProfileProxy() leave");
    }

    /**
     * デフォルトのアダプタを生成する。
     *
     * @return デフォルトのアダプタ。
     */
    public static AdapterProxy createDefault() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null on hardware without Bluetooth; since the constructor is private, every instance
        // wraps a non-null adapter.
        return adapter != null ? new AdapterProxy(adapter) : null;
    }

    /**
     * プロファイルプロキシの取得
     *
     * @param context コンテキスト
     * @param listener サービスリスナー
     * @param profile プロファイル
     * @return 成否
     */
    public boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        mLogger.debug("getProfileProxy() enter");
        boolean isSucceeded = false;
        try {
            // Yields false both when the platform call returns false and when it throws
            // SecurityException; true only means the request was accepted, as the proxy itself
            // arrives later through the listener.
            isSucceeded = mBluetoothAdapter.getProfileProxy(context, listener, profile);
        } catch (SecurityException e) {
            mLogger.debug("getProfileProxy() caught {}({})", e.getClass().getSimpleName(), e.getMessage());
        }
        mLogger.debug("getProfileProxy() leave isSucceeded:{}", isSucceeded);
        return isSucceeded;
    }
}
