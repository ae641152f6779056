/*
 * Runs a check-then-update install of a character's config data through a MultiComponentInstaller
 * and turns its many callbacks into the two outcomes of DataInstaller.Listener. start resolves the
 * config URL, and install builds a DataInstallRequest, closes any earlier installer and begins a
 * check. The inner listener then reports completion, starts an update whose callbacks decide the
 * outcome, or reports a failure reason. Callbacks count only when their sender equals this
 * instance's mRequesterName. installManager is shared between the public methods and the
 * callbacks, and every access to it holds the instance lock.
 */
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataInstallerImpl implements DataInstaller {

    /**
     * Each install creates a fresh instance bound to one installer, so checkResult and
     * updateStartTime start empty on every run and carry data from the check and update-start
     * callbacks to the update-completed log.
     */
    private final class DataInstallListener implements InstallListener {

        /**
         * Set by onCheckCompleted and read only when logging update start and completion; it stays
         * null if an update event arrives before any check result.
         */
        private InstallCheckResult checkResult;
        /**
         * Epoch milliseconds taken in onUpdateStarted; for example, a start at 10000 and a
         * completion at 12500 logs a duration of 2500.
         */
        private long updateStartTime;

        DataInstallListener() {
            mLogger.trace("DataInstallListenerImpl#ctor() enter");
            mLogger.trace("DataInstallListenerImpl#ctor() leave");
        }

        /**
         * Used when the check result has no archive set, so the state comes from the check result
         * itself. The three INSTALLED_*_DOWNLOAD states report completion at once, the three
         * update states start an update and leave the outcome to the update callbacks, and every
         * other state reports DATA_MISSING.
         */
        private void handleMasterConfigInvalid(final String sender,
                final InstallCheckResult installCheckResult) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid(own:{} sender:{}) enter",
                    mRequesterName, sender);
            // Events from other senders are ignored, so they never reach the client listener.
            if (mRequesterName.equals(sender)) {
                final InstallState installState = installCheckResult.getState();
                switch (installState) {
                case INSTALLED_CAN_DOWNLOAD:
                case INSTALLED_MUST_DOWNLOAD:
                case INSTALLED_NO_DOWNLOAD:
                    listener.onCompleted();
                    break;
                case INSTALLED_CAN_UPDATE:
                case INSTALLED_MUST_UPDATE:
                case NOT_INSTALLED_MUST_UPDATE:
                    // The lock keeps close or install from nulling or replacing installManager
                    // during the call; if close already ran, no update starts and this path
                    // reports nothing.
                    synchronized (DataInstallerImpl.this) {
                        if (installManager != null) {
                            installManager.startUpdate();
                        }
                    }
                    break;
                // Covers every InstallState not listed above, including constants added to the
                // enum later.
                default:
                    listener.onFailed(FailureReason.DATA_MISSING);
                }
            }
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid() leave");
        }

        /**
         * Same state-to-outcome mapping as handleMasterConfigInvalid, except the state is read
         * from the archive set returned by getLegacyResult.
         */
        private void handleMasterConfigValid(final String sender,
                final InstallCheckResult installCheckResult) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigValid(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                ArchiveSet archiveSet = installCheckResult.getLegacyResult();
                // Throws IllegalArgumentException on null; onCheckCompleted calls this method only
                // after seeing a non-null archive set, so only another caller could trigger it.
                Preconditions.checkArgument(archiveSet != null);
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
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckCompletedMasterConfigValid() leave");
        }

        /**
         * An aborted check is only traced, so the client listener gets neither onCompleted nor
         * onFailed for it.
         */
        @Override
        public void onCheckAborted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckAborted() leave");
        }

        @Override
        public void onCheckCompleted(final String sender,
                final InstallCheckResult installCheckResult) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            // Stored before any sender filtering, because that filter runs only inside the two
            // handlers; a result from another sender therefore also replaces it.
            this.checkResult = installCheckResult;
            // Without an archive set the master config is treated as invalid
            if (installCheckResult.getLegacyResult() == null) {
                handleMasterConfigInvalid(sender, installCheckResult);
            } else {
                handleMasterConfigValid(sender, installCheckResult);
            }
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckCompleted() leave");
        }

        /**
         * Maps the error code to a FailureReason: the seven listed load, download and extract
         * codes give DATA_MISSING, BUSY gives BUSY, the five save, copy and delete codes give
         * STORAGE_FULL, and the rest give UNKNOWN. This table differs from the one in
         * onUpdateFailed, so edit each on its own.
         */
        @Override
        public void onCheckFailed(final String sender, final DataInstallErrorCode errorCode) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                FailureReason reason;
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
                // For example, an error code listed in neither group, or one added to
                // DataInstallErrorCode later, ends up here as UNKNOWN.
                default:
                    reason = FailureReason.UNKNOWN;
                    break;
                }
                listener.onFailed(reason);
            }
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onCheckStarted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckStarted() leave");
        }

        /**
         * Download events, like the remove events below, are only traced; none of them reaches the
         * client listener.
         */
        @Override
        public void onDownloadAborted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadAborted() leave");
        }

        @Override
        public void onDownloadCompleted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadCompleted() leave");
        }

        @Override
        public void onDownloadFailed(final String sender,
                final DataInstallErrorCode errorCode) {
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadFailed() leave");
        }

        @Override
        public void onDownloadProgress(final String sender,
                final int percentage) {
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadProgress(own:{} sender:{} progress:{}) enter",
                    mRequesterName, sender, percentage);
            mLogger.trace(
                    "DataInstallListenerImpl#onDownloadProgress() leave");
        }

        @Override
        public void onDownloadStarted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onCheckFailed() leave");
        }

        @Override
        public void onRemoveAborted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveAborted() leave");
        }

        @Override
        public void onRemoveCompleted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveCompleted() leave");
        }

        @Override
        public void onRemoveFailed(final String sender,
                final DataInstallErrorCode errorCode) {
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveFailed() leave");
        }

        @Override
        public void onRemoveStarted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onRemoveStarted() leave");
        }

        /**
         * An aborted update is only traced, so after startUpdate the client hears nothing unless
         * the update completes or fails.
         */
        @Override
        public void onUpdateAborted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateAborted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateAborted() leave");
        }

        /**
         * Logs completion with the stored check result and the time since onUpdateStarted, then
         * reports success. If no matching start was seen, updateStartTime is still 0 and the
         * logged duration equals the current epoch milliseconds.
         */
        @Override
        public void onUpdateCompleted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateCompleted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                mConfigModel.loggingDataInstall(
                        "CONFIG_DATA_INSTALL_COMPLETED",
                        checkResult,
                        EnumSet.of(InstallState.NOT_INSTALLED_MUST_UPDATE),
                        System.currentTimeMillis() - updateStartTime);
                listener.onCompleted();
            }
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateCompleted() leave");
        }

        /**
         * Same three-way mapping as onCheckFailed, but STORAGE_FULL here also covers
         * INSTALLED_CONTENT_FILES_NOT_DELETED and OLD_INSTALLED_CONFIG_FILE_NOT_DELETED, and
         * NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED falls through to UNKNOWN.
         */
        @Override
        public void onUpdateFailed(final String sender,
                final DataInstallErrorCode errorCode) {
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateFailed(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                FailureReason reason;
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
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateFailed() leave");
        }

        /**
         * Records the start time before logging, so onUpdateCompleted can compute the elapsed
         * time; the start log itself always passes a duration of 0.
         */
        @Override
        public void onUpdateStarted(final String sender) {
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateStarted(own:{} sender:{}) enter",
                    mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                updateStartTime = System.currentTimeMillis();
                mConfigModel.loggingDataInstall(
                        "CONFIG_DATA_INSTALL_START",
                        checkResult,
                        EnumSet.of(InstallState.NOT_INSTALLED_MUST_UPDATE), 0L);
            }
            mLogger.trace(
                    "DataInstallListenerImpl#onUpdateStarted() leave");
        }

    }

    /**
     * Passed as the last argument of every DataInstallRequest built in install.
     */
    private static final String KEY_FROM = "eg";

    /**
     * Loaded once in the constructor; it supplies the default config pack URL in start and the two
     * values from getAreForConfig and getAreForArchive given to each request.
     */
    private final AgentConfig pathProvider;
    private final Logger mLogger = LoggerFactory
            .getLogger(DataInstallerImpl.class);

    /**
     * The current installer. It is null before the first install and after close, and each install
     * replaces it; every read or write holds the instance lock.
     */
    private MultiComponentInstaller installManager;
    private final Listener listener;
    private final ConfigModel mConfigModel;
    private final Context mContext;
    private final String mRequesterName;

    /**
     * Needs a non-null factory whose CONFIG model is a ConfigModel; otherwise the call throws
     * NullPointerException, or the cast throws ClassCastException.
     */
    public DataInstallerImpl(final Context context, final Listener listener,
            final ModelFactory factory) {
        mLogger.trace("ctor() enter");

        this.mContext = context;
        this.listener = listener;
        mConfigModel = (ConfigModel) factory
                .getModel(ModelType.CONFIG);
        pathProvider = AgentConfig.load(mContext);

        // Identifies this instance as the sender in listener callbacks
        mRequesterName = Integer.toString(hashCode());
        mLogger.trace("ctor() leave");
    }

    /**
     * Closes and drops the installer, so a second call finds null and does nothing; a later start
     * creates a new installer.
     */
    @Override
    public synchronized void close() {
        mLogger.trace("close() enter");
        if (installManager != null) {
            installManager.close();
            installManager = null;
        }
        mLogger.trace("close() leave");
    }

    /**
     * A forced config URL on the character takes precedence; otherwise the URL comes from the
     * archive base name through pathProvider. start holds no lock itself, but install does.
     */
    @Override
    public void start(AgentCharacter character) {
        String url = character.getForcedConfigUrl();
        if (url == null) {
            url = pathProvider.getConfigPackUrl(character.getArchiveBaseName());
        }
        // The id is only traced, and the empty tag list means the request carries no named items.
        install(new CharacterInfo(character.toString(), url,
                new ArrayList<String>()));
    }

    /**
     * Public and callable directly with a prepared CharacterInfo; the instance lock makes
     * replacing installManager atomic with respect to close, stop and the update callbacks.
     */
    public synchronized void install(final CharacterInfo dataSetting) {
        mLogger.trace("start(dataSetting:{}) enter",
                dataSetting.getId());

        final List<NamedItem> namedItems = new ArrayList<NamedItem>();
        // Each tag becomes one NamedItem in the same order, and an empty tag list gives an empty
        // item list.
        for (final String name : dataSetting.getTags()) {
            namedItems.add(new NamedItem(name));
        }
        final DataInstallRequest request = new DataInstallRequest(mContext, mContext,
                dataSetting.getConfigUrl(),
                pathProvider.getAreForConfig(),
                pathProvider.getAreForArchive(), namedItems, KEY_FROM);

        // Closing the earlier installer first keeps at most one open installer per instance;
        // without it, the old one would stay open and its callbacks would still pass the sender
        // check, since both use the same mRequesterName.
        if (installManager != null) {
            mLogger.trace("start() previous mDataInstallManager#close()");
            installManager.close();
        }
        // A new DataInstallListener per installer keeps the previous run's checkResult and
        // updateStartTime from leaking into this one.
        installManager = InstallerFactory.create(mRequesterName, request,
                new DataInstallListener());

        // This is the last step of install; any outcome reaches the client later through the
        // listener callbacks.
        installManager.startCheck(true, false);
        mLogger.trace("start() leave");
    }

    /**
     * Aborts the current installer but keeps it, so close is still needed to release it; before
     * the first install this does nothing.
     */
    @Override
    public synchronized void stop() {
        mLogger.trace("stop() enter");
        if (installManager != null) {
            installManager.abort();
        }
        mLogger.trace("stop() leave");
    }
}
