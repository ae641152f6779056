package jp.co.draratro.agent.client.datainstall;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.component.DataInstallRequest;
import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.component.InstallListener;
import com.velnenor.agent.asset.common.data_install.component.InstallerFactory;
import com.velnenor.agent.asset.common.data_install.component.MultiComponentInstaller;
import com.velnenor.agent.asset.common.data_install.component.NamedItem;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.config.AgentConfig;
import jp.co.draratro.agent.client.config.CharacterInfo;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;

import org.a.Logger;
import org.a.LoggerFactory;

public class DataInstallerImpl implements DataInstaller {

    private final class DataInstallListener implements InstallListener {

        private InstallCheckResult checkResult;
        private long updateStartTime;

        DataInstallListener() {
            mLogger.eR("DataInstallListenerImpl#ctor() enter");
            mLogger.eR("DataInstallListenerImpl#ctor() leave");
        }

        private void handleMasterConfigInvalid(final String sender,
                final InstallCheckResult installCheckResult) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid(own:{} sender:{}) enter",
                    mRequesterName, sender);
            // Callbacks may come from other requesters; only those whose sender equals this
            // instance's name are acted on.
            if (mRequesterName.equals(sender)) {
                final InstallState installState = installCheckResult.getState();
                // Installed states finish at once; states needing an update start one; anything
                // else is reported as missing data.
                switch (installState) {
                case INSTALLED_CAN_DOWNLOAD:
                case INSTALLED_MUST_DOWNLOAD:
                case INSTALLED_NO_DOWNLOAD:
                    listener.onCompleted();
                    break;
                case INSTALLED_CAN_UPDATE:
                case INSTALLED_MUST_UPDATE:
                case NOT_INSTALLED_MUST_UPDATE:
                    // Locks the outer instance so close() or install() cannot swap or null the
                    // manager while the update starts.
                    synchronized (DataInstallerImpl.this) {
                        if (installManager != null) {
                            installManager.startUpdate();
                        }
                    }
                    break;
                default:
                    listener.onFailed(FailureReason.DATA_MISSING);
                }
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid() leave");
        }

        private void handleMasterConfigValid(final String sender,
                final InstallCheckResult installCheckResult) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigValid(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                ArchiveSet archiveSet = installCheckResult.getLegacyResult();
                // In this path the archive set is expected to be present, because onCheckCompleted
                // only calls here when it is non-null.
                Preconditions.checkArgument(archiveSet != null);
                // Here the state comes from the archive set, not from the check result as in the
                // invalid-config path.
                final InstallState installState = archiveSet.getState();
                switch (installState) {
                case INSTALLED_CAN_DOWNLOAD:
                case INSTALLED_MUST_DOWNLOAD:
                case INSTALLED_NO_DOWNLOAD:
                    listener.onCompleted();
                    break;
                case INSTALLED_CAN_UPDATE:
                case INSTALLED_MUST_UPDATE:
                case NOT_INSTALLED_MUST_UPDATE:
                    synchronized (DataInstallerImpl.this) {
                        if (installManager != null) {
                            installManager.startUpdate();
                        }
                    }
                    break;
                default:
                    listener.onFailed(FailureReason.DATA_MISSING);
                }
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigValid() leave");
        }

