/*
 * Runs check, download, update and remove over a list of components, one component at a time in
 * the order the request gives them, and reports to a single InstallListener. The constructor
 * creates one DataInstallExecutor2 per component, with directories under the files directory, and
 * registers one shared NotifyListener on each. Each start method resets mProcessingComponentIndex
 * to zero and starts only the first executor. NotifyListener's completion callbacks advance that
 * index and start the next executor, and forward completion upward only after the last component.
 * check() instead queries every executor synchronously, and getResult() folds the per-component
 * states into the lowest-level overall state.
 */
package com.velnenor.agent.asset.common.data_install.component;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallExecutor2;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;
import com.velnenor.agent.asset.common.data_install.data_install_executor.check.InstallJudge;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 複数コンポーネントを扱うダウンロード/インストールマネージャ.<br>
 * 個々のコンポーネントはDataInstallExecutor2で管理される.<br>
 * ダウンロード/アップデートはコンポーネント登録順に1コンポーネントずつ行い, 全コンポーネントの完了後に完了を通知する.<br>
 *
 * 利用方法
 * <ol>
 * <li>ctor()
 * <li> startCheck() で始め以下フローを繰り返す.
 * <li>onCheckCompleted()
 * <li>if installed return
 * <li>startDownload() で始め以下フローを繰り返す.
 * <li>onDownloadCompleted()
 * <li>startUpdate() で始め以下フローを繰り返す.
 * <li>onUpdateCompleted()
 * </ol>
 */
public class MultiComponentInstaller implements Closeable {

    /** Logger. */
    private final Logger mLogger = LoggerFactory.getLogger(MultiComponentInstaller.class.getSimpleName());

    /** ダウンロードディレクトリ(ファイル)サフィクス. */
    private static final String DOWNLOAD_DIR_NAME = ".download";

    /** インストール状態を含むコンポーネントリスト. */
    private final List<ComponentContext> mComponentContexts = new ArrayList<>();

    /** リクエスタ文字列. */
    private final String mRequesterName;

    /** リスナ. */
    private final InstallListener mListener;

    /** 処理中のコンポーネントインデックス. */
    private int mProcessingComponentIndex;

    /**
     * One instance is registered on every executor, so close() can pass the same object to
     * removeListener. All executors share it, so its callbacks rely on mProcessingComponentIndex
     * to know which component is reporting.
     */
    private final DataInstallExecutor2.Listener mNotifyListener = new NotifyListener();

    /**
     * コンストラクタ.
     */
    public MultiComponentInstaller(
            String requesterName,             // リクエスタ文字列
            DataInstallRequest request,       // データ取得依頼
            InstallListener listener) {       // データ取得通知受信リスナ
        // The requester name is passed unchanged to every executor call and every upward
        // notification.
        mLogger.trace("ctor({}) enter", requesterName);

        mRequesterName = requesterName;
        mListener      = listener;

        // インストール状態クラスの生成
        Context context        = request.getAppContext();
        // The app context and the files context may differ, and the component directories are
        // placed under the files context's getFilesDir(), not the app context's.
        Context storageContext = request.getFilesContext();
        String scheme          = request.getConfigArea();
        String authority       = request.getArchiveArea();
        File internalStorage   = storageContext.getFilesDir();
        List<NamedItem> installItems = request.getComponents();

        // コンポーネント単位でルートパスを決める場合の上位パス
        String rootPath = request.getDataRootDirName();

        // コンポーネント単位のDataInstallExecutorを作成して, インストール状態クラスに設定
        for (NamedItem item : installItems) {
            // A null root gives no extra level. For example, root "data" and item "mapA" give
            // "data/mapA", and a null root gives just "mapA".
            String itemRootPath = ((rootPath == null) ? "" : rootPath + File.separator)
                    + item.getName();
            // Resolved against the internal files directory, so the executor receives an absolute
            // path such as <filesDir>/data/mapA.
            String path         = new File(internalStorage, itemRootPath).getAbsolutePath();
            // The suffix is appended to the path string, so the download location is a sibling,
            // e.g. <filesDir>/data/mapA.download, not a child of the component directory.
            String downloadPath = path + DOWNLOAD_DIR_NAME;
            // Each executor is given the owner name, the component's own name, the config area as
            // scheme and the archive area as authority, so components differ only in name and
            // paths.
            DataInstallExecutor2 executor = new DataInstallExecutor2(context, storageContext,
                    request.getOwnerName(), item.getName(), scheme,
                    null, path, downloadPath, authority);
            // Registered here, before any start method can run, so the first component's started
            // callback is already observed.
            executor.addListener(mNotifyListener);

            // The list order set here is the order used by every sequential operation and by the
            // items in getResult().
            ComponentContext compobj = new ComponentContext(item, executor);
            mComponentContexts.add(compobj);
        }

        mLogger.trace("ctor() leave component count:{}", mComponentContexts.size());
    }

