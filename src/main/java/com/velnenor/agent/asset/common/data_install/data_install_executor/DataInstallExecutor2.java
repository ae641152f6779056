/*
 * Runs data-install operations for a package on one background HandlerThread and reports how each
 * one ends to the registered listeners. check, download, update and remove each wrap a task and
 * post it through postToThread, which starts the worker on first use, so tasks run one at a time
 * in posting order. Each task first calls its Started callback and then claims the shared state by
 * moving it from READY to its own value. It then calls InstallChecker, DataInstallDownloader,
 * InstallUpdater or InstallRemover, returns the state to READY and ends with exactly one
 * Completed, Failed or Aborted callback. acquireInstallation does the state judgement
 * synchronously on the caller's thread and competes for that same state; abort interrupts the
 * worker and close stops and joins it.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigNetworkAccessTimeoutException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigNetworkDisconnectedException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.check.InstallChecker;
import com.velnenor.agent.asset.common.data_install.data_install_executor.check.InstallJudge;
import com.velnenor.agent.asset.common.data_install.data_install_executor.delete.InstallRemover;
import com.velnenor.agent.asset.common.data_install.data_install_executor.download.DataInstallDownloader;
import com.velnenor.agent.asset.common.data_install.data_install_executor.update.InstallUpdater;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Data installation executor.
 * <p/>
 * データインストールの各種操作を提供します。
 * <p/>
 * 次の様なデータインストールの操作を実行可能です。<br>
 * <ul>
 * <li>データインストールの状態確認</li>
 * <li>データアーカイブダウンロード</li>
 * <li>データインストールのアップデート</li>
 * <li>データインストールの削除</li>
 * </ul>
 * <p/>
 * このクラスは次の様に使用して下さい。<br>
 * <ol>
 * <li>インスタンスを生成する</li>
 * <li>{@link #addListener(Listener)}メソッドでリスナーを追加する</li>
 * <li>各種操作メソッドを非同期に実行する</li>
 * <li>操作完了状態を通知するListenerからイベントを受け取る</li>
 * </ol>
 * プログラムを終了する場合は、{@link Closeable#close()}メソッドによりリソースの解放処理を呼ぶこと。<br>
 * <p/>
 * <h3>実装上の注意</h3>
 * <p/>
 * 各種操作メソッドは１つのスレッドで処理し、スレッドの状態管理にはアトミッククラスを使用し排他制御を行っています。
 */
public class DataInstallExecutor2 implements Closeable {

    /** ロガー */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(DataInstallExecutor2.class.getSimpleName());

    /** スレッド状態管理 */
    private enum ExecutorState {

        /** アイドル状態 */
        READY,

        /** データインストール状態確認状態 */
        CHECKING,

        /** データインストールダウンロード状態 */
        DOWNLOADING,

        /** データインストール更新状態 */
        UPDATING,

        /** データインストールファイル削除状態 */
        REMOVING
    }

    /** アプリケーションコンテキスト */
    private final Context appContext;

    /** データコンテキスト */
    private final Context dataContext;

    /** コンフィグ名 */
    private final String configName;

    /** スレッド名 */
    private final String threadName;

    /** コンフィグURL */
    private final String configUrl;

    /** データインストール設定 */
    private final DataInstallConfig config;

    /** データ配置ディレクトリ(DataDir) */
    private final String dataDir;

    /** データ配置ディレクトリ用Configファイルパス(DataConfigDir) */
    private final String dataConfigDir;

    /** アーカイブ配置ディレクトリ(ArchiveDir) */
    private final String archiveDir;

    /** アーカイブ配置ディレクトリ用Configファイルパス(ArchiveConfigDir) */
    private final String archiveConfigDir;

    /** アーカイブURL */
    private final String archiveUrl;

    /** 実行スレッド状態 */
    private final AtomicReference<ExecutorState> state = new AtomicReference<ExecutorState>(ExecutorState.READY);

    /** 操作状態のリスナー (a listener may remove itself while they are told) */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /** 操作メソッド用スレッド */
    private final HandlerThread worker;

