/*
 * Reports whether the device has an active network that is currently connected, asking the
 * platform connectivity service on every call; the Android context is resolved once when the
 * checker is built and reused for each lookup.
 */
package com.draratro.csx.sagent.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.csx.sagent.common.util.common.BaseContext;
import com.draratro.csx.sagent.common.util.AppContextWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ネットワーク接続を試みても問題ない状態にあるかチェックするクラス
 */
public class ConnectivityChecker
{
    /** ロガー */
    private static final Logger sLogger = LoggerFactory.getLogger(ConnectivityChecker.class);

    /** コンテキスト */
    private final Context mContext;

    /**
     * コンストラクタ
     *
     * @param baseCtx
     *            基本コンテキスト
     */
    public ConnectivityChecker(BaseContext baseCtx)
    {
        // The unwrapped context is held for the checker's lifetime and used for every later
        // service lookup.
        mContext = AppContextWrapper.unwrap(baseCtx);
    }

    /**
     * 接続状態にあるか判定する<br>
     * 状態があるとはネットワークインターフェイスが存在し、接続試行しても問題ない状態をか否かを意味する<br>
     * つまり接続しようとしても問題ない状態の場合、接続状態にあると判定する
     *
     * @return 接続状態にあるか否か<br>
     *         true:接続状態にある<br>
     *         false:接続状態にない
     */
    public boolean isConnected()
    {
        ConnectivityManager connMan = (ConnectivityManager)mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMan.getActiveNetworkInfo();
        boolean isConnected = false;
        // With no active network the platform returns null, so the result stays false instead of
        // failing.
        if (info != null)
        {
            isConnected = info.isConnected();
        }
        // The logged and returned value is the same, so the debug line shows exactly what callers
        // receive.
        sLogger.debug("NetworkUtils.isConnected = {}", isConnected);
        return isConnected;
    }
}