    /**
     * 各コンポーネントの現在のインストール状態からInstallCheckResultを作成する.
     *
     * @return InstallCheckResult
     */
    private InstallCheckResult getResult() {
        // Starting value of the fold: any component whose level is strictly lower replaces it.
        // With no components the result stays INSTALLED_NO_DOWNLOAD, and on equal levels the
        // earlier component's state is kept.
        InstallState overallState = InstallState.INSTALLED_NO_DOWNLOAD;

        // 全体の状態は各コンポーネントの状態のうち最も低いレベルのものとなる
        List<StatefulItem> statefulItems = new ArrayList<>();
        for (ComponentContext context : mComponentContexts) {
            NamedItem component = context.getComponent();
            InstallState state = context.getState();
            if (state.getLevel() < overallState.getLevel()) {
                overallState = state;
            }

            // One entry per component, in list order, each with the state last stored by check()
            // or onCheckCompleted().
            statefulItems.add(new StatefulItem(component, state));
        }

        return new DefaultInstallResult(overallState, statefulItems, null);
    }

    /**
     * Asks every executor to abort, not only the one at mProcessingComponentIndex. The index
     * itself is left unchanged.
     */
    public void abort() {
        mLogger.trace("abort() enter");

        for (ComponentContext context : mComponentContexts) {
            DataInstallExecutor2 executor = context.getExecutor();
            executor.abort();
        }

        mLogger.trace("abort() leave");
    }

