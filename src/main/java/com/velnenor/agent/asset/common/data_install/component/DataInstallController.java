/*
 * Drives one DataInstallExecutor2 per archive of a master config and reports the combined outcome
 * to one InstallListener under the requester name. An asynchronous check fetches the master config
 * first, and its completion rebuilds the downloaded and installed component lists that every later
 * download, update, remove and abort works on. Until a check has filled the downloaded list,
 * startDownload and startUpdate report DOWNLOADED_CONFIG_FILE_NOT_LOADED. Sequential checks and
 * updates share one index into the downloaded list, advanced from executor callbacks, while
 * parallel downloads and removals share a countdown, an error list and an abort flag that are
 * reset at each start. A private HandlerThread runs the remove work and any notification that must
 * not fire on the caller's stack; close() stops it before releasing the executors.
 */
package com.velnenor.agent.asset.common.data_install.component;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveInfo;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveInfoImpl;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveSetImpl;
import com.velnenor.agent.asset.common.data_install.masterconfig.ConfigPair;
import com.velnenor.agent.asset.common.data_install.masterconfig.MasterConfigFetcher;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallExecutor2;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;
import com.velnenor.agent.asset.common.data_install.data_install_executor.check.InstallJudge;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles all components listed in a master config as one unit: checks and updates run
 * component by component, downloads and removals run for all components at once, and the
 * per-component events are merged into calls on a single listener.
 */
public class DataInstallController extends MultiComponentInstaller {
    /**
     * Suffix added to a component's image path to name its download location, so each component
     * "id" gets a sibling path "id.download" next to it.
     */
    private static final String DOWNLOAD_DIR_NAME = ".download";
    private final Logger mLogger = LoggerFactory.getLogger(DataInstallController.class.getSimpleName());
    private final MasterConfigFetcher.Listener mMasterConfigManagerListener;
    private final DataInstallExecutor2.Listener mNotifyListener;

    private final InstallListener mListener;
    private final DataInstallRequest mRequest;
    private final String mRequesterName;
    private final MasterConfigFetcher mMasterConfigManager;

    /**
     * Components of the downloaded master config, in archive order. Only
     * onGetMasterConfigCompleted refills this list, and it is the target of check, download and
     * update.
     */
    private final List<ComponentContext> mDownloadedComponentContexts;
    /**
     * Components of the installed master config, the only ones startRemove considers. Empty when
     * no installed config exists, and cleared after a successful removal.
     */
    private final List<ComponentContext> mInstalledComponentContexts;

    /**
     * Position in mDownloadedComponentContexts of the component currently being checked or
     * updated. Checks and updates both reset and advance it, so running both at once would make
     * them step through the same index.
     */
    private int mProcessingComponentIndex;

    /**
     * Number of parallel downloads or removals that have not yet reported an end. It is set to the
     * full count before any operation starts, so an early finisher cannot bring it to zero too
     * soon.
     */
    private final AtomicInteger mProcessingComponentsCount;

    /**
     * Error codes reported by components during the current download or removal. Only the first
     * one is passed to the listener.
     */
    private final List<DataInstallErrorCode> mErrors;
    /**
     * Set when any component reports an abort. The final report then becomes aborted even if the
     * other components completed or failed.
     */
    private boolean mIsAborted;

    private final HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so every posted Runnable runs on that thread in the order
     * it was posted.
     */
    private final Handler mHandler;

    public DataInstallController(String requesterName, DataInstallRequest request,
            InstallListener listener) {
        super(requesterName, request, listener);

        mMasterConfigManagerListener = new MasterConfigListener();
        mNotifyListener = new NotifyListener();
        mDownloadedComponentContexts = new ArrayList<>();
        mInstalledComponentContexts = new ArrayList<>();
        mProcessingComponentsCount = new AtomicInteger(0);
        mErrors = Collections.synchronizedList(new ArrayList<DataInstallErrorCode>());
        mHandlerThread = new HandlerThread(DataInstallController.class.getName());

        mLogger.trace("ctor({}) enter", requesterName);

        // Components are never taken from the request. They come only from the master config, and
        // a request that lists any fails here with IllegalArgumentException.
        Preconditions.checkArgument(request.getComponents().size() == 0);

        mRequesterName = requesterName;
        mRequest = request;
        mListener = listener;

        mMasterConfigManager = new MasterConfigFetcher(mRequest.getFilesContext(), mRequest.getDataRootDirName(),
                                                       mRequest.getOwnerName(), mRequest.getConfigArea(),
                                                       mMasterConfigManagerListener);

        // The thread must be started before getLooper(), which waits for the looper to exist and
        // returns null for a thread that is not alive.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mLogger.trace("ctor() leave");
    }

