/*
 * Runs check, download, remove and update across several components, each backed by its own
 * DataInstallExecutor2, and merges their callbacks into one InstallListener. Check, remove and
 * update run one component at a time: the start method launches component 0, and
 * NotifyListenerImpl's completion callback advances mProcessingComponentIndex and launches the
 * next, reporting to the listener only after the last. Download starts every component at once,
 * tags each with its index as requester name, and counts down so one final result is reported when
 * the last ends. The synchronous check() instead loops over the executors directly.
 */
package com.velnenor.agent.asset.common.data_install.component;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallExecutor2;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;
import com.velnenor.agent.asset.common.data_install.data_install_executor.check.InstallJudge;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 複数コンポーネントに対するデータ取得処理を提供する.
 * データ取得に関するコンポーネントはそれ1つだけに対してインストールやインストールの必要の有無の判定が行われるが、
 * 複数コンポーネントに対してまとめて同様の操作を提供する.
 */
public class MultiComponentInstaller2 extends MultiComponentInstaller {

    private final Logger mLogger = LoggerFactory.getLogger(MultiComponentInstaller2.class.getSimpleName());
    /**
     * Filled once in the constructor in request order; a component's position here is the index
     * used to identify it in download callbacks.
     */
    private final List<ComponentContext> mComponentContexts;
    private final String mRequesterName;
    private final InstallListener mListener;
    /**
     * One instance registered on every executor; close() removes this same instance.
     */
    private final DataInstallExecutor2.Listener mNotifyListener;
    /**
     * Number of component downloads not yet ended; each end callback decrements it, and the one
     * that reaches zero sends the single final download result.
     */
    private final AtomicInteger mProcessingComponentsCount;
    /**
     * Synchronized because downloads of all components are in progress together; every failure
     * code is kept, but only the first is reported.
     */
    private final List<DataInstallErrorCode> mErrors;
    /**
     * Set when any component's download aborts; makes the whole download end as aborted and stops
     * progress reports.
     */
    private boolean mIsAborted;
    /**
     * Position of the component whose sequential check, remove or update is running; the start
     * methods reset it to 0.
     */
    private int mProcessingComponentIndex;


    /**
     * コンストラクタ.
     * @param requesterName データ取得処理呼び出し元の識別名
     * @param request       データ取得要求
     * @param listener      データ取得処理の実行に伴ってコールバックされるリスナー
     */
    public MultiComponentInstaller2(String requesterName, DataInstallRequest request, InstallListener listener) {
        super(requesterName, request, listener);
        mLogger.trace("ctor({}) enter", requesterName);
        mRequesterName = requesterName;
        mComponentContexts = new ArrayList<>();
        mNotifyListener = new NotifyListenerImpl();
        mProcessingComponentsCount = new AtomicInteger(0);
        mErrors = Collections.synchronizedList(new ArrayList<DataInstallErrorCode>());
        mListener = listener;

        final Context appContext = request.getAppContext();
        final Context filesContext = request.getFilesContext();
        final String configArea = request.getConfigArea();
        final String archiveArea = request.getArchiveArea();

        final File filesDir = filesContext.getFilesDir();
        List<NamedItem> components = request.getComponents();
        final String dataRootDirName = request.getDataRootDirName();

        // For files directory F, root "assets" and component "maps", this gives the directory
        // F/assets/maps and the temporary path F/assets/maps.download; with a null root it gives
        // F/maps.
        for (NamedItem component : components) {
            StringBuilder sb = new StringBuilder();
            if (dataRootDirName != null) {
                sb.append(dataRootDirName).append(File.separator);
            }
            sb.append(component.getName());

            String componentDirPath = new File(filesDir, sb.toString()).getAbsolutePath();
            String tempDownloadPath = componentDirPath + ".download";

            final DataInstallExecutor2 installer = new DataInstallExecutor2(appContext, filesContext,
                    request.getOwnerName(), component.getName(),
                    configArea, null, componentDirPath, tempDownloadPath, archiveArea);
            // Every executor reports through the same listener, which tells components apart by
            // mProcessingComponentIndex or by the index passed as download requester name.
            installer.addListener(mNotifyListener);

            mComponentContexts.add(new ComponentContext(component, installer));
        }

        mLogger.trace("ctor() leave component count:{}", mComponentContexts.size());
    }