    /**
     * Constructor.
     *
     * @param appContext App側コンテキスト
     * @param dataContext Data側コンテキスト
     * @param configName コンフィグ名
     * @param threadName スレッド名
     * @param configUrl コンフィグURL
     * @param config データインストール設定（nullの場合はコンフィグURLを使用して確認する）
     * @param dataDir データ配置ディレクトリ
     * @param archiveDir アーカイブ配置ディレクトリ
     * @param archiveUrl アーカイブURL
     */
    public DataInstallExecutor2(
            Context appContext,
            Context dataContext,
            String configName,
            String threadName,
            String configUrl,
            DataInstallConfig config,
            String dataDir,
            String archiveDir,
            String archiveUrl)
    {
        // Only stores values: no thread is started and no I/O happens here, so the worker starts
        // only when the first operation is posted.
        this.appContext = appContext;
        this.dataContext = dataContext;
        this.configName = configName;
        this.threadName = threadName;
        this.configUrl = configUrl;
        this.config = config;
        this.dataDir = dataDir;
        // Each config directory is its base directory plus a fixed subfolder, e.g. dataDir
        // "/files/data" gives "/files/data/data-install-config". A null directory yields
        // "null/data-install-config" by Java string concatenation.
        this.dataConfigDir = this.dataDir + "/data-install-config";
        this.archiveDir = archiveDir;
        this.archiveConfigDir = this.archiveDir + "/data-install-config";
        this.archiveUrl = archiveUrl;

        // The worker is created unstarted. It is this single thread that serializes all four task
        // kinds, since every operation is posted to its Looper.
        this.worker = new HandlerThread(this.threadName);
    }

    /**
     * データインストールの状態を確認する。
     *
     * @param packageName パッケージ名
     * @param noCache キャッシュ機能の使用
     * @param forceOnInternalStorage アプリ内部ストレージ使用の強制
     */
    public void check(final String packageName, final boolean noCache, final boolean forceOnInternalStorage) {
        // Returns at once; the result arrives later through onCheckCompleted, onCheckFailed or
        // onCheckAborted. forceOnInternalStorage takes effect only when no config was given to the
        // constructor, since only that InstallChecker.check overload receives it.
        postToThread(worker, new CheckTask(packageName, noCache, forceOnInternalStorage));
    }

    /**
     * データインストールをダウンロードする。
     *
     * @param packageName パッケージ名
     */
    public void download(final String packageName) {
        // Queued behind any earlier task. Listeners hear onDownloadStarted, then progress values,
        // then one final callback.
        postToThread(worker, new DownloadTask(packageName));
    }

    /**
     * データインストールを更新する。
     *
     * @param packageName パッケージ名
     */
    public void update(final String packageName) {
        // Copies data only when the judged install state calls for an update; see UpdateTask for
        // the states that succeed without copying and those that fail.
        postToThread(worker, new UpdateTask(packageName));
    }

    /**
     * データインストールを削除する。
     *
     * @param packageName パッケージ名
     */
    public void remove(final String packageName) {
        // Unlike download and update, removal runs without judging the install state first.
        postToThread(worker, new RemoveTask(packageName));
    }

    /**
     * リソースを解放する。
     */
    @Override
    public void close() {
        // Looper.quit ends the loop without running tasks still queued, so posted but unstarted
        // operations get no callbacks at all. The interrupt then reaches a task that is already
        // running.
        this.worker.quit();
        this.worker.interrupt();

        try {
            // Blocks the caller until the worker thread ends. If the caller is interrupted while
            // waiting, the exception is only logged and close returns.
            this.worker.join();
        } catch (InterruptedException e) {
            LOGGER.debug(e.toString());
        }
    }

    /**
     * 実行をAbortする
     */
    public void abort() {
        // Interrupts the worker only while some operation holds the state. A task reports
        // onXAborted only when the code it calls throws InterruptedException; otherwise it ends as
        // usual.
        if (this.state.get() != ExecutorState.READY) {
            this.worker.interrupt();
        }
    }

    /**
     * Starts the thread on first use only, because Thread.start may be called just once per
     * thread; for the same reason the worker cannot be started again after close.
     */
    private static void postToThread(HandlerThread thr, Runnable task) {
        if (!thr.isAlive()) {
            thr.start();
        }
        // getLooper waits until the just-started thread has prepared its Looper, so a post made
        // right after start is not lost. Tasks on one Looper run one at a time in posting order.
        new Handler(thr.getLooper()).post(task);
    }

    /**
     * リスナーを登録する。
     *
     * @param listener リスナー
     */
    public void addListener(Listener listener) {
        // Duplicates are allowed, so a listener added twice gets each event twice. A dispatch loop
        // already running iterates a snapshot and sees a newly added listener only from the next
        // event.
        this.listeners.add(listener);
    }