    /**
     * Synchronous alternative to startCheck(): it calls acquireInstallation on each executor in
     * list order and stores each state, then aggregates them. It neither uses nor changes
     * mProcessingComponentIndex, and it sends nothing to the listener.
     */
    public InstallCheckResult check(
            boolean isHashCheckEnabled,
            boolean isDownloadableCheckEnabled) throws DataInstallException, InterruptedException {
        try {
            mLogger.trace("check() enter isHashCheckEnabled:{} isDownloadableCheckEnabled:{}",
                    isHashCheckEnabled, isDownloadableCheckEnabled);

            // 各コンポーネントに対しInstallationの取得依頼をする
            for (ComponentContext context : mComponentContexts) {
                DataInstallExecutor2 executor = context.getExecutor();
                InstallJudge judge =
                        executor.acquireInstallation(isHashCheckEnabled, isDownloadableCheckEnabled);
                // If a later executor throws, the components already handled keep their new state
                // and the rest keep their previous state.
                context.setState(judge.getState());
            }

            InstallCheckResult result = getResult();
            mLogger.trace("check() overallState:{}", result.getState());

            return result;

        } catch (DataInstallException | InterruptedException exception) {
            // The exception is only logged and rethrown unchanged. The finally block logs the exit
            // on both the normal and the exceptional path.
            mLogger.debug("check() {} cause:{}", exception, exception.getCause());
            throw exception;

        } finally {
            mLogger.trace("check() leave");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Detaches the shared listener from each executor and then closes it, in list order.
        mLogger.trace("close() enter");

        // 各コンポーネントをクローズし, リスナをオフにする
        for (ComponentContext context : mComponentContexts) {
            DataInstallExecutor2 executor = context.getExecutor();
            executor.removeListener(mNotifyListener);
            executor.close();
        }

        mLogger.trace("close() leave");
    }

    /**
     * Returns the constant without consulting any executor.
     */
    public long getDownloadedConfigVersion() throws InterruptedException {
        // Configバージョンは未対応(-1)
        return -1;
    }

    public long getInstalledConfigVersion() throws InterruptedException {
        // Configバージョンは未対応(-1)
        return -1;
    }

    /**
     * Only the first component is checked here. The later ones are started from
     * NotifyListener.onCheckCompleted, which passes on the flags reported in each InstallJudge
     * rather than these arguments.
     */
    public void startCheck(
            boolean isHashCheckEnabled,
            boolean isDownloadableCheckEnabled) {
        mLogger.trace("startCheck() enter");

        // 先頭コンポーネントから実行
        mProcessingComponentIndex = 0;
        // At least one component is required. With an empty list, get(0) throws
        // IndexOutOfBoundsException. The index is shared by all four sequences, so starting one
        // while another runs changes which component pending callbacks are attributed to.
        ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
        DataInstallExecutor2 executor = context.getExecutor();
        executor.check(mRequesterName, isHashCheckEnabled, isDownloadableCheckEnabled);

        mLogger.trace("startCheck() leave");
    }

    public void startDownload() {
        mLogger.trace("startDownload() enter");

        // 先頭コンポーネントから実行
        mProcessingComponentIndex = 0;
        ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
        DataInstallExecutor2 executor = context.getExecutor();
        // Returns after starting the first component's download. Overall completion arrives later
        // through mListener.onDownloadCompleted.
        executor.download(mRequesterName);

        mLogger.trace("startDownload() leave");
    }

    public void startRemove() {
        mLogger.trace("startRemove() enter");

        // 先頭コンポーネントから実行
        mProcessingComponentIndex = 0;
        ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
        DataInstallExecutor2 executor = context.getExecutor();
        // Removal follows the same one-at-a-time chain, continued in
        // NotifyListener.onRemoveCompleted.
        executor.remove(mRequesterName);

        mLogger.trace("startRemove() leave");
    }

    public void startUpdate() {
        mLogger.trace("startUpdate() enter");

        // 先頭コンポーネントから実行
        mProcessingComponentIndex = 0;
        ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
        DataInstallExecutor2 executor = context.getExecutor();
        // Updates are chained the same way, continued in NotifyListener.onUpdateCompleted.
        executor.update(mRequesterName);

        mLogger.trace("startUpdate() leave");
    }

    /**
     * コンポーネントの各状態を保持するクラス.
     */
    private static final class ComponentContext {
        /** コンポーネント. */
        private final NamedItem component;

        /** コンポーネントのインストーラ. */
        private final DataInstallExecutor2 executor;

        /** コンポーネントの現在のインストール状態. */
        private InstallState state;

        /** コンストラクタ. */
        ComponentContext(NamedItem component, DataInstallExecutor2 executor) {
            // Until a check stores a real result, getResult() reports this default for the
            // component.
            this.state = InstallState.NOT_INSTALLED_NO_DOWNLOAD;
            this.component = component;
            this.executor = executor;
        }

        NamedItem getComponent() {
            return component;
        }

        DataInstallExecutor2 getExecutor() {
            return executor;
        }

        void setState(InstallState state) {
            this.state = state;
        }

        InstallState getState() {
            return state;
        }
    }

    /**
     * リスナ実装クラス.
     *
     * <p>リスナはmProcessingComponentIndex番目のコンポーネントからの通知となる.<br>
     * 次コンポーネントを選出し, 全コンポーネントの処理完了を待って自身への通知を
     * 行う.
     */
    private final class NotifyListener implements DataInstallExecutor2.Listener {
        /**
         * @inheritDoc
         */
        @Override
        public void onCheckCompleted(
                String requesterName,
                InstallJudge status) {
            mLogger.trace("NotifyListenerImpl#onCheckCompleted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // The callback is attributed to the component at the current index. This holds only
            // because a single executor runs at a time in the chain.
            ComponentContext contex = mComponentContexts.get(mProcessingComponentIndex);
            InstallState state = status.getState();
            contex.setState(state);

            // 次コンポーネントの確認指示
            boolean isLastComponent = (++mProcessingComponentIndex >= mComponentContexts.size());
            // The index is pre-incremented before the comparison. With three components,
            // completion from index 2 makes it 3, and 3 >= 3 selects the last branch, so after a
            // full sequence the index equals the list size.
            if (!isLastComponent) {
                contex = mComponentContexts.get(mProcessingComponentIndex);
                DataInstallExecutor2 executor = contex.getExecutor();
                // Passes on the flags recorded in the previous component's InstallJudge, so every
                // component in the chain is checked with the same options.
                executor.check(
                        mRequesterName,
                        status.isHashChecked(),
                        status.isDownloadableChecked());
            } else {
                // 最終コンポーネント
                mLogger.trace("NotifyListenerImpl#onCheckCompleted() last component");
                // The result is built only once every component has stored its state, so the
                // overall state covers the whole list.
                InstallCheckResult result = getResult();
                mListener.onCheckCompleted(requesterName, result);
            }

            mLogger.trace("NotifyListenerImpl#onCheckCompleted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onCheckAborted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onCheckAborted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // Aborts are forwarded at once. The index is not advanced and no further component is
            // started, so onCheckCompleted is not sent for this sequence.
            mListener.onCheckAborted(requesterName);

            mLogger.trace("NotifyListenerImpl#onCheckAborted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onCheckFailed(
                String requesterName,
                DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onCheckFailed({}, {}, {}) enter",
                    requesterName, errorCode, mProcessingComponentIndex);

            // A failure on any component ends the chain: it is forwarded immediately, the
            // remaining components are not checked and no completion follows.
            mListener.onCheckFailed(requesterName, errorCode);

            mLogger.trace("NotifyListenerImpl#onCheckFailed() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onCheckStarted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onCheckStarted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // 初回のStarted通知のみ上位へ通知
            boolean isFirstComponent = (mProcessingComponentIndex == 0);
            // Started callbacks from the second and later components are swallowed, so the
            // listener sees one started event per sequence.
            if (isFirstComponent) {
                mLogger.trace("NotifyListenerImpl#onCheckStarted() first component");
                mListener.onCheckStarted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onCheckStarted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onDownloadAborted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onDownloadAborted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // Forwarded without advancing the index, so the remaining downloads are not started.
            mListener.onDownloadAborted(requesterName);

            mLogger.trace("NotifyListenerImpl#onDownloadAborted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onDownloadCompleted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onDownloadCompleted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // 次コンポーネントのダウンロード指示
            boolean isLastComponent = (++mProcessingComponentIndex >= mComponentContexts.size());
            // Same pre-increment rule as the check chain: each completion moves to the next
            // component until the index reaches the list size.
            if (!isLastComponent) {
                ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
                DataInstallExecutor2 executor = context.getExecutor();
                executor.download(mRequesterName);
            } else {
                // 最終コンポーネント
                mLogger.trace("NotifyListenerImpl#onDownloadCompleted() last component");
                // Sent once, after the last component's download. The completions of earlier
                // components stay internal.
                mListener.onDownloadCompleted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onDownloadCompleted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onDownloadFailed(
                String requesterName,
                DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onDownloadFailed({}, {}, {}) enter",
                    requesterName, errorCode, mProcessingComponentIndex);

            // Ends the download chain at the failing component. The error code is the one that
            // component reported.
            mListener.onDownloadFailed(requesterName, errorCode);

            mLogger.trace("NotifyListenerImpl#onDownloadFailed() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onDownloadProgress(
                String requesterName,
                int progressPercents) {
            mLogger.trace("NotifyListenerImpl#onDownloadProgress({}, {}%, {}) enter",
                    requesterName, progressPercents, mProcessingComponentIndex);

            // Each component counts as an equal share of 100. With four components, 50% at index 1
            // gives (100 + 50) / 4 = 37 after integer division, and 100% at index 3 gives (300 +
            // 100) / 4 = 100.
            int totalPercents = (mProcessingComponentIndex * 100 + progressPercents) / mComponentContexts.size();

            mLogger.trace("NotifyListenerImpl#onDownloadProgress() totalPercents:{}", totalPercents);
            mListener.onDownloadProgress(requesterName, totalPercents);

            mLogger.trace("NotifyListenerImpl#onDownloadProgress() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onDownloadStarted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onDownloadStarted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // Only the first component's start is reported, matching the single completion sent
            // after the last component.
            boolean isFirstComponent = (mProcessingComponentIndex == 0);
            if (isFirstComponent) {
                mLogger.trace("NotifyListenerImpl#onDownloadStarted() first component");
                mListener.onDownloadStarted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onDownloadStarted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onRemoveAborted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onRemoveAborted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // Forwarded without advancing, so later components are not removed.
            mListener.onRemoveAborted(requesterName);

            mLogger.trace("NotifyListenerImpl#onRemoveAborted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onRemoveCompleted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onRemoveCompleted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // 次コンポーネントの削除指示
            boolean isLastComponent = (++mProcessingComponentIndex >= mComponentContexts.size());
            // Advances to the next component's removal, or reports completion when the index
            // reaches the list size.
            if (!isLastComponent) {
                ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
                DataInstallExecutor2 executor = context.getExecutor();
                executor.remove(mRequesterName);
            } else {
                // 最終コンポーネント
                mLogger.trace("NotifyListenerImpl#onRemoveCompleted() last component");
                mListener.onRemoveCompleted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onRemoveCompleted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onRemoveFailed(
                String requesterName,
                DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onRemoveFailed({}, {}, {}) enter",
                    requesterName, errorCode, mProcessingComponentIndex);

            // Stops the removal chain. The components before the failing one have already been
            // processed, and those after it are not started.
            mListener.onRemoveFailed(requesterName, errorCode);

            mLogger.trace("NotifyListenerImpl#onRemoveFailed() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onRemoveStarted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onRemoveStarted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // 初回のStarted通知のみ上位へ通知
            boolean isFirstComponent = (mProcessingComponentIndex == 0);
            // Intermediate starts stay internal, as in the other chains.
            if (isFirstComponent) {
                mLogger.trace("NotifyListenerImpl#onRemoveStarted() first component");
                mListener.onRemoveStarted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onRemoveStarted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onUpdateAborted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onUpdateAborted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // Forwarded immediately, and later components are not updated.
            mListener.onUpdateAborted(requesterName);

            mLogger.trace("NotifyListenerImpl#onUpdateAborted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onUpdateCompleted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onUpdateCompleted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            // 次コンポーネントの更新指示
            boolean isLastComponent = (++mProcessingComponentIndex >= mComponentContexts.size());
            // Advances to the next component's update using the same pre-increment test as the
            // other chains.
            if (!isLastComponent) {
                ComponentContext context = mComponentContexts.get(mProcessingComponentIndex);
                DataInstallExecutor2 executor = context.getExecutor();
                executor.update(mRequesterName);
            } else {
                // 最終コンポーネント
                mLogger.trace("NotifyListenerImpl#onUpdateCompleted() last component");
                // Reported once, after the final component's update completes.
                mListener.onUpdateCompleted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onUpdateCompleted() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onUpdateFailed(
                String requesterName,
                DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onUpdateFailed({}, {}, {}) enter",
                    requesterName, errorCode, mProcessingComponentIndex);

            // Ends the update chain. No onUpdateCompleted follows for this sequence.
            mListener.onUpdateFailed(requesterName, errorCode);

            mLogger.trace("NotifyListenerImpl#onUpdateFailed() leave");
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onUpdateStarted(
                String requesterName) {
            mLogger.trace("NotifyListenerImpl#onUpdateStarted({}, {}) enter",
                    requesterName, mProcessingComponentIndex);

            boolean isFirstComponent = (mProcessingComponentIndex == 0);
            // Only the first component's update start reaches the listener.
            if (isFirstComponent) {
                mLogger.trace("NotifyListenerImpl#onUpdateStarted() first component");
                mListener.onUpdateStarted(requesterName);
            }

            mLogger.trace("NotifyListenerImpl#onUpdateStarted() leave");
        }
    }
}