    // 全体の状態は各コンポーネントの状態のうちレベルが最も低いものとする
    private InstallCheckResult getResult() {
        // Starts from INSTALLED_NO_DOWNLOAD and takes any component state with a strictly lower
        // level, so with levels 3, 1 and 1 the first level-1 state wins; with no components the
        // start value is returned.
        InstallState overallState = InstallState.INSTALLED_NO_DOWNLOAD;
        List<StatefulItem> results = new ArrayList<>();
        for (ComponentContext context : mComponentContexts) {
            NamedItem component = context.getComponent();
            InstallState state = context.getState();
            if (state.getLevel() < overallState.getLevel()) {
                overallState = state;
            }
            results.add(new StatefulItem(component, state));
        }

        return new DefaultInstallResult(overallState, results, null);
    }

    /**
     * 進行中の処理を中断する.
     */
    @Override
    public void abort() {
        mLogger.trace("abort() enter");

        // Aborting each executor leads to its own abort callback; during a download, any one of
        // them sets mIsAborted for the whole run.
        for (ComponentContext context : mComponentContexts) {
            final DataInstallExecutor2 installer = context.getInstaller();
            installer.abort();
        }

        mLogger.trace("abort() leave");
    }

    /**
     * データ取得の必要性の判定を同期的に行う.
     * @param isHashCheckEnabled ハッシュチェックを行うなら true
     * @param isDownloadableCheckEnabled ダウンロードを要求できるか否かの条件チェックを行うなら true
     * @return 全コンポーネントに対するデータ取得実行状態
     * @throws DataInstallException 判定処理に失敗
     * @throws InterruptedException 判定処理が中断
     */
    @Override
    public InstallCheckResult check(boolean isHashCheckEnabled, boolean isDownloadableCheckEnabled) throws DataInstallException, InterruptedException {
        mLogger.trace("check() enter isHashCheckEnabled:{} isDownloadableCheckEnabled:{}", isHashCheckEnabled, isDownloadableCheckEnabled);
        try {
            // Components are judged one after another on the calling thread; an exception stops
            // the loop, leaving the states already stored for earlier components in place.
            for (ComponentContext context : mComponentContexts) {
                DataInstallExecutor2 installer = context.getInstaller();
                final InstallJudge judge = installer.acquireInstallation(isHashCheckEnabled, isDownloadableCheckEnabled);
                // Stored in the context so getResult() and later asynchronous runs see the latest
                // state.
                context.setState(judge.getState());
            }

            InstallCheckResult checkResult = getResult();
            mLogger.trace("check() overallState:{}", checkResult.getState());
            return checkResult;
        } catch (DataInstallException | InterruptedException e) {
            mLogger.debug("check() {} cause:{}", e, e.getCause());
            throw e;
        } finally {
            mLogger.trace("check() leave");
        }
    }

    /**
     * 保持している全リソースを解放・破棄し無効化する.
     */
    @Override
    public void close() {
        mLogger.trace("close() enter");

        for (ComponentContext context : mComponentContexts) {
            final DataInstallExecutor2 installer = context.getInstaller();
            // The shared listener is detached before each executor is closed, so callbacks from
            // that executor no longer reach this installer.
            installer.removeListener(mNotifyListener);
            installer.close();
        }
        mLogger.trace("close() leave");
    }

    /**
     * 各コンポーネントの状態の判定を非同期的に開始する.
     * 判定は先頭のコンポーネントから順に行われる。
     * @param isHashCheckEnabled ハッシュチェックを行うなら true
     * @param isDownloadableCheckEnabled ダウンロードを要求できるか否かの条件チェックを行うなら true
     */
    @Override
    public void startCheck(boolean isHashCheckEnabled, boolean isDownloadableCheckEnabled) {
        mLogger.trace("startCheck() enter");
        // Only the first component's check starts here; onCheckCompleted starts each next one. An
        // empty component list would throw here, but the factory creates this class only with
        // components.
        mProcessingComponentIndex = 0;
        // Later components get these same flags, read back from each completed judge in
        // onCheckCompleted.
        mComponentContexts.get(mProcessingComponentIndex).getInstaller().check(mRequesterName, isHashCheckEnabled, isDownloadableCheckEnabled);
        mLogger.trace("startCheck() leave");
    }