    /**
     * Creates a fresh executor for each archive in config, registers mNotifyListener on it, and
     * wraps it with the archive id. The image path is filesDir/[dataRootDirName/]archiveId. For
     * example, root "data" and id "a1" give files/data/a1, with download path
     * files/data/a1.download. The caller owns the returned contexts and must pass them to
     * releaseComponentContexts.
     */
    private List<ComponentContext> buildComponentContexts(DataInstallRequest request,
                                                          DataInstallConfig config) {
        List<ComponentContext> componentContexts = new ArrayList<>();
        Context context = request.getAppContext();
        Context filesContext = request.getFilesContext();

        String configUrl = request.getConfigArea();
        String cachePath = request.getArchiveArea();
        File parentDir = filesContext.getFilesDir();
        String subDirectory = request.getDataRootDirName();

        List<DataInstallArchive> archives = config.getArchives();
        for (DataInstallArchive archive : archives) {
            StringBuilder sb = new StringBuilder();
            // A null data root puts each component directly under the files directory.
            if (subDirectory != null) {
                sb.append(subDirectory);
                sb.append(File.separator);
            }
            String componentId = archive.getId();
            sb.append(componentId);
            String imagePath = new File(parentDir, sb.toString()).getAbsolutePath();
            String downloadPath = imagePath + DOWNLOAD_DIR_NAME;

            DataInstallExecutor2 installer;
            installer = new DataInstallExecutor2(context,
                                                 filesContext,
                                                 request.getOwnerName(),
                                                 componentId,
                                                 configUrl,
                                                 config,
                                                 imagePath,
                                                 downloadPath,
                                                 cachePath
                                                 );
            // Registering the shared listener here is what routes every executor event into
            // NotifyListener. releaseComponentContexts removes it again.
            installer.addListener(mNotifyListener);
            ComponentContext componentContext = new ComponentContext(new NamedItem(componentId),
                                                                     installer);
            componentContexts.add(componentContext);
        }
        return componentContexts;
    }

    /**
     * Combines per-component states into one overall state and, when a downloaded config is
     * cached, into an archive set. Archive data comes from the fetcher's current config pair, not
     * from the contexts themselves.
     */
    private InstallCheckResult buildResult(List<ComponentContext> componentContexts) {
        // Starting value and ceiling: the overall state only ever moves to a state with a lower
        // level, so a component whose level is above INSTALLED_NO_DOWNLOAD cannot raise it.
        InstallState overall = InstallState.INSTALLED_NO_DOWNLOAD;
        List<StatefulItem> components = new ArrayList<StatefulItem>();
        if (componentContexts.size() > 0) {
            Iterator<ComponentContext> iterator = componentContexts.iterator();
            while (iterator.hasNext()) {
                ComponentContext componentContext = iterator.next();
                NamedItem componentId = componentContext.getComponentId();
                InstallState state = componentContext.getState();
                // The lowest level wins. With three components where one reports a lower-level
                // state than the other two, that one state becomes the overall result.
                if (state.getLevel() < overall.getLevel()) {
                    overall = state;
                }
                components.add(new StatefulItem(componentId, state));
            }
        } else {
            // An empty component list, for example a config without archives, counts as not
            // installed rather than as installed.
            overall = InstallState.NOT_INSTALLED_NO_DOWNLOAD;
        }

        ConfigPair configPair = mMasterConfigManager.getConfigPair();
        DataInstallConfig downloadedConfig = configPair.getDownloaded();
        DataInstallConfig installedConfig = configPair.getInstalled();
        ArchiveSetImpl archiveSet = null;
        // Without a downloaded config the result carries a null archive set.
        if (downloadedConfig != null) {
            List<ArchiveInfo> archiveInfoList = new ArrayList<ArchiveInfo>();
            Iterator<ComponentContext> iterator = componentContexts.iterator();
            while (iterator.hasNext()) {
                ComponentContext componentContext = iterator.next();
                NamedItem componentId = componentContext.getComponentId();
                InstallState state = componentContext.getState();
                DataInstallArchive archive = downloadedConfig.findArchive(componentId.getName());
                // Components whose id does not appear in the downloaded config get no ArchiveInfo
                // entry.
                if (archive != null) {
                    archiveInfoList.add(new ArchiveInfoImpl(archive, state));
                }
            }
            archiveSet = new ArchiveSetImpl(downloadedConfig, installedConfig, overall,
                                            archiveInfoList);
        }

        return new DefaultInstallResult(overall, components, archiveSet);
    }

    /**
     * Accepts null so the finally block in check() can call it when building failed before any
     * contexts existed. The list object is emptied but kept, because the field lists are final and
     * are refilled in place.
     */
    private void releaseComponentContexts(List<ComponentContext> componentContexts) {
        if (componentContexts != null) {
            Iterator<ComponentContext> iterator = componentContexts.iterator();
            while (iterator.hasNext()) {
                ComponentContext componentContext = iterator.next();
                DataInstallExecutor2 installer = componentContext.getInstaller();
                // Detaching the listener before close keeps any late event from a closing executor
                // out of NotifyListener.
                installer.removeListener(mNotifyListener);
                installer.close();
            }
            componentContexts.clear();
        }
    }

