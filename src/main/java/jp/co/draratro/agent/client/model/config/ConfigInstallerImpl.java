/*
 * Runs check, download, update and remove of a config archive through a DataInstallController
 * subclass, and relays each listener callback to the ConfigUpdateResponder. The constructor needs
 * three properties to be present. setArchiveBaseName must run first to pick the active manager, or
 * the action methods throw IllegalStateException. Managers are kept in a concurrent map keyed by
 * request URL, and asking for a URL that is already present closes the old manager and registers a
 * new one. Update and download are gated by the state that the listener recorded from the last
 * completed check.
 */
package jp.co.draratro.agent.client.model.config;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.velnenor.agent.asset.common.data_install.component.DataInstallController;
import com.velnenor.agent.asset.common.data_install.component.DataInstallRequest;
import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.component.InstallListener;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigInstallerImpl implements ConfigInstaller {

    /**
     * Property keys that the constructor requires; their values feed the URL builder and the
     * DataInstallRequest of every manager.
     */
    private static final String CONFIG_BASE_URL_KEY = "INFO_SERVER_CONFIG_BASE_URI";

    private static final String CONFIG_ARE_FOR_CONFIG_KEY = "DOWNLOADED_CONFIG_ZIP_PASS";

    private static final String CONFIG_ARE_FOR_ARCHIVE_KEY = "DOWNLOADED_RESOURCE_ZIP_PASS";

    private final Context mAppContext;

    private final ConfigUpdateResponder mConfigUpdateResponder;

    private Logger mLogger = LoggerFactory.getLogger(ConfigInstallerImpl.class);

    private final String mConfigBaseUri;

    private final String mAreForConfig;

    private final String mAreForArchive;

    /**
     * Null until setArchiveBaseName runs. getDataInstallManager also swaps it when it replaces the
     * manager it points to.
     */
    private DataInstallManagerWithListener mDataInstallManager;

    /**
     * Keyed by the resolved request URL, either the prefix or the built URL. A URL holds at most
     * one manager, because an existing one is closed and overwritten on re-creation.
     */
    private final Map<String, DataInstallManagerWithListener> mInstallManagers = new ConcurrentHashMap<>();

    public ConfigInstallerImpl(Context appContext, ConfigUpdateResponder configUpdateResponder) {
        this.mAppContext = appContext;
        this.mConfigUpdateResponder = configUpdateResponder;

        // Each checkState throws IllegalStateException when its key is absent, so construction
        // fails instead of leaving a required field unset.
        SAgentProperties property = SAgentConfigLoader.loadProperties2(mAppContext);
        Preconditions.checkState(property.containsKey(CONFIG_BASE_URL_KEY), "Must have config url property.");
        mConfigBaseUri = property.get(CONFIG_BASE_URL_KEY);
        Preconditions.checkState(property.containsKey(CONFIG_ARE_FOR_CONFIG_KEY), "Must have ARE for config.");
        mAreForConfig = property.get(CONFIG_ARE_FOR_CONFIG_KEY);
        Preconditions.checkState(property.containsKey(CONFIG_ARE_FOR_ARCHIVE_KEY), "Must have ARE for archive.");
        mAreForArchive = property.get(CONFIG_ARE_FOR_ARCHIVE_KEY);
    }

    /**
     * Appends base URL, debug directory and archive base name, in that order. The debugDir
     * argument is the configUrl that setArchiveBaseName and configInstalledCheck receive.
     */
    private String createConfigUrl(String archiveBaseName, String debugDir) {
        String configUrl = new ConfigUrlBuilder()
                .appendConfigBaseUrl(mConfigBaseUri)
                .appendDebugDir(debugDir)
                .appendArchiveBaseName(archiveBaseName)
                .build();
        mLogger.trace("createConfigUrl() : archiveBaseName={}, result={}", archiveBaseName, configUrl);
        return configUrl;
    }

    @Override
    public void configDataInstallAbort() {
        mLogger.trace("configDataInstallAbort()");
        // Throws IllegalStateException if no archive has been selected. The same guard opens every
        // action method.
        Preconditions.checkState(mDataInstallManager != null, "Call setArchiveName() before this");
        mDataInstallManager.abort();
    }

    @Override
    public void configDataInstallCheck(boolean targetVersionCheck, boolean force) {
        mLogger.trace("configDataInstallCheck() : hashCheck={}, downloadableCheck={}", targetVersionCheck, force);
        Preconditions.checkState(mDataInstallManager != null, "Call setArchiveName() before this");
        // When the controller reports onCheckCompleted, the listener stores the resulting state,
        // which the update and download methods read later.
        mDataInstallManager.startCheck(targetVersionCheck, force);
    }

    @Override
    public void configDataInstallUpdate() {
        mLogger.trace("configDataInstallUpdate()");
        Preconditions.checkState(mDataInstallManager != null, "Call setArchiveName() before this");
        // Before any check completes this is NOT_INSTALLED_NO_DOWNLOAD, which reaches the default
        // branch, so nothing starts until a check has run.
        InstallState state = mDataInstallManager.getState();
        // Update is allowed in the three download states as well as the three update states. Any
        // other state returns without starting anything or reporting back.
        switch (state) {
            case NOT_INSTALLED_MUST_DOWNLOAD:
            case INSTALLED_CAN_DOWNLOAD:
            case INSTALLED_MUST_DOWNLOAD:
            case NOT_INSTALLED_MUST_UPDATE:
            case INSTALLED_CAN_UPDATE:
            case INSTALLED_MUST_UPDATE:
                mDataInstallManager.startUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    public void configDataInstallDownload() {
        mLogger.trace("configDataInstallDownload()");
        Preconditions.checkState(mDataInstallManager != null, "Call setArchiveName() before this");
        InstallState state = mDataInstallManager.getState();
        // Only the three download states start a download. An update-only state such as
        // INSTALLED_CAN_UPDATE is silently ignored here.
        switch (state) {
            case NOT_INSTALLED_MUST_DOWNLOAD:
            case INSTALLED_CAN_DOWNLOAD:
            case INSTALLED_MUST_DOWNLOAD:
                mDataInstallManager.startDownload();
                break;
            default:
                break;
        }
    }

    @Override
    public void configDataInstallRemove() {
        mLogger.trace("configDataInstallRemove()");
        Preconditions.checkState(mDataInstallManager != null, "Call setArchiveName() before this");
        // Unlike update and download, remove starts whatever the last check state was.
        mDataInstallManager.startRemove();
    }

    @Override
    public InstallCheckResult configInstalledCheck(String archiveBaseName, String configUrl, String prefix)
            throws DataInstallException, InterruptedException {
        // This builds a fresh manager just like setArchiveBaseName(), so it also closes any
        // manager registered for the same URL. If that was the active manager, mDataInstallManager
        // is moved to the new one.
        DataInstallManagerWithListener dataInstallManager = getDataInstallManager(archiveBaseName, configUrl, prefix);
        // Runs the check directly with both flags false, and DataInstallException or
        // InterruptedException reach the caller.
        return dataInstallManager.check(false, false);
    }

    @Override
    public synchronized void setArchiveBaseName(String archiveBaseName, String configUrl, String prefix) {
        mLogger.trace("setArchiveBaseName() : archiveBaseName={}, configDebugUrl={}", archiveBaseName, configUrl);
        // A previously active manager for a different URL stays registered in the map and is not
        // closed.
        mDataInstallManager = getDataInstallManager(archiveBaseName, configUrl, prefix);
    }

    /**
     * Closes any manager already registered for the resolved config URL and registers a new one.
     * A non-null forced URL is used as is instead of building one from the base name.
     */
    private synchronized DataInstallManagerWithListener getDataInstallManager(String archiveBaseName, String configUrl, String prefix) {
        String requestUrl;
        // A non-null prefix is used as the whole URL, and the base name and debug directory are
        // then ignored for the URL. The base name is still used as the requester name.
        if (prefix != null) {
            requestUrl = prefix;
        } else {
            requestUrl = createConfigUrl(archiveBaseName, configUrl);
        }
        DataInstallManagerWithListener dataInstallManager = mInstallManagers.get(requestUrl);
        mLogger.trace("getDataInstallManager(archiveBaseName:\"{}\" configDebugUrl:\"{}\" forcedConfigUrl:\"{}\") configUrl:\"{}\" DataInstallManager:{}",
                archiveBaseName, configUrl, prefix, requestUrl, dataInstallManager == null ? "create" : "recreate");
        // The old manager is closed before its map entry is overwritten, so the map never points
        // at a closed manager.
        if (dataInstallManager != null) {
            dataInstallManager.close();
        }
        // Every manager gets its own request object and a new empty list.
        DataInstallRequest request = new DataInstallRequest(mAppContext, mAppContext, requestUrl,
                mAreForConfig, mAreForArchive, new ArrayList<>(), "eg");
        // The archive base name becomes the requester name of both the controller and the
        // listener, and callbacks are compared against it.
        DataInstallListenerImpl listener = new DataInstallListenerImpl(archiveBaseName);
        DataInstallManagerWithListener manager = new DataInstallManagerWithListener(archiveBaseName, request, listener);
        mInstallManagers.put(requestUrl, manager);
        // The active reference moves only if the replaced manager was the active one. A check
        // through configInstalledCheck on another URL leaves the active manager unchanged.
        if (dataInstallManager != null && dataInstallManager == mDataInstallManager) {
            mDataInstallManager = manager;
        }
        return manager;
    }

    /**
     * Each callback forwards to the responder with a flag that is true when the event's requester
     * name equals the name given at construction. equals is called on the stored name, so a null
     * archive base name makes every callback throw NullPointerException.
     */
    private final class DataInstallListenerImpl implements InstallListener {
        private final String mMyRequesterName;
        /**
         * Starting state until a check completes. It is outside both gate lists, so update and
         * download do nothing before a check.
         */
        private InstallState mState = InstallState.NOT_INSTALLED_NO_DOWNLOAD;

        DataInstallListenerImpl(String myRequesterName) {
            mMyRequesterName = myRequesterName;
        }

        InstallState getState() {
            return mState;
        }

        @Override
        public void onDownloadStarted(String requesterName) {
            mConfigUpdateResponder.notifyDownloadStarted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onDownloadProgress(String requesterName, int progress) {
            mConfigUpdateResponder.notifyDownloadProgress(mMyRequesterName.equals(requesterName), progress);
        }

        @Override
        public void onDownloadCompleted(String requesterName) {
            mConfigUpdateResponder.notifyDownloadCompleted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onDownloadAborted(String requesterName) {
            mConfigUpdateResponder.notifyDownloadAborted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onDownloadFailed(String requesterName, DataInstallErrorCode dataInstallErrorCode) {
            mConfigUpdateResponder.notifyDownloadFailed(mMyRequesterName.equals(requesterName), dataInstallErrorCode);
        }

        @Override
        public void onUpdateStarted(String requesterName) {
            mConfigUpdateResponder.notifyUpdateStarted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onUpdateCompleted(String requesterName) {
            mConfigUpdateResponder.notifyUpdateCompleted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onUpdateAborted(String requesterName) {
            mConfigUpdateResponder.notifyUpdateAborted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onUpdateFailed(String requesterName, DataInstallErrorCode dataInstallErrorCode) {
            mConfigUpdateResponder.notifyUpdateFailed(mMyRequesterName.equals(requesterName), dataInstallErrorCode);
        }

        @Override
        public void onRemoveStarted(String requesterName) {
            mConfigUpdateResponder.notifyRemoveStarted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onRemoveCompleted(String requesterName) {
            mConfigUpdateResponder.notifyRemoveCompleted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onRemoveAborted(String requesterName) {
            mConfigUpdateResponder.notifyRemoveAborted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onRemoveFailed(String requesterName, DataInstallErrorCode dataInstallErrorCode) {
            mConfigUpdateResponder.notifyRemoveFailed(mMyRequesterName.equals(requesterName), dataInstallErrorCode);
        }

        @Override
        public void onCheckStarted(String requesterName) {
            mConfigUpdateResponder.notifyCheckStarted(mMyRequesterName.equals(requesterName));
        }

        @Override
        public void onCheckCompleted(String requesterName, InstallCheckResult checkResult) {
            // The state is stored before the responder is notified, so a responder that calls
            // configDataInstallUpdate or configDataInstallDownload from notifyCheckCompleted
            // already sees the new state.
            mState = checkResult.getState();
            mConfigUpdateResponder.notifyCheckCompleted(mMyRequesterName.equals(requesterName), checkResult);
        }

        @Override
        public void onCheckFailed(String requesterName, DataInstallErrorCode dataInstallErrorCode) {
            mConfigUpdateResponder.notifyCheckFailed(mMyRequesterName.equals(requesterName), dataInstallErrorCode);
        }

        @Override
        public void onCheckAborted(String requesterName) {
            mConfigUpdateResponder.notifyCheckAborted(mMyRequesterName.equals(requesterName));
        }
    }

    /**
     * Exposes the last state recorded by its listener, which is what the update and download gates
     * read.
     */
    private final class DataInstallManagerWithListener extends DataInstallController {
        private final DataInstallListenerImpl mListener;

        DataInstallManagerWithListener(String requesterName, DataInstallRequest request, DataInstallListenerImpl listener) {
            super(requesterName, request, listener);
            mListener = listener;
        }

        public InstallState getState() {
            return mListener.getState();
        }
    }

    /**
     * Possible values for the debug directory segment that createConfigUrl appends. The normal one
     * is empty.
     */
    @SuppressWarnings("unused")
    public static final String DEBUG_NORMAL_CONFIG_DIR = "";
    @SuppressWarnings("unused")
    public static final String DEBUG_TEST_CONFIG_DIR   = "test/content_test/";
    @SuppressWarnings("unused")
    public static final String DEBUG_UPDATE_CONFIG_DIR = "test/update_test/";
}