    /**
     * リスナーを削除する。
     *
     * @param listener リスナー
     */
    public void removeListener(Listener listener) {
        // Removes one occurrence only, so a listener added twice stays registered once after one
        // call.
        this.listeners.remove(listener);
    }

    /**
     * リスナー
     * <p/>
     * このリスナーを実装すると操作ステータスを受け取ることができる。<br>
     * このリスナーのイベントは操作メソッド用スレッド上で呼び出される。<br>
     * </p>
     */
    public interface Listener {

        /** データインストール状態確認開始 */
        void onCheckStarted(String packageName);

        /** データインストール状態確認完了 */
        void onCheckCompleted(String packageName, InstallJudge installState);

        /**
         * データインストール状態確認失敗
         *
         * @param errorCode エラーコード
         */
        void onCheckFailed(String packageName, DataInstallErrorCode errorCode);

        /** データインストール状態確認中断 */
        void onCheckAborted(String packageName);

        /** データインストールダウンロード開始 */
        void onDownloadStarted(String packageName);

        /**
         * データインストールダウンロード状態通知
         *
         * @param value ダウンロード完了率 0-100
         */
        void onDownloadProgress(String packageName, int value);

        /** データインストールダウンロード完了 */
        void onDownloadCompleted(String packageName);

        /**
         * データインストールダウンロード失敗
         *
         * @param errorCode エラーコード
         */
        void onDownloadFailed(String packageName, DataInstallErrorCode errorCode);

        /** データインストールダウンロード中断 */
        void onDownloadAborted(String packageName);

        /** データインストール更新開始 */
        void onUpdateStarted(String packageName);

        /** データインストール更新完了 */
        void onUpdateCompleted(String packageName);

        /**
         * データインストール更新失敗
         *
         * @param errorCode エラーコード
         */
        void onUpdateFailed(String packageName, DataInstallErrorCode errorCode);

        /** データインストール更新中断 */
        void onUpdateAborted(String packageName);

        /** インストール削除開始 */
        void onRemoveStarted(String packageName);

        /** インストール削除完了 */
        void onRemoveCompleted(String packageName);

        /**
         * インストール削除失敗
         *
         * @param errorCode エラーコード
         */
        void onRemoveFailed(String packageName, DataInstallErrorCode errorCode);

        /** インストール削除中断 */
        void onRemoveAborted(String packageName);
    }

    /**
     * With no constructor config, InstallChecker judges the state using the app context,
     * configName, configUrl and the storage flag. With a config, that config is judged directly
     * and forceOnInternalStorage is ignored. Callers must already hold the state, as
     * acquireInstallation, DownloadTask and UpdateTask do.
     */
    private InstallJudge resolveInstallationState(
            final boolean noCache,
            final boolean forceOnInternalStorage)
            throws DataInstallException, InterruptedException
    {
        if (this.config == null) {
            return InstallChecker.check(
                    this.appContext,
                    this.dataContext,
                    this.threadName,
                    this.configName,
                    this.configUrl,
                    this.dataConfigDir,
                    this.archiveConfigDir,
                    this.dataDir,
                    this.archiveDir,
                    noCache,
                    forceOnInternalStorage);
        } else {
            return InstallChecker.check(
                    this.dataContext,
                    this.threadName,
                    this.config,
                    this.dataConfigDir,
                    this.archiveConfigDir,
                    this.dataDir,
                    this.archiveDir,
                    noCache);
        }
    }

    /**
     * Synchronous form of check for the caller's own thread. It shares the state with worker
     * tasks, so while any task runs it throws BUSY instead of waiting, and a task that starts
     * while this runs fails with BUSY.
     */
    public InstallJudge acquireInstallation(final boolean noCache, final boolean forceOnInternalStorage)
            throws DataInstallException, InterruptedException
    {
        // 実行可状態かチェック
        if (!this.state.compareAndSet(ExecutorState.READY, ExecutorState.CHECKING)) {
            // Thrown before the try block, so the finally below never resets a state that another
            // operation owns.
            throw new DataInstallException(DataInstallErrorCode.BUSY);
        }

        try
        {
            return resolveInstallationState(noCache, forceOnInternalStorage);

        } finally {
            // Runs on success and on every exception, so a failed or interrupted judgement never
            // leaves the executor stuck in CHECKING.
            this.state.set(ExecutorState.READY);
        }
    }

    /** 状態確認タスク */
    private final class CheckTask implements Runnable {

        /** パッケージ名 */
        private final String packageName;

        /** キャッシュ機能の使用 */
        private final boolean noCache;