    /**
     * Asks the config fetch and every executor in both lists to stop. The outcome arrives later
     * through the abort callbacks. The lists themselves stay intact, so the same components can be
     * restarted.
     */
    @Override
    public void abort() {
        mLogger.trace("abort() enter");
        mMasterConfigManager.abortGetMasterConfig();
        for (ComponentContext componentContext : mDownloadedComponentContexts) {
            DataInstallExecutor2 installer = componentContext.getInstaller();
            installer.abort();
        }
        for (ComponentContext componentContext : mInstalledComponentContexts) {
            DataInstallExecutor2 installer = componentContext.getInstaller();
            installer.abort();
        }
        mLogger.trace("abort() leave");
    }

    /**
     * Blocking form of the check. It fetches the master config, then judges each component in turn
     * on a throwaway set of executors, leaving the asynchronous state and lists untouched. It
     * throws DataInstallException with DOWNLOADED_CONFIG_FILE_NOT_LOADED when no downloaded config
     * exists. Interruption and install errors are logged and rethrown.
     */
    @Override
    public InstallCheckResult check(boolean isHashCheckEnabled,
                                    boolean isDownloadableCheckEnabled)
                                    throws DataInstallException, InterruptedException {
        InstallState overall = null;
        InstallCheckResult result = null;

        List<ComponentContext> checkingComponentContexts = null;

        try {
            mLogger.trace("check() enter isHashCheckEnabled:{} isDownloadableCheckEnabled:{}",
                      isHashCheckEnabled, isDownloadableCheckEnabled);
            ConfigPair configPair = mMasterConfigManager.getMasterConfig(isDownloadableCheckEnabled);

            DataInstallConfig downloadedConfig = configPair.getDownloaded();
            if (downloadedConfig == null) {
                mLogger.debug("check() downloadedConfig is null");
                throw new DataInstallException(DataInstallErrorCode.DOWNLOADED_CONFIG_FILE_NOT_LOADED);
            }
            // Built per call and released in finally, whether the call returns or throws, so no
            // executor outlives this method.
            checkingComponentContexts = buildComponentContexts(mRequest, downloadedConfig);

            for (ComponentContext checkingComponentContext : checkingComponentContexts) {
                DataInstallExecutor2 installer = checkingComponentContext.getInstaller();
                // Each component is judged synchronously, one after another, in archive order.
                InstallJudge judge = installer.acquireInstallation(isHashCheckEnabled,
                                                                   isDownloadableCheckEnabled);
                checkingComponentContext.setState(judge.getState());
            }
            result = buildResult(checkingComponentContexts);
            // Same migration as in onCheckCompleted: write the installed config when everything
            // is installed but none exists, then rebuild.
            if (configPair.getInstalled() == null && result.getState() == InstallState.INSTALLED_NO_DOWNLOAD) {
                mMasterConfigManager.updateMasterInstalledConfig();
                result = buildResult(checkingComponentContexts);
            }
            mLogger.trace("check() overallState:{}", result.getState());
        } catch (DataInstallException | InterruptedException e) {
            mLogger.debug("check() {} cause:{}", e, e.getCause());
            throw e;
        } finally {
            // Runs even when building the contexts failed, which is why the release method accepts
            // null.
            releaseComponentContexts(checkingComponentContexts);
            mLogger.trace("check() leave overall:{}", result != null
                                                  ? result.getState()
                                                  : overall);
        }
        return result;
    }

    /**
     * The handler thread is stopped and joined before anything is released. Once it ends, no
     * posted remove task or failure notification can touch the closed fetcher or the cleared
     * lists. Looper.quit drops messages that have not run yet, so those notifications are never
     * delivered.
     */
    @Override
    public void close() {
        mLogger.trace("close() enter");
        mHandlerThread.quit();
        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            // An interrupted join is only logged, and the rest of the close sequence still runs.
            mLogger.debug("close() join interrupted");
        }