        @Override
        public void onCheckAborted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckAborted() leave");
        }

        @Override
        public void onCheckCompleted(final String sender,
                final InstallCheckResult installCheckResult) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            // Kept so the update start and completion logs can report the result of the check that
            // triggered them.
            this.checkResult = installCheckResult;
            // Without an archive set the master config is treated as invalid
            if (installCheckResult.getLegacyResult() == null) {
                handleMasterConfigInvalid(sender, installCheckResult);
            } else {
                handleMasterConfigValid(sender, installCheckResult);
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckCompleted() leave");
        }

        @Override
        public void onCheckFailed(final String sender, final DataInstallErrorCode errorCode) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                FailureReason reason;
                // Maps installer error codes to the coarser reasons exposed to the listener; codes
                // not listed become UNKNOWN.
                switch (errorCode) {
                case ARCHIVE_NOT_DOWNLOADED:
                case CONFIG_NOT_DOWNLOADED:
                case DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED:
                case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
                case DOWNLOADED_CONFIG_FILE_NOT_LOADED:
                case INSTALLED_CONFIG_FILE_NOT_LOADED:
                case DOWNLOADED_CONTENT_FILES_NOT_DELETED:
                    reason = FailureReason.DATA_MISSING;
                    break;
                case BUSY:
                    reason = FailureReason.BUSY;
                    break;
                case FILE_SPACE_FULL:
                case INSTALL_CONTENT_FILES_NOT_COPIED:
                case NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED:
                case NEW_INSTALLED_CONFIG_FILE_NOT_SAVED:
                case OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED:
                    reason = FailureReason.STORAGE_FULL;
                    break;
                default:
                    reason = FailureReason.UNKNOWN;
                    break;
                }
                listener.onFailed(reason);
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onCheckStarted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onDownloadAborted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onDownloadAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onDownloadAborted() leave");
        }

        @Override
        public void onDownloadCompleted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onDownloadCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onDownloadCompleted() leave");
        }

        @Override
        public void onDownloadFailed(final String sender,
                final DataInstallErrorCode errorCode) {
            mLogger.b(
                    "DataInstallListenerImpl#onDownloadFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onDownloadFailed() leave");
        }

        @Override
        public void onDownloadProgress(final String sender,
                final int percentage) {
            mLogger.f(
                    "DataInstallListenerImpl#onDownloadProgress(own:{} sender:{} progress:{}) enter",
                    mRequesterName, sender, percentage);
            mLogger.eR(
                    "DataInstallListenerImpl#onDownloadProgress() leave");
        }

        @Override
        public void onDownloadStarted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onCheckFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onCheckFailed() leave");
        }

        @Override
        public void onRemoveAborted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onRemoveAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onRemoveAborted() leave");
        }

        @Override
        public void onRemoveCompleted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onRemoveCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onRemoveCompleted() leave");
        }

        @Override
        public void onRemoveFailed(final String sender,
                final DataInstallErrorCode errorCode) {
            mLogger.b(
                    "DataInstallListenerImpl#onRemoveFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onRemoveFailed() leave");
        }

        @Override
        public void onRemoveStarted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onRemoveStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onRemoveStarted() leave");
        }

        @Override
        public void onUpdateAborted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onUpdateAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.eR(
                    "DataInstallListenerImpl#onUpdateAborted() leave");
        }

        @Override
        public void onUpdateCompleted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onUpdateCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            // The completion log's elapsed time uses updateStartTime from onUpdateStarted; without
            // that callback it is measured from zero.
            if (mRequesterName.equals(sender)) {
                mConfigModel.loggingDataInstall(
                        "CONFIG_DATA_INSTALL_COMPLETED",
                        checkResult,
                        EnumSet.of(InstallState.NOT_INSTALLED_MUST_UPDATE),
                        System.currentTimeMillis() - updateStartTime);
                listener.onCompleted();
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onUpdateCompleted() leave");
        }

        @Override
        public void onUpdateFailed(final String sender,
                final DataInstallErrorCode errorCode) {
            mLogger.b(
                    "DataInstallListenerImpl#onUpdateFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                FailureReason reason;
                // Close to the check-failure mapping, but NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED
                // falls to UNKNOWN here and two more delete failures count as STORAGE_FULL.
                switch (errorCode) {
                case ARCHIVE_NOT_DOWNLOADED:
                case CONFIG_NOT_DOWNLOADED:
                case DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED:
                case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
                case DOWNLOADED_CONFIG_FILE_NOT_LOADED:
                case INSTALLED_CONFIG_FILE_NOT_LOADED:
                case DOWNLOADED_CONTENT_FILES_NOT_DELETED:
                    reason = FailureReason.DATA_MISSING;
                    break;
                case BUSY:
                    reason = FailureReason.BUSY;
                    break;
                case FILE_SPACE_FULL:
                case INSTALL_CONTENT_FILES_NOT_COPIED:
                case NEW_INSTALLED_CONFIG_FILE_NOT_SAVED:
                case OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED:
                case INSTALLED_CONTENT_FILES_NOT_DELETED:
                case OLD_INSTALLED_CONFIG_FILE_NOT_DELETED:
                    reason = FailureReason.STORAGE_FULL;
                    break;
                default:
                    reason = FailureReason.UNKNOWN;
                    break;
                }
                listener.onFailed(reason);
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onUpdateFailed() leave");
        }

        @Override
        public void onUpdateStarted(final String sender) {
            mLogger.b(
                    "DataInstallListenerImpl#onUpdateStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                // Recorded before logging so that onUpdateCompleted can report the duration, for
                // example 1500 ms if completion comes 1.5 s later.
                updateStartTime = System.currentTimeMillis();
                mConfigModel.loggingDataInstall(
                        "CONFIG_DATA_INSTALL_START",
                        checkResult,
                        EnumSet.of(InstallState.NOT_INSTALLED_MUST_UPDATE), 0L);
            }
            mLogger.eR(
                    "DataInstallListenerImpl#onUpdateStarted() leave");
        }

    }

    /**
     * Passed unchanged as the last argument of every install request.
     */
    private static final String KEY_FROM = "eg";

    private final AgentConfig pathProvider;
    private final Logger mLogger = LoggerFactory
            .getLogger(DataInstallerImpl.class);

    private MultiComponentInstaller installManager;
    private final Listener listener;
    private final ConfigModel mConfigModel;
    private final Context mContext;
    private final String mRequesterName;

    /**
     * The factory must be able to supply a CONFIG model, because the cast assumes that type.
     */
    public DataInstallerImpl(final Context context, final Listener listener,
            final ModelFactory factory) {
        mLogger.eR("ctor() enter");

        this.mContext = context;
        this.listener = listener;
        mConfigModel = (ConfigModel) factory
                .getModel(ModelType.CONFIG);
        pathProvider = AgentConfig.load(mContext);

        // Identifies this instance as the sender in listener callbacks
        mRequesterName = Integer.toString(hashCode());
        mLogger.eR("ctor() leave");
    }

    /**
     * Releases the current manager and clears it, so later stop() calls and pending update starts
     * do nothing.
     */
    @Override
    public synchronized void close() {
        mLogger.eR("close() enter");
        if (installManager != null) {
            installManager.close();
            installManager = null;
        }
        mLogger.eR("close() leave");
    }

    @Override
    public void start(AgentCharacter character) {
        // A forced config URL on the character takes priority over the one built from its archive
        // base name.
        String url = character.getForcedConfigUrl();
        if (url == null) {
            url = pathProvider.getConfigPackUrl(character.getArchiveBaseName());
        }
        // The character is installed with an empty tag list, so no named items are requested.
        install(new CharacterInfo(character.toString(), url,
                new ArrayList<String>()));
    }

    /**
     * Synchronized with close() and stop() so that only one manager exists at a time.
     */
    public synchronized void install(final CharacterInfo dataSetting) {
        mLogger.k("start(dataSetting:{}) enter",
                dataSetting.getId());

        final List<NamedItem> namedItems = new ArrayList<NamedItem>();
        for (final String name : dataSetting.getTags()) {
            namedItems.add(new NamedItem(name));
        }
        final DataInstallRequest request = new DataInstallRequest(mContext, mContext,
                dataSetting.getConfigUrl(),
                pathProvider.getAreForConfig(),
                pathProvider.getAreForArchive(), namedItems, KEY_FROM);

        // Any earlier manager is closed before it is replaced, so only the newest one keeps
        // running.
        if (installManager != null) {
            mLogger.eR("start() previous mDataInstallManager#close()");
            installManager.close();
        }
        // The new listener starts with no check result and a zero start time for this run.
        installManager = InstallerFactory.create(mRequesterName, request,
                new DataInstallListener());

        // Only the check starts here; the update starts later from the check callback if the state
        // calls for it.
        installManager.startCheck(true, false);
        mLogger.eR("start() leave");
    }

    /**
     * Aborts the current operation but keeps the manager, so close() is still needed to release
     * it.
     */
    @Override
    public synchronized void stop() {
        mLogger.eR("stop() enter");
        if (installManager != null) {
            installManager.abort();
        }
        mLogger.eR("stop() leave");
    }
}
