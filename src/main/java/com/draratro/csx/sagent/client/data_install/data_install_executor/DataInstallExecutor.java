/*
 * Abstract base for data install work that holds the app and device contexts, a client ID, a data
 * version, directory paths, a listener list, a state flag and a dedicated HandlerThread. It
 * implements Closeable so callers can end that thread. The constructor builds the two config
 * directories by appending "/data-install-config" to the files and cache directories it is given.
 * It also creates the thread under threadName. close() stops the thread's looper and then waits
 * for the thread to finish.
 */
package com.draratro.csx.sagent.client.data_install.data_install_executor;

import android.content.Context;
import android.os.HandlerThread;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** データインストールのダウンロードおよび更新チェックを行う抽象クラス. */
public abstract class DataInstallExecutor implements Closeable {

    /** ロガー. */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataInstallExecutor.class.getSimpleName());

    /** リスナリスト. */
    private final List<Object> listeners = Collections.synchronizedList(new ArrayList<Object>());

    /** アプリケーションContext. */
    private final Context appContext;

    /** DeviceContext. */
    private final Context deviceContext;

    /** クライアントID. */
    private final String clientId;

    /** スレッド名. */
    private final String threadName;

    /** filesディレクトリパス. */
    private final String filesDir;

    /** Configのファイルディレクトリパス. */
    private final String configDir;

    /** cacheディレクトリ. */
    private final String cacheDir;

    /** Configのダウンロード先ディレクトリ. */
    private final String cacheConfigDir;

    /** データバージョン. */
    private final String version;

    /** ステータス. */
    private final AtomicReference<DataInstallState> state = new AtomicReference<DataInstallState>(
            DataInstallState.READY);

    /** Handler用スレッド. */
    private final HandlerThread handlerThread;

    /** DataInstallのステータス定義. */
    private static enum DataInstallState {
        /**
         * These are the values held in the AtomicReference state field, which starts at READY.
         */
        READY, CHECKING, DOWNLOADING, UPDATING, REMOVING
    }

    /** コンストラクタ. */
    public DataInstallExecutor(final Context appContext, final Context deviceContext, final String clientId, final String threadName,
            final String filesDir, final String cacheDir, final String version) {
        this.appContext = appContext;
        this.deviceContext = deviceContext;
        this.clientId = clientId;
        this.threadName = threadName;
        this.filesDir = filesDir;
        // Both config paths come from the base directories passed in. For filesDir "/data/files",
        // configDir becomes "/data/files/data-install-config", and cacheConfigDir is built the
        // same way from cacheDir.
        this.configDir = this.filesDir + "/data-install-config";
        this.cacheDir = cacheDir;
        this.cacheConfigDir = this.cacheDir + "/data-install-config";
        this.version = version;
        // The thread is only constructed here and is named after threadName. close() is the method
        // that quits it and joins it.
        this.handlerThread = new HandlerThread(this.threadName);
    }

    @Override
    public final void close() {
        // quit is called before join so the thread's looper can exit. Joining first would wait on
        // a thread that is still looping.
        handlerThread.quit();

        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            // An interrupt during join is only logged at debug level, so close() returns normally
            // without rethrowing.
            LOGGER.debug(e.toString());
        }

    }

}