        mMasterConfigManager.close();
        releaseComponentContexts(mDownloadedComponentContexts);
        releaseComponentContexts(mInstalledComponentContexts);
        mLogger.trace("close() leave");
    }

    /**
     * Returns the version of the downloaded master config, or -1 when there is none or the fetch
     * fails with DataInstallException. Interruption propagates to the caller.
     */
    @Override
    public long getDownloadedConfigVersion() throws InterruptedException {
        long result = -1L;
        try {
            mLogger.trace("getDownloadedConfigVersion() enter");
            try {
                ConfigPair configPair = mMasterConfigManager.getMasterConfig(false);
                DataInstallConfig downloadedConfig = configPair.getDownloaded();
                result = downloadedConfig != null
                         ? downloadedConfig.getVersion()
                         : -1L;
            } catch (DataInstallException e) {
                mLogger.debug("getDownloadedConfigVersion() failed cause:{}", e.getCause());
            } catch (InterruptedException e) {
                mLogger.debug("getDownloadedConfigVersion() interrupted");
                throw e;
            }
        } finally {
            mLogger.trace("getDownloadedConfigVersion() leave {}", -1L);
        }
        return result;
    }

    /**
     * Same contract as getDownloadedConfigVersion, for the installed master config: -1 when it is
     * absent or cannot be read.
     */
    @Override
    public long getInstalledConfigVersion() throws InterruptedException {
        long result = -1L;
        try {
            mLogger.trace("getInstalledConfigVersion() enter");
            try {
                ConfigPair configPair = mMasterConfigManager.getMasterConfig(false);
                DataInstallConfig installedConfig = configPair.getInstalled();
                result = installedConfig != null
                         ? installedConfig.getVersion()
                         : -1L;
            } catch (DataInstallException e) {
                mLogger.debug("getInstalledConfigVersion() failed cause:{}", e.getCause());
            } catch (InterruptedException e) {
                mLogger.debug("getInstalledConfigVersion() interrupted");
                throw e;
            }
        } finally {
            mLogger.trace("getInstalledConfigVersion() leave {}", -1L);
        }
        return result;
    }

    /**
     * Asynchronous check. The fetcher reports through MasterConfigListener, whose completion
     * rebuilds both component lists and starts the one-by-one executor checks that end in a single
     * onCheckCompleted.
     */
    @Override
    public void startCheck(boolean isHashCheckEnabled,
                           boolean isDownloadableCheckEnabled) {
        mLogger.trace("startCheck(hashCheck:{} downloadableCheck:{}) enter",
                  isHashCheckEnabled, isDownloadableCheckEnabled);
        mMasterConfigManager.startGetMasterConfig(isHashCheckEnabled, isDownloadableCheckEnabled);
        mLogger.trace("startCheck() leave");
    }

    /**
     * Starts every downloaded component at once, each tagged with its list index as a string.
     * Executor callbacks come back with that tag, and NotifyListener parses it to find the
     * component. The counters are reset first, so results from an earlier run do not leak into
     * this one.
     */
    @Override
    public void startDownload() {
        mLogger.trace("startDownload() enter");
        int downloadingComponentContextsSize;

        mProcessingComponentsCount.set(0);
        mErrors.clear();
        mIsAborted = false;

        downloadingComponentContextsSize = mDownloadedComponentContexts.size();
        if (downloadingComponentContextsSize > 0) {
            // Example: with three components the count starts at 3, and only the third end
            // callback sees it reach 0 and reports.
            mProcessingComponentsCount.set(downloadingComponentContextsSize);
            for (int index = 0; index < downloadingComponentContextsSize; ++index) {
                ComponentContext componentContext = mDownloadedComponentContexts.get(index);
                componentContext.setProgress(0);
                DataInstallExecutor2 installer = componentContext.getInstaller();
                // The index tag makes index 0 the component whose start is forwarded, and the
                // position whose progress is updated in onDownloadProgress.
                installer.download(String.valueOf(index));
            }
        } else {
            mLogger.trace("startDownload() downloaded coonfig not found");
            // Posting keeps the started and failed pair off the caller's stack and in order on the
            // handler thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadStarted(mRequesterName);
                    mListener.onDownloadFailed(mRequesterName,
                            DataInstallErrorCode.DOWNLOADED_CONFIG_FILE_NOT_LOADED);
                }
            });
        }

        mLogger.trace("startDownload() leave");
    }

    /**
     * Removes the installed components whose contents are not in use. The whole job runs on the
     * handler thread, because preparing the config can block and can be interrupted. The installed
     * master config is deleted only after every selected removal succeeds, so it stays when
     * nothing needs removing.
     */
    @Override
    public void startRemove() {
        mLogger.trace("startRemove() enter");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int removingComponentContextsSize;
                List<ComponentContext> removingComponentContexts;
                mLogger.trace("startRemove() run enter");
                // The preparer answers, per component id, whether installed contents are still in
                // use. Components in use are skipped.
                ConfigPreparer preparer = new ConfigPreparer(mRequest.getFilesContext(),
                        mRequest.getDataRootDirName(), mRequest.getConfigArea());
                try {
                    preparer.prepare(mRequest.getOwnerName());
                    removingComponentContexts = new ArrayList<>();
                    for (ComponentContext componentContext : mInstalledComponentContexts) {
                        boolean areInstalledContentsInUse = preparer.areInstalledContentsInUse(
                                                componentContext.getComponentId().getName());
                        if (!areInstalledContentsInUse) {
                            removingComponentContexts.add(componentContext);
                        }
                    }

                    // Reset only after the filtering, so a blocked prepare leaves the previous
                    // run's counters alone until removal really starts.
                    mProcessingComponentsCount.set(0);
                    mErrors.clear();
                    mIsAborted = false;

                    removingComponentContextsSize = removingComponentContexts.size();
                    mLogger.trace("startRemove() run removingComponentContextsSize:{}",
                              removingComponentContextsSize);
                    // Same index tagging and countdown as startDownload, resolved in
                    // onRemoveEnded.
                    if (removingComponentContexts.size() > 0) {
                        mProcessingComponentsCount.set(removingComponentContextsSize);
                        for (int index = 0;
                                index < removingComponentContextsSize;
                                ++index) {
                            ComponentContext componentContext = removingComponentContexts.get(index);
                            DataInstallExecutor2 installer = componentContext.getInstaller();
                            installer.remove(String.valueOf(index));
                        }
                    } else {
                        // With nothing to remove, the listener still gets a started and completed
                        // pair, but no removal runs and the installed config file stays.
                        mLogger.trace("startRemove() run nothing to remove");
                        mListener.onRemoveStarted(mRequesterName);
                        mListener.onRemoveCompleted(mRequesterName);
                    }
                } catch (InterruptedException e) {
                    mLogger.debug("startRemove() run interrupted");
                    mListener.onRemoveAborted(mRequesterName);
                }
                mLogger.trace("startRemove() run leave");
            }
        });
        mLogger.trace("startRemove() leave");
    }

    /**
     * Updates downloaded components one at a time. Only the first is started here, and each
     * onUpdateCompleted callback starts the next until the installed master config is written
     * after the last.
     */
    @Override
    public void startUpdate() {
        mLogger.trace("startUpdate() enter");
        mProcessingComponentIndex = 0;
        if (mDownloadedComponentContexts.size() > 0) {
            DataInstallExecutor2 installer = mDownloadedComponentContexts.get(mProcessingComponentIndex)
                                                                         .getInstaller();
            installer.update(mRequesterName);
        } else {
            mLogger.trace("startUpdate() downloaded config not found");
            // Same asynchronous started and failed pair as in startDownload, for an update with no
            // downloaded components.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onUpdateStarted(mRequesterName);
                    mListener.onUpdateFailed(mRequesterName,
                                             DataInstallErrorCode.DOWNLOADED_CONFIG_FILE_NOT_LOADED);
                }
            });
        }
        mLogger.trace("startUpdate() leave");
    }

    /**
     * Per-component holder that pairs an archive id with its executor. It keeps the state from the
     * latest check and the last reported download percentage.
     */
    private static final class ComponentContext {
        private final NamedItem componentId;
        private final DataInstallExecutor2 installer;
        /**
         * Stays NOT_INSTALLED_NO_DOWNLOAD until a check judges the component, so unchecked
         * components pull the overall state down.
         */
        private InstallState mState;
        /**
         * Last download percentage, 0 to 100 as reported, reset to 0 by each startDownload. Used
         * to compute the combined progress.
         */
        private int progress;

        ComponentContext(NamedItem componentId,
                         DataInstallExecutor2 installer) {
            this.mState = InstallState.NOT_INSTALLED_NO_DOWNLOAD;
            this.componentId = componentId;
            this.installer = installer;
        }

        NamedItem getComponentId() {
            return componentId;
        }

        DataInstallExecutor2 getInstaller() {
            return installer;
        }

        int getProgress() {
            return progress;
        }

        void setState(InstallState state) {
            this.mState = state;
        }

        void setProgress(int progress) {
            this.progress = progress;
        }

        InstallState getState() {
            return mState;
        }
    }

    /**
     * Receives the master config fetch that startCheck begins, and turns a successful fetch into
     * the per-component check sequence.
     */
    private final class MasterConfigListener implements MasterConfigFetcher.Listener {
        @Override
        public void onGetMasterConfigAborted() {
            mListener.onCheckAborted(mRequesterName);
        }

        /**
         * Rebuilds both component lists from the fetched configs and starts the check chain on the
         * first downloaded component. The hash and downloadable flags travel with each check, and
         * NotifyListener reads them back from the judge for the next one.
         */
        @Override
        public void onGetMasterConfigCompleted(ConfigPair configPair,
                                               boolean isHashCheckEnabled,
                                               boolean isDownloadableCheckEnabled) {
            DataInstallConfig downloadedConfig = configPair.getDownloaded();
            DataInstallConfig installedConfig = configPair.getInstalled();

            // A completion without a downloaded config is treated as a programming error and
            // throws IllegalArgumentException.
            Preconditions.checkArgument(downloadedConfig != null);

            // Old executors are detached and closed before new ones are added, so events from a
            // previous check cannot reach the new lists.
            releaseComponentContexts(mDownloadedComponentContexts);
            mDownloadedComponentContexts.addAll(buildComponentContexts(mRequest, downloadedConfig));

            releaseComponentContexts(mInstalledComponentContexts);
            if (installedConfig != null) {
                mInstalledComponentContexts.addAll(buildComponentContexts(mRequest, installedConfig));
            }

            // Restarting at 0 ties the first NotifyListener.onCheckCompleted to the first
            // downloaded component.
            mProcessingComponentIndex = 0;
            if (mDownloadedComponentContexts.size() > 0) {
                ComponentContext componentContext =
                        mDownloadedComponentContexts.get(mProcessingComponentIndex);
                componentContext.getInstaller().check(mRequesterName,
                        isHashCheckEnabled, isDownloadableCheckEnabled);
            } else {
                // A config without archives completes immediately with NOT_INSTALLED_NO_DOWNLOAD
                // and no executor work.
                InstallCheckResult result =  buildResult(mDownloadedComponentContexts);
                mListener.onCheckCompleted(mRequesterName, result);
            }
        }

        @Override
        public void onGetMasterConfigFailed(DataInstallErrorCode code) {
            mListener.onCheckFailed(mRequesterName, code);
        }

        /**
         * This is the only check-started event the listener receives.
         * NotifyListener.onCheckStarted forwards nothing.
         */
        @Override
        public void onGetMasterConfigStarted() {
            mListener.onCheckStarted(mRequesterName);
        }
    }

    /**
     * Turns executor callbacks into listener calls: it advances the sequential check and update
     * chains, and counts down the parallel downloads and removals to one final report.
     */
    private final class NotifyListener implements DataInstallExecutor2.Listener {
        NotifyListener() {
        }

        /**
         * Called once per finished download. Only the caller that brings the count to zero
         * reports, with precedence aborted, then failed with the first recorded error, then
         * completed. For example, with three downloads where one fails with code X and two
         * complete, the count goes 3, 2, 1, 0 and onDownloadFailed(X) is reported whatever the
         * order.
         */
        private void onDownloadEnded() {
            // decrementAndGet is atomic, so exactly one caller sees zero even if two ends arrive
            // together.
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

        /**
         * Same countdown as onDownloadEnded, for removals. On success it also deletes the
         * installed master config and releases the installed contexts before reporting completion.
         */
        private void onRemoveEnded() {
            if (mProcessingComponentsCount.decrementAndGet() == 0) {
                if (mIsAborted) {
                    mLogger.debug("NotifyListenerImpl#onRemoveEnd() mListener.onRemoveAborted()");
                    mListener.onRemoveAborted(mRequesterName);
                } else {
                    if (mErrors.size() > 0) {
                        mLogger.debug("NotifyListenerImpl#onRemoveEnd() mListener.onRemoveFailed({})", mErrors.get(0));
                        mListener.onRemoveFailed(mRequesterName, mErrors.get(0));
                    } else {
                        mLogger.trace("NotifyListenerImpl#onRemoveEnd() mListener.onRemoveCompleted()");
                        // The installed contexts are released only after the config file is
                        // deleted. If the delete fails, the removal is reported as failed with the
                        // delete's error code, and the contexts stay.
                        try {
                            mMasterConfigManager.deleteMasterInstalledConfig();
                            releaseComponentContexts(mInstalledComponentContexts);
                            mListener.onRemoveCompleted(mRequesterName);
                        } catch (DataInstallException e) {
                            mLogger.debug("NotifyListenerImpl#onRemoveEnd() installedMasterConfig delete failed {}",
                                      e.getErrorCode());
                            mListener.onRemoveFailed(mRequesterName, e.getErrorCode());
                        }

                    }
                }
            }
        }

        /**
         * Stores the judged state on the component at mProcessingComponentIndex, located by
         * position rather than by the reported id, then either checks the next component or, after
         * the last, builds the overall result.
         */
        @Override
        public void onCheckCompleted(String componentId, InstallJudge judge) {
            mLogger.trace("NotifyListenerImpl#onCheckCompleted(requesterName:\"{}\" mProcessingComponentIndex:{} checkerResult.getState():{}) enter",
                      componentId, mProcessingComponentIndex, judge.getState());
            ComponentContext componentContext = mDownloadedComponentContexts.get(mProcessingComponentIndex);
            componentContext.setState(judge.getState());
            mProcessingComponentIndex++;
            boolean isLastComponent = mProcessingComponentIndex >= mDownloadedComponentContexts.size();
            if (!isLastComponent) {
                mLogger.trace("NotifyListenerImpl#onCheckCompleted() isLastComponent:false");
                ComponentContext nextComponentContext = mDownloadedComponentContexts.get(mProcessingComponentIndex);
                DataInstallExecutor2 installer = nextComponentContext.getInstaller();
                // The flags come from the judge, so every component in the chain is checked with
                // the options startCheck was given.
                installer.check(mRequesterName, judge.isHashChecked(), judge.isDownloadableChecked());
            } else {
                mLogger.trace("NotifyListenerImpl#onCheckCompleted() isLastComponent:true");
                InstallCheckResult result = buildResult(mDownloadedComponentContexts);
                if (mMasterConfigManager.getConfigPair().getInstalled() == null &&
                        result.getState() == InstallState.INSTALLED_NO_DOWNLOAD) {
                    // Failure to write the installed config turns the check into a failure with
                    // that error code, and an interrupt turns it into an abort.
                    try {
                        mMasterConfigManager.updateMasterInstalledConfig();
                        result = buildResult(mDownloadedComponentContexts);
                        mLogger.trace("NotifyListenerImpl#onCheckCompleted() migration completed (requesterName:\"{}\" overall:{})",
                                  componentId, result.getState());
                        mListener.onCheckCompleted(componentId, result);
                    } catch (DataInstallException e) {
                        mLogger.debug("NotifyListenerImpl#onCheckAborted() migration failed (requesterName:\"{}\" overall:{} error:{})",
                                  componentId, result.getState(),
                                  e.getErrorCode());
                        mListener.onCheckFailed(componentId, e.getErrorCode());
                    } catch (InterruptedException e) {
                        mLogger.debug("NotifyListenerImpl#onCheckAborted() migration aborted (requesterName:\"{}\" overall:{})",
                                  componentId, result.getState());
                        mListener.onCheckAborted(componentId);
                    }
                } else {
                    mLogger.trace("NotifyListenerImpl#onCheckCompleted() normally completed (requesterName:\"{}\" overall:{})",
                            componentId, result.getState());
                    mListener.onCheckCompleted(componentId, result);
                }
            }
            mLogger.trace("NotifyListenerImpl#onCheckCompleted() leave");
        }

        /**
         * An abort or failure is forwarded as is, and because no next check is started, the chain
         * ends at this component.
         */
        @Override
        public void onCheckAborted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onCheckAborted({}, {}) enter", componentId, mProcessingComponentIndex);
            mListener.onCheckAborted(componentId);
            mLogger.trace("NotifyListenerImpl#onCheckAborted() leave");
        }

        @Override
        public void onCheckFailed(String componentId, DataInstallErrorCode code) {
            mLogger.trace("NotifyListenerImpl#onCheckFailed({}, {}, {}) enter", componentId, code, mProcessingComponentIndex);
            mListener.onCheckFailed(componentId, code);
            mLogger.trace("NotifyListenerImpl#onCheckFailed() leave");
        }

        /**
         * Deliberately silent. The listener's check-started event already came from
         * MasterConfigListener.onGetMasterConfigStarted.
         */
        @Override
        public void onCheckStarted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onCheckStarted({}, {}) enter", componentId, mProcessingComponentIndex);
            mLogger.trace("NotifyListenerImpl#onCheckStarted() leave");
        }

        /**
         * The flag is set before counting down, so the final report is an abort even if this is
         * not the last component to end.
         */
        @Override
        public void onDownloadAborted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onDownloadAborted(index:{}, parallel:{}) enter", componentId, mProcessingComponentsCount.get());
            mIsAborted = true;
            onDownloadEnded();
            mLogger.trace("NotifyListenerImpl#onDownloadAborted() leave");
        }

        @Override
        public void onDownloadCompleted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onDownloadCompleted(index:{}, parallel:{}) enter", componentId, mProcessingComponentsCount.get());
            onDownloadEnded();
            mLogger.trace("NotifyListenerImpl#onDownloadCompleted() leave");
        }

        @Override
        public void onDownloadFailed(String componentId, DataInstallErrorCode code) {
            mLogger.trace("NotifyListenerImpl#onDownloadFailed(index:{}, parallel:{}, {}) enter", componentId, mProcessingComponentsCount.get(), code);
            // Recorded before the countdown, so the final caller sees it even when this failure is
            // the last end.
            mErrors.add(code);
            onDownloadEnded();
            mLogger.trace("NotifyListenerImpl#onDownloadFailed() leave");
        }

        /**
         * Reports the slowest component's progress. For example, two components at 40% and 90%
         * report 40, while their average of 65 is only logged. Components that have not reported
         * since startDownload count as 0.
         */
        @Override
        public void onDownloadProgress(String componentId, int progressPercent) {
            mLogger.trace("NotifyListenerImpl#onDownloadProgress(index:{}, parallel:{}, {}%) enter", componentId, mProcessingComponentsCount.get(), progressPercent);
            int componentIndex = Integer.parseInt(componentId);
            int progressPercentsMin = 100;
            int progressPercentsSum = 0;
            for (int i = 0; i < mDownloadedComponentContexts.size(); ++i) {
                ComponentContext componentContext = mDownloadedComponentContexts.get(i);
                if (i == componentIndex) {
                    componentContext.setProgress(progressPercent);
                }
                progressPercentsMin = Math.min(componentContext.getProgress(), progressPercentsMin);
                progressPercentsSum += componentContext.getProgress();
            }
            int progressPercentsAverage = progressPercentsSum / mDownloadedComponentContexts.size();
            mLogger.trace("NotifyListenerImpl#onDownloadProgress() progressPercentsMin:{}% progressPercentsAverage:{}%",
                      progressPercentsMin, progressPercentsAverage);
            // After any component aborts, progress is no longer forwarded, though it is still
            // recorded.
            if (!mIsAborted) {
                mListener.onDownloadProgress(mRequesterName, progressPercentsMin);
            }
            mLogger.trace("NotifyListenerImpl#onDownloadProgress() leave");
        }

        @Override
        public void onDownloadStarted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onDownloadStarted(index:{}, parallel:{}) enter", componentId, mProcessingComponentsCount.get());
            // Tag "0" is the first component started by startDownload. Forwarding only its start
            // gives the listener one started event per download run.
            if (Integer.parseInt(componentId) == 0) {
                mListener.onDownloadStarted(mRequesterName);
            }
            mLogger.trace("NotifyListenerImpl#onDownloadStarted() leave");
        }

        @Override
        public void onRemoveAborted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onRemoveAborted(index:{}, parallel:{}) enter", componentId, mProcessingComponentsCount.get());
            mIsAborted = true;
            onRemoveEnded();
            mLogger.trace("NotifyListenerImpl#onRemoveAborted() leave");
        }

        @Override
        public void onRemoveCompleted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onRemoveCompleted(index:{}, parallel:{}) enter", componentId, mProcessingComponentsCount.get());
            onRemoveEnded();
            mLogger.trace("NotifyListenerImpl#onRemoveCompleted() leave");
        }

        @Override
        public void onRemoveFailed(String componentId, DataInstallErrorCode code) {
            mLogger.trace("NotifyListenerImpl#onRemoveFailed(index:{}, parallel:{}, {}) enter", componentId, mProcessingComponentsCount.get(), code);
            mErrors.add(code);
            onRemoveEnded();
            mLogger.trace("NotifyListenerImpl#onRemoveFailed() leave");
        }

        /**
         * Same single-start rule as onDownloadStarted, using the index tags set by startRemove.
         */
        @Override
        public void onRemoveStarted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onRemoveStarted(index:{}, parallel:{}) enter", componentId, mProcessingComponentsCount.get());
            if (Integer.parseInt(componentId) == 0) {
                mListener.onRemoveStarted(mRequesterName);
            }
            mLogger.trace("NotifyListenerImpl#onRemoveStarted() leave");
        }

        /**
         * An abort or failure of any component ends the update chain here, and the remaining
         * components are not updated.
         */
        @Override
        public void onUpdateAborted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onUpdateAborted({}, {}) enter", componentId, mProcessingComponentIndex);
            mListener.onUpdateAborted(componentId);
            mLogger.trace("NotifyListenerImpl#onUpdateAborted() leave");
        }

        /**
         * Moves to the next downloaded component, or, after the last, records the now-installed
         * master config before reporting completion. If the config write fails, the whole update
         * is reported as failed.
         */
        @Override
        public void onUpdateCompleted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onUpdateCompleted({}, {}) enter", componentId, mProcessingComponentIndex);
            mProcessingComponentIndex++;
            boolean isLastComponent = mProcessingComponentIndex >= mDownloadedComponentContexts.size();
            if (!isLastComponent) {
                ComponentContext componentContext =
                        mDownloadedComponentContexts.get(mProcessingComponentIndex);
                DataInstallExecutor2 installer = componentContext.getInstaller();
                installer.update(mRequesterName);
            } else {
                mLogger.trace("NotifyListenerImpl#onUpdateCompleted() last component");
                try {
                    mMasterConfigManager.updateMasterInstalledConfig();
                    mListener.onUpdateCompleted(componentId);
                } catch (DataInstallException e) {
                    mListener.onUpdateFailed(componentId, e.getErrorCode());
                } catch (InterruptedException e) {
                    mListener.onUpdateFailed(componentId, DataInstallErrorCode.NEW_INSTALLED_CONFIG_FILE_NOT_SAVED);
                }
            }
            mLogger.trace("NotifyListenerImpl#onUpdateCompleted() leave");
        }

        @Override
        public void onUpdateFailed(String componentId, DataInstallErrorCode code) {
            mLogger.trace("NotifyListenerImpl#onUpdateFailed({}, {}, {}) enter", componentId, code, mProcessingComponentIndex);
            mListener.onUpdateFailed(componentId, code);
            mLogger.trace("NotifyListenerImpl#onUpdateFailed() leave");
        }

        @Override
        public void onUpdateStarted(String componentId) {
            mLogger.trace("NotifyListenerImpl#onUpdateStarted({}, {}) enter", componentId, mProcessingComponentIndex);
            // Index 0 means the first component of the run, so the listener gets one started event
            // per update.
            if (mProcessingComponentIndex == 0) {
                mLogger.trace("NotifyListenerImpl#onUpdateStarted() first component");
                mListener.onUpdateStarted(componentId);
            }
            mLogger.trace("NotifyListenerImpl#onUpdateStarted() leave");
        }
    }
}