    /**
     * 各コンポーネントのデータ取得処理を一括実行する.
     * 進捗状況は全コンポーネントの進捗の最小値として onDownloadProgress() でコールバックされる。
     */
    @Override
    public void startDownload() {
        mLogger.trace("startDownload() enter");
        // Clears the outcome of any previous download so it cannot leak into this run's final
        // report.
        mErrors.clear();
        mIsAborted = false;
        int count = mComponentContexts.size();
        // Set to the full count before any download starts, because every end callback decrements
        // it and only reaching zero reports the result.
        mProcessingComponentsCount.set(count);
        for (int i = 0; i < count; i ++) {
            final ComponentContext context = mComponentContexts.get(i);
            // Resets progress so the minimum reported in onDownloadProgress starts at 0 for every
            // component.
            context.setProgress(0);
            final DataInstallExecutor2 installer = context.getInstaller();
            // コンポーネントのインデックスを識別名として渡す
            installer.download(String.valueOf(i));
        }
        mLogger.trace("startDownload() leave");
    }

    /**
     * Removes components one by one from index 0; onRemoveCompleted starts each next removal. An
     * empty component list would make get(0) throw.
     */
    @Override
    public void startRemove() {
        mLogger.trace("startRemove() enter");
        mProcessingComponentIndex = 0;
        mComponentContexts.get(mProcessingComponentIndex).getInstaller().remove(mRequesterName);
        mLogger.trace("startRemove() leave");
    }

    /**
     * Updates components one by one from index 0; onUpdateCompleted starts each next update. An
     * empty component list would make get(0) throw.
     */
    @Override
    public void startUpdate() {
        mLogger.trace("startUpdate() enter");
        mProcessingComponentIndex = 0;
        mComponentContexts.get(mProcessingComponentIndex).getInstaller().update(mRequesterName);
        mLogger.trace("startUpdate() leave");
    }

    /**
     * Per-component record pairing the requested item with its executor and the last known state
     * and download progress.
     */
    private static final class ComponentContext {

        private final NamedItem component;
        private final DataInstallExecutor2 installer;
        private int progress;
        /**
         * Stays NOT_INSTALLED_NO_DOWNLOAD until a check sets a state, so getResult() before any
         * check reports that state for every component.
         */
        private InstallState mState = InstallState.NOT_INSTALLED_NO_DOWNLOAD;

        ComponentContext(NamedItem component, DataInstallExecutor2 installer) {
            this.component = component;
            this.installer = installer;
        }

        NamedItem getComponent() {
            return component;
        }

        DataInstallExecutor2 getInstaller() {
            return installer;
        }

        int getProgress() {
            return progress;
        }

        void setState(InstallState state) {
            mState = state;
        }

        void setProgress(int progress) {
            this.progress = progress;
        }

        InstallState getState() {
            return mState;
        }
    }

    /**
     * Translates per-component executor callbacks into whole-run callbacks: start events are
     * forwarded only for the first component, completion advances a sequential operation or counts
     * down a download, and aborts and failures of check, remove and update are forwarded at once.
     */
    private final class NotifyListenerImpl implements DataInstallExecutor2.Listener {

        // 全コンポーネントのダウンロードが終了した時点で結果を通知する
        private void notifyDownloadEnd() {
            // Only the call that brings the count to zero reports; abort wins over errors. With
            // three components where one fails and another aborts, the listener gets
            // onDownloadAborted only.
            if (mProcessingComponentsCount.decrementAndGet() == 0) {
                if (mIsAborted) {
                    mLogger.debug("NotifyListenerImpl#onDownloadEnd() mListener.onDownloadAborted()");
                    mListener.onDownloadAborted(mRequesterName);
                } else {
                    if (mErrors.size() > 0) {
                        mLogger.debug("NotifyListenerImpl#onDownloadEnd() mListener.onDownloadFailed({})", mErrors.get(0));
                        mListener.onDownloadFailed(mRequesterName, mErrors.get(0));
                    } else {
                        mLogger.trace("NotifyListenerImpl#onDownloadEnd() mListener.onDownloadCompleted()");
                        mListener.onDownloadCompleted(mRequesterName);
                    }
                }
            }
        }