        /** アプリ内部ストレージ使用の強制 */
        private final boolean forceOnInternalStorage;

        CheckTask(String packageName, boolean noCache, boolean forceOnInternalStorage) {
            this.packageName = packageName;
            this.noCache = noCache;
            this.forceOnInternalStorage = forceOnInternalStorage;
        }

        /**
         * onCheckStarted fires before the state is claimed, so a BUSY attempt is reported as
         * started and then failed.
         */
        @Override
        public void run() {

            // リスナー呼び出し
            for (final Listener listener : DataInstallExecutor2.this.listeners) {
                listener.onCheckStarted(packageName);
            }

            // Queued tasks run one at a time on the worker and each returns the state to READY
            // before it finishes. This claim therefore fails only while acquireInstallation holds
            // the state on another thread.
            final boolean changed = DataInstallExecutor2.this.state.compareAndSet(ExecutorState.READY, ExecutorState.CHECKING);

            Exception exception = null;

            // 実行可状態かチェック
            if (!changed) {
                exception = new DataInstallException(DataInstallErrorCode.BUSY);
            }

            // 状態確認
            InstallJudge installState = null;
            if (exception == null) {
                try {
                    // Same choice as resolveInstallationState, made inline with this task's own
                    // noCache and forceOnInternalStorage flags.
                    if (DataInstallExecutor2.this.config == null) {
                        installState = InstallChecker.check(
                                DataInstallExecutor2.this.appContext,
                                DataInstallExecutor2.this.dataContext,
                                DataInstallExecutor2.this.threadName,
                                DataInstallExecutor2.this.configName,
                                DataInstallExecutor2.this.configUrl,
                                DataInstallExecutor2.this.dataConfigDir,
                                DataInstallExecutor2.this.archiveConfigDir,
                                DataInstallExecutor2.this.dataDir,
                                DataInstallExecutor2.this.archiveDir,
                                this.noCache,
                                this.forceOnInternalStorage);
                    } else {
                        installState = InstallChecker.check(
                                DataInstallExecutor2.this.dataContext,
                                DataInstallExecutor2.this.threadName,
                                DataInstallExecutor2.this.config,
                                DataInstallExecutor2.this.dataConfigDir,
                                DataInstallExecutor2.this.archiveConfigDir,
                                DataInstallExecutor2.this.dataDir,
                                DataInstallExecutor2.this.archiveDir,
                                this.noCache);
                    }
                }
                catch (DataInstallException e) {
                    exception = e;
                } catch (InterruptedException e) {
                    exception = e;
                } finally {
                    // The state is reset before listeners are told, so a callback may call
                    // acquireInstallation or post another operation without getting BUSY.
                    DataInstallExecutor2.this.state.set(ExecutorState.READY);
                }
            }

            // exception is only ever null, a DataInstallException or an InterruptedException here,
            // so exactly one callback kind fires. A BUSY refusal reaches listeners as
            // onCheckFailed.
            if (exception == null) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onCheckCompleted(this.packageName, installState);
                }

            } else if (exception instanceof DataInstallException) {
                final DataInstallException typed = DataInstallException.class.cast(exception);

                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onCheckFailed(this.packageName, typed.getErrorCode());
                }

            } else if (exception instanceof InterruptedException) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onCheckAborted(this.packageName);
                }
            }
        }
    }

    /** ダウンロードタスク */
    private final class DownloadTask implements Runnable {

        /** パッケージ名 */
        private final String packageName;

        /** ダウンロード状態通知 */
        private final DataInstallDownloader.ProgressListener progressListener = new DataInstallDownloader.ProgressListener() {

            // Forwards each value to every listener with this task's package name. It is called by
            // the downloader and directly with 100 when no download is made.
            @Override
            public void onProgress(int value) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onDownloadProgress(DownloadTask.this.packageName, value);
                }
            }
        };

        DownloadTask(String packageName) {
            this.packageName = packageName;
        }

        /**
         * As in CheckTask, onDownloadStarted fires before the BUSY check.
         */
        @Override
        public void run() {

            // リスナー呼び出し
            for (final Listener listener : DataInstallExecutor2.this.listeners) {
                listener.onDownloadStarted(this.packageName);
            }

            // ダウンロード
            Exception exception = null;
            final boolean changed = DataInstallExecutor2.this.state.compareAndSet(ExecutorState.READY, ExecutorState.DOWNLOADING);

            // 実行可状態かチェック
            if (!changed) {
                exception = new DataInstallException(DataInstallErrorCode.BUSY);
            }

            if (exception == null) {
                try {
                    // Judged with noCache true and forceOnInternalStorage true; the storage flag
                    // matters only when no config was given to the constructor.
                    final InstallJudge installState = resolveInstallationState(true, true);

                    switch (installState.getState()) {

                        // In these three states a new config is fetched from configUrl through the
                        // data context and given to the downloader along with archiveUrl,
                        // archiveDir and archiveConfigDir. The constructor's config is not used
                        // for this step.
                        case NOT_INSTALLED_MUST_DOWNLOAD:
                        case INSTALLED_MUST_DOWNLOAD:
                        case INSTALLED_CAN_DOWNLOAD:
                        {
                            // コンフィグを取得
                            final DataInstallConfig newConfig = DataInstallConfig.download(
                                    DataInstallExecutor2.this.dataContext,
                                    DataInstallExecutor2.this.configName,
                                    DataInstallExecutor2.this.configUrl);

                            // ダウンロード実行
                            DataInstallDownloader.download(
                                    DataInstallExecutor2.this.appContext,
                                    DataInstallExecutor2.this.dataContext,
                                    newConfig,
                                    DataInstallExecutor2.this.threadName,
                                    DataInstallExecutor2.this.archiveUrl,
                                    DataInstallExecutor2.this.archiveConfigDir,
                                    DataInstallExecutor2.this.archiveDir,
                                    this.progressListener);

                            break;
                        }

                        // No download is made in these states: listeners get progress 100 and then
                        // onDownloadCompleted.
                        case INSTALLED_MUST_UPDATE:
                        case INSTALLED_CAN_UPDATE:
                        case INSTALLED_NO_DOWNLOAD:
                        case NOT_INSTALLED_MUST_UPDATE:
                            this.progressListener.onProgress(100);
                            break;

                        // Of the eight InstallState values only NOT_INSTALLED_NO_DOWNLOAD is left
                        // for this branch, and it is reported as CONFIG_NOT_DOWNLOADED.
                        default:
                            exception = new DataInstallException(DataInstallErrorCode.CONFIG_NOT_DOWNLOADED);
                            break;
                    }
                }
                catch (DataInstallConfigNetworkDisconnectedException e) {
                    // Config fetch failures become a DataInstallException with a matching code, so
                    // listeners see them as onDownloadFailed. The two network cases keep their own
                    // codes, and any other DataInstallConfigException becomes
                    // CONFIG_NOT_DOWNLOADED.
                    exception = new DataInstallException(e, DataInstallErrorCode.NETWORK_DISCONNECTED);
                }
                catch (DataInstallConfigNetworkAccessTimeoutException e) {
                    exception = new DataInstallException(e, DataInstallErrorCode.NETWORK_ACCESS_TIMEOUT);
                }
                catch (DataInstallConfigException e) {
                    exception = new DataInstallException(e, DataInstallErrorCode.CONFIG_NOT_DOWNLOADED);
                }
                catch (DataInstallException e) {
                    // A DataInstallException from the checker or the downloader passes through
                    // unchanged with its own error code.
                    exception = e;
                }
                catch (InterruptedException e) {
                    exception = e;
                }
                finally {
                    // 状態遷移
                    DataInstallExecutor2.this.state.set(ExecutorState.READY);
                }
            }

            // Same single-callback dispatch as CheckTask: completed, failed with an error code, or
            // aborted on interruption.
            if (exception == null) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onDownloadCompleted(this.packageName);
                }

            } else if (exception instanceof DataInstallException) {
                final DataInstallException typed = DataInstallException.class.cast(exception);

                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onDownloadFailed(this.packageName, typed.getErrorCode());
                }

            } else if (exception instanceof InterruptedException) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onDownloadAborted(this.packageName);
                }
            }
        }

    }

    /**
     * アップデートタスク
     * downloaderによりダウンロードが完了し続けてアップデートを行う.
     */
    private final class UpdateTask implements Runnable {

        /** パッケージ名 */
        private final String packageName;

        UpdateTask(String packageName) {
            this.packageName = packageName;
        }

        /**
         * As in the other tasks, onUpdateStarted fires before the BUSY check.
         */
        @Override
        public void run() {

            // リスナー呼び出し
            for (final Listener listener : DataInstallExecutor2.this.listeners) {
                listener.onUpdateStarted(this.packageName);
            }

            // update
            Exception exception = null;
            final boolean changed = DataInstallExecutor2.this.state.compareAndSet(ExecutorState.READY, ExecutorState.UPDATING);

            // 実行可状態かチェック
            if (!changed) {
                exception = new DataInstallException(DataInstallErrorCode.BUSY);
            }

            if (exception == null) {
                try {
                    // DIファイル状態
                    final InstallJudge diCurrent = resolveInstallationState(true, false);
                    // Judged with noCache true and forceOnInternalStorage false.
                    switch (diCurrent.getState()) {
                        // 更新可
                        case NOT_INSTALLED_MUST_UPDATE:
                        // InstallUpdater.update is called only in these three states, with
                        // dataConfigDir, archiveDir and dataDir.
                        case INSTALLED_MUST_UPDATE:
                        case INSTALLED_CAN_UPDATE:
                        {
                            // データファイルのアップデートを行う
                            InstallUpdater.update(
                                    DataInstallExecutor2.this.dataConfigDir,
                                    DataInstallExecutor2.this.archiveDir,
                                    DataInstallExecutor2.this.dataDir);
                            break;
                        }
                        // 更新不要
                        case INSTALLED_CAN_DOWNLOAD:
                        // In these two states nothing is copied, yet the task still ends with
                        // onUpdateCompleted.
                        case INSTALLED_NO_DOWNLOAD:
                            break;
                        // This covers NOT_INSTALLED_NO_DOWNLOAD, NOT_INSTALLED_MUST_DOWNLOAD and
                        // INSTALLED_MUST_DOWNLOAD, which all fail with
                        // INSTALL_CONTENT_FILES_NOT_COPIED.
                        default:
                            exception = new DataInstallException(DataInstallErrorCode.INSTALL_CONTENT_FILES_NOT_COPIED);
                            break;
                    }
                }
                catch (DataInstallException e) {
                    exception = e;
                }
                catch (InterruptedException e) {
                    exception = e;
                }
                finally {
                    // 状態遷移
                    DataInstallExecutor2.this.state.set(ExecutorState.READY);
                }
            }

            if (exception == null) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onUpdateCompleted(this.packageName);
                }

            } else if (exception instanceof DataInstallException) {
                final DataInstallException typed = DataInstallException.class.cast(exception);

                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onUpdateFailed(this.packageName, typed.getErrorCode());
                }

            } else if (exception instanceof InterruptedException) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onUpdateAborted(this.packageName);
                }
            }
        }
    }

    /** 削除タスク */
    private final class RemoveTask implements Runnable {

        /** パッケージ名 */
        private final String packageName;

        RemoveTask(String packageName) {
            this.packageName = packageName;
        }

        /**
         * As in the other tasks, onRemoveStarted fires before the BUSY check.
         */
        @Override
        public void run() {

            // リスナー呼び出し
            for (final Listener listener : DataInstallExecutor2.this.listeners) {
                listener.onRemoveStarted(this.packageName);
            }

            // 削除
            Exception exception = null;
            final boolean changed = DataInstallExecutor2.this.state.compareAndSet(ExecutorState.READY, ExecutorState.REMOVING);

            // 実行可状態かチェック
            if (!changed) {
                exception = new DataInstallException(DataInstallErrorCode.BUSY);
            }

            if (exception == null) {
                try {
                    // Calls InstallRemover directly with no install-state judgement first, passing
                    // both base directories and both config directories.
                    InstallRemover.remove(
                            DataInstallExecutor2.this.dataContext,
                            DataInstallExecutor2.this.archiveConfigDir,
                            DataInstallExecutor2.this.dataConfigDir,
                            DataInstallExecutor2.this.threadName,
                            DataInstallExecutor2.this.archiveDir,
                            DataInstallExecutor2.this.dataDir);
                }
                catch (DataInstallException e) {
                    exception = e;
                }
                catch (InterruptedException e) {
                    exception = e;
                }
                finally {
                    // 状態遷移
                    DataInstallExecutor2.this.state.set(ExecutorState.READY);
                }
            }

            // Same single-callback dispatch as the other tasks, sent after the state is back to
            // READY.
            if (exception == null) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onRemoveCompleted(this.packageName);
                }

            } else if (exception instanceof DataInstallException) {
                final DataInstallException typed = DataInstallException.class.cast(exception);

                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onRemoveFailed(this.packageName, typed.getErrorCode());
                }

            } else if (exception instanceof InterruptedException) {
                for (final Listener listener : DataInstallExecutor2.this.listeners) {
                    listener.onRemoveAborted(this.packageName);
                }
            }
        }
    }

}