        @Override
        public void onCheckAborted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onCheckAborted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // No next component is started, so the sequential check ends here.
            mListener.onCheckAborted(requesterName);
            mLogger.trace("NotifyListenerImpl#onCheckAborted() leave");
        }

        @Override
        public void onCheckStarted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onCheckStarted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // Only the first component's start is forwarded, so the listener sees one start per
            // whole check.
            if (mProcessingComponentIndex == 0) {
                mLogger.trace("NotifyListenerImpl#onCheckStarted() first component");
                mListener.onCheckStarted(requesterName);
            }
            mLogger.trace("NotifyListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onCheckCompleted(String requesterName, InstallJudge judge) {
            mLogger.trace("NotifyListenerImpl#onCheckCompleted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // Records this component's state, then either starts the next component's check with
            // the same flags or, after the last, reports the aggregated result from getResult().
            mComponentContexts.get(mProcessingComponentIndex).setState(judge.getState());
            mProcessingComponentIndex ++;
            if (mProcessingComponentIndex < mComponentContexts.size()) {
                mComponentContexts.get(mProcessingComponentIndex).getInstaller().check(mRequesterName, judge.isHashChecked(), judge.isDownloadableChecked());
            } else {
                mLogger.trace("NotifyListenerImpl#onCheckCompleted() last component");
                InstallCheckResult checkResult = getResult();
                mListener.onCheckCompleted(requesterName, checkResult);
            }
            mLogger.trace("NotifyListenerImpl#onCheckCompleted() leave");
        }

        @Override
        public void onCheckFailed(String requesterName, DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onCheckFailed({}, {}, {}) enter", requesterName, errorCode, mProcessingComponentIndex);
            // Forwarded at once; the chain stops, so later components are not checked and keep
            // their previous states.
            mListener.onCheckFailed(requesterName, errorCode);
            mLogger.trace("NotifyListenerImpl#onCheckFailed() leave");
        }

        @Override
        public void onDownloadAborted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onDownloadAborted(index:{}, parallel:{}) enter", requesterName, mProcessingComponentsCount.get());
            // The flag is set before counting down so the final report, which may come from this
            // very call, sees it.
            mIsAborted = true;
            notifyDownloadEnd();
            mLogger.trace("NotifyListenerImpl#onDownloadAborted() leave");
        }

        @Override
        public void onDownloadCompleted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onDownloadCompleted(index:{}, parallel:{}) enter", requesterName, mProcessingComponentsCount.get());
            notifyDownloadEnd();
            mLogger.trace("NotifyListenerImpl#onDownloadCompleted() leave");
        }

        @Override
        public void onDownloadFailed(String requesterName, DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onDownloadFailed(index:{}, parallel:{}, {}) enter", requesterName, mProcessingComponentsCount.get(), errorCode);
            mErrors.add(errorCode);
            notifyDownloadEnd();
            mLogger.trace("NotifyListenerImpl#onDownloadFailed() leave");
        }

        @Override
        public void onDownloadProgress(String requesterName, int progressPercents) {
            mLogger.trace("NotifyListenerImpl#onDownloadProgress(index:{}, parallel:{}, {}%) enter", requesterName, mProcessingComponentsCount.get(), progressPercents);
            // The requester name is the component index that startDownload passed as a string.
            int componentIndex = Integer.parseInt(requesterName);
            int progressPercentsMin = 100;
            int progressPercentsSum = 0;
            for (int i = 0; i < mComponentContexts.size(); i ++) {
                ComponentContext context = mComponentContexts.get(i);
                if (i == componentIndex) {
                    context.setProgress(progressPercents);
                }
                // With three components at 40%, 100% and 70%, the minimum 40% is reported; the
                // average, 70%, is only logged.
                progressPercentsMin = Math.min(context.getProgress(), progressPercentsMin);
                progressPercentsSum += context.getProgress();
            }
            int progressPercentsAverage = progressPercentsSum / mComponentContexts.size();
            mLogger.trace("NotifyListenerImpl#onDownloadProgress() progressPercentsMin:{}% progressPercentsAverage:{}%", progressPercentsMin, progressPercentsAverage);
            // Progress still updates the stored values after an abort but is no longer forwarded.
            if (!mIsAborted) {
                mListener.onDownloadProgress(mRequesterName, progressPercentsMin);
            }
            mLogger.trace("NotifyListenerImpl#onDownloadProgress() leave");
        }

        @Override
        public void onDownloadStarted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onDownloadStarted(index:{}, parallel:{}) enter", requesterName, mProcessingComponentsCount.get());
            // Only component 0's start is forwarded, whichever component actually starts first.
            if (Integer.parseInt(requesterName) == 0) {
                mListener.onDownloadStarted(mRequesterName);
            }
            mLogger.trace("NotifyListenerImpl#onDownloadStarted() leave");
        }

        @Override
        public void onRemoveAborted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onRemoveAborted({}, {}) enter", requesterName, mProcessingComponentIndex);
            mListener.onRemoveAborted(requesterName);
            mLogger.trace("NotifyListenerImpl#onRemoveAborted() leave");
        }

        @Override
        public void onRemoveStarted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onRemoveStarted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // Only the first component's removal start is forwarded to the listener.
            if (mProcessingComponentIndex == 0) {
                mLogger.trace("NotifyListenerImpl#onRemoveStarted() first component");
                mListener.onRemoveStarted(requesterName);
            }
            mLogger.trace("NotifyListenerImpl#onRemoveStarted() leave");
        }

        @Override
        public void onRemoveCompleted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onRemoveCompleted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // Advances to the next component's removal, or after the last reports completion once
            // for the whole run.
            mProcessingComponentIndex ++;
            if (mProcessingComponentIndex < mComponentContexts.size()) {
                mComponentContexts.get(mProcessingComponentIndex).getInstaller().remove(mRequesterName);
            } else {
                mLogger.trace("NotifyListenerImpl#onRemoveCompleted() last component");
                mListener.onRemoveCompleted(requesterName);
            }
            mLogger.trace("NotifyListenerImpl#onRemoveCompleted() leave");
        }

        @Override
        public void onRemoveFailed(String requesterName, DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onRemoveFailed({}, {}, {}) enter", requesterName, errorCode, mProcessingComponentIndex);
            // Forwarded at once; the chain stops, so later components are not removed.
            mListener.onRemoveFailed(requesterName, errorCode);
            mLogger.trace("NotifyListenerImpl#onRemoveFailed() leave");
        }

        @Override
        public void onUpdateAborted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onUpdateAborted({}, {}) enter", requesterName, mProcessingComponentIndex);
            mListener.onUpdateAborted(requesterName);
            mLogger.trace("NotifyListenerImpl#onUpdateAborted() leave");
        }

        @Override
        public void onUpdateStarted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onUpdateStarted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // Only the first component's update start is forwarded to the listener.
            if (mProcessingComponentIndex == 0) {
                mLogger.trace("NotifyListenerImpl#onUpdateStarted() first component");
                mListener.onUpdateStarted(requesterName);
            }
            mLogger.trace("NotifyListenerImpl#onUpdateStarted() leave");
        }

        @Override
        public void onUpdateCompleted(String requesterName) {
            mLogger.trace("NotifyListenerImpl#onUpdateCompleted({}, {}) enter", requesterName, mProcessingComponentIndex);
            // Advances to the next component's update, or after the last reports completion once
            // for the whole run.
            mProcessingComponentIndex ++;
            if (mProcessingComponentIndex < mComponentContexts.size()) {
                mComponentContexts.get(mProcessingComponentIndex).getInstaller().update(mRequesterName);
            } else {
                mLogger.trace("NotifyListenerImpl#onUpdateCompleted() last component");
                mListener.onUpdateCompleted(requesterName);
            }
            mLogger.trace("NotifyListenerImpl#onUpdateCompleted() leave");
        }

        @Override
        public void onUpdateFailed(String requesterName, DataInstallErrorCode errorCode) {
            mLogger.trace("NotifyListenerImpl#onUpdateFailed({}, {}, {}) enter", requesterName, errorCode, mProcessingComponentIndex);
            // Forwarded at once; the chain stops, so later components are not updated.
            mListener.onUpdateFailed(requesterName, errorCode);
            mLogger.trace("NotifyListenerImpl#onUpdateFailed() leave");
        }
    }
}
