/*
 * Drives a character data install through a MultiComponentInstaller and turns its many callbacks
 * into the three InstallSession.Listener events. startInstall builds a DataInstallRequest from the
 * character's config URL and tags, replaces any previous installer, and starts a check. The inner
 * listener then starts a download, or reports completion or failure, depending on the checked
 * InstallState. Each installer callback is filtered by a requester name derived from this object's
 * hash code, so events for other requesters are ignored. The installer reference is guarded by
 * this object's monitor, which close, stop, startInstall and the download trigger all share.
 */
package jp.co.draratro.agent.client.install.session;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.component.DataInstallRequest;
import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.component.InstallListener;
import com.velnenor.agent.asset.common.data_install.component.InstallerFactory;
import com.velnenor.agent.asset.common.data_install.component.MultiComponentInstaller;
import com.velnenor.agent.asset.common.data_install.component.NamedItem;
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

public class InstallSessionImpl implements InstallSession {

    private final Logger mLogger = LoggerFactory.getLogger(InstallSessionImpl.class);
    private final Context mContext;
    private final ConfigModel mConfigModel;
    /**
     * Compared with the sender of each callback; set once in the constructor and never changed.
     */
    private final String mRequesterName;

    /**
     * Loaded once per session; supplies the fallback config pack URL and the two values passed
     * into every DataInstallRequest.
     */
    private final AgentConfig installSettings;
    private final InstallSession.Listener listener;
    /**
     * Null before the first start and after close. It is read and replaced only while holding this
     * object's monitor, so a check callback arriving after close finds null and starts nothing.
     */
    private MultiComponentInstaller dataInstallManager;

    /**
     * A fresh instance is created for each installer, so the stored check result and download
     * start time are not shared between runs.
     */
    private final class DataInstallListenerImpl implements InstallListener {

        /**
         * Null until a check completes; passed to ConfigModel when the download starts and when it
         * finishes.
         */
        private InstallCheckResult checkResult;
        /**
         * Stays 0 if onDownloadStarted never runs for this requester, in which case the logged
         * duration is the whole current epoch time.
         */
        private long downloadStartMillis;

        DataInstallListenerImpl() {
            mLogger.trace("DataInstallListenerImpl#ctor() enter");
            mLogger.trace("DataInstallListenerImpl#ctor() leave");
        }

        /**
         * The state comes from the legacy archive. Download states start a download, installed and
         * update states report completion without starting any update, and all other states fail
         * with DATA_MISSING.
         */
        private void handleMasterConfigValid(final String sender, final InstallCheckResult installStatusHolder) {
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigValid(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender) == true) {
                final ArchiveSet archive = installStatusHolder.getLegacyResult();
                // Holds on the only caller's path, because onCheckCompleted branches here only
                // when the legacy result is non-null; a null archive would throw
                // IllegalArgumentException.
                Preconditions.checkArgument(archive != null);
                final InstallState state = archive.getState();

                // A null state would make this enum switch throw NullPointerException rather than
                // report a failure.
                switch (state) {
                    case INSTALLED_CAN_DOWNLOAD:
                    case INSTALLED_MUST_DOWNLOAD:
                    case NOT_INSTALLED_MUST_DOWNLOAD:
                        // Locks the outer session so close cannot null the installer between the
                        // null check and startDownload.
                        synchronized(InstallSessionImpl.this) {
                            if (dataInstallManager != null) {
                                dataInstallManager.startDownload();
                            }
                        }
                        break;
                    // These states end the session at once; no update call is made anywhere in
                    // this class.
                    case INSTALLED_CAN_UPDATE:
                    case INSTALLED_MUST_UPDATE:
                    case INSTALLED_NO_DOWNLOAD:
                    case NOT_INSTALLED_MUST_UPDATE:
                        listener.onCompleted();
                        break;
                    default:
                        listener.onFailed(FailureReason.DATA_MISSING);
                }
            }
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigValid() leave");
        }

        /**
         * Uses the same decision table as handleMasterConfigValid, but reads the state from the
         * check result itself because no legacy ArchiveSet exists.
         */
        private void handleMasterConfigInvalid(final String sender, final InstallCheckResult installStatusHolder) {
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender) == true) {
                final InstallState state = installStatusHolder.getState();
                switch (state) {
                    case INSTALLED_CAN_DOWNLOAD:
                    case INSTALLED_MUST_DOWNLOAD:
                    case NOT_INSTALLED_MUST_DOWNLOAD:
                        synchronized(InstallSessionImpl.this) {
                            if (dataInstallManager != null) {
                                dataInstallManager.startDownload();
                            }
                        }
                        break;
                    case INSTALLED_CAN_UPDATE:
                    case INSTALLED_MUST_UPDATE:
                    case INSTALLED_NO_DOWNLOAD:
                    case NOT_INSTALLED_MUST_UPDATE:
                        listener.onCompleted();
                        break;
                    default:
                        listener.onFailed(FailureReason.DATA_MISSING);
                }
            }
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid() leave");
        }

        @Override
        public void onCheckCompleted(final String sender, final InstallCheckResult installStatusHolder) {
            mLogger.trace("DataInstallListenerImpl#onCheckCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            this.checkResult = installStatusHolder;
            // Whether a legacy ArchiveSet is present decides which handler reads the state; both
            // handlers apply the sender check themselves.
            if (installStatusHolder.getLegacyResult() == null) {
                handleMasterConfigInvalid(sender, installStatusHolder);
            } else {
                handleMasterConfigValid(sender, installStatusHolder);
            }
            mLogger.trace("DataInstallListenerImpl#onCheckCompleted() leave");
        }

        @Override
        public void onCheckAborted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onCheckAborted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onCheckAborted() leave");
        }

        @Override
        public void onCheckStarted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onCheckFailed(final String sender, final DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender) == true) {
                FailureReason reason;
                switch (errorCode) {
                    case CONFIG_NOT_DOWNLOADED:
                    case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
                    case DOWNLOADED_CONFIG_FILE_NOT_LOADED:
                    case INSTALLED_CONFIG_FILE_NOT_LOADED:
                        reason = FailureReason.DATA_MISSING;
                        break;
                    case FILE_SPACE_FULL:
                        reason = FailureReason.STORAGE_FULL;
                        break;
                    case NETWORK_ACCESS_TIMEOUT:
                    case NETWORK_DISCONNECTED:
                        reason = FailureReason.NETWORK_ACCESS;
                        break;
                    case BUSY:
                        reason = FailureReason.BUSY;
                        break;
                    default:
                        reason = FailureReason.UNKNOWN;
                }
                listener.onFailed(reason);
            }
            mLogger.trace("DataInstallListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onDownloadAborted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onDownloadAborted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onDownloadAborted() leave");
        }

        @Override
        public void onDownloadCompleted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onDownloadCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender) == true) {
                // The state set is always NOT_INSTALLED_MUST_DOWNLOAD alone, whichever of the
                // three download states the check reported.
                mConfigModel.loggingDataInstall("CONFIG_DATA_DOWNLOAD_COMPLETED",
                        checkResult,
                        EnumSet.of(InstallState.NOT_INSTALLED_MUST_DOWNLOAD),
                        System.currentTimeMillis() - downloadStartMillis);
                listener.onCompleted();
            }
            mLogger.trace("DataInstallListenerImpl#onDownloadCompleted() leave");
        }

        @Override
        public void onDownloadFailed(final String sender, final DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onDownloadFailed(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender) == true) {
                FailureReason reason;
                // mapped by the ordinal of the error code
                switch (errorCode.ordinal()) {
                    case 5:
                    case 8:
                    case 9:
                        reason = FailureReason.STORAGE_FULL;
                        break;
                    case 1:
                    case 2:
                        reason = FailureReason.NETWORK_ACCESS;
                        break;
                    case 0:
                        reason = FailureReason.BUSY;
                        break;
                    case 3:
                    case 6:
                    case 7:
                    case 11:
                    case 14:
                        reason = FailureReason.DATA_MISSING;
                        break;
                    default:
                        reason = FailureReason.UNKNOWN;
                }
                listener.onFailed(reason);
            }
            mLogger.trace("DataInstallListenerImpl#onDownloadFailed() leave");
        }

        @Override
        public void onDownloadProgress(final String sender, final int percent) {
            mLogger.trace("DataInstallListenerImpl#onDownloadProgress(own:{} sender:{} progress:{}) enter", mRequesterName, sender, percent);
            if (mRequesterName.equals(sender) == true) {
                listener.onProgress(percent);
            }
            mLogger.trace("DataInstallListenerImpl#onDownloadProgress() leave");
        }

        @Override
        public void onDownloadStarted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onCheckFailed(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender) == true) {
                downloadStartMillis = System.currentTimeMillis();
                mConfigModel.loggingDataInstall("CONFIG_DATA_DOWNLOAD_START",
                        checkResult,
                        EnumSet.of(InstallState.NOT_INSTALLED_MUST_DOWNLOAD),
                        0L);
            }
            mLogger.trace("DataInstallListenerImpl#onCheckFailed() leave");
        }

        @Override
        public void onRemoveAborted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onRemoveAborted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onRemoveAborted() leave");
        }

        @Override
        public void onRemoveCompleted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onRemoveCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onRemoveCompleted() leave");
        }

        @Override
        public void onRemoveFailed(final String sender, final DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onRemoveFailed(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onRemoveFailed() leave");
        }

        @Override
        public void onRemoveStarted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onRemoveStarted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onRemoveStarted() leave");
        }

        @Override
        public void onUpdateAborted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onUpdateAborted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onUpdateAborted() leave");
        }

        @Override
        public void onUpdateCompleted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onUpdateCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onUpdateCompleted() leave");
        }

        @Override
        public void onUpdateFailed(final String sender, final DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onUpdateFailed(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onUpdateFailed() leave");
        }

        @Override
        public void onUpdateStarted(final String sender) {
            mLogger.trace("DataInstallListenerImpl#onUpdateStarted(own:{} sender:{}) enter", mRequesterName, sender);
            mLogger.trace("DataInstallListenerImpl#onUpdateStarted() leave");
        }
    }

    /**
     * modelFactory must be non-null and must return a ConfigModel for ModelType.CONFIG; otherwise
     * construction throws.
     */
    public InstallSessionImpl(final Context context, final InstallSession.Listener listener, final ModelFactory modelFactory) {
        mLogger.trace("ctor() enter");
        mContext = context;
        this.listener = listener;
        mConfigModel = (ConfigModel) modelFactory.getModel(ModelType.CONFIG);
        installSettings = AgentConfig.load(mContext);
        // Only callbacks whose sender equals this string reach the Listener.
        mRequesterName = Integer.toString(hashCode());
        mLogger.trace("ctor() leave");
    }

    /**
     * Synchronized so that building the request and swapping the installer cannot interleave with
     * close, stop or the download trigger.
     */
    public synchronized void startInstall(final CharacterInfo info) {
        mLogger.trace("start(dataSetting:{}) enter", info.getId());

        final List<NamedItem> archivesToDownload = new ArrayList<>();
        // Each tag becomes one named archive to request; the empty tag list that start passes
        // yields an empty list.
        for (final String tag : info.getTags()) {
            archivesToDownload.add(new NamedItem(tag));
        }
        final DataInstallRequest req = new DataInstallRequest(
                mContext,
                mContext,
                info.getConfigUrl(),
                installSettings.getAreForConfig(),
                installSettings.getAreForArchive(),
                archivesToDownload,
                "eg");
        // Keeps at most one installer per session, closing the previous one rather than only
        // dropping the reference.
        if (dataInstallManager != null) {
            mLogger.trace("start() previous mDataInstallManager#close()");
            dataInstallManager.close();
        }
        // A new inner listener per installer resets the stored check result and the download start
        // time.
        dataInstallManager = InstallerFactory.create(mRequesterName, req, new DataInstallListenerImpl());
        dataInstallManager.startCheck(true, true);
        mLogger.trace("start() leave");
    }

    @Override
    public void start(final AgentCharacter character) {
        final String url = character.getForcedConfigUrl();
        startInstall(new CharacterInfo(
                character.toString(),
                url != null ? url : installSettings.getConfigPackUrl(character.getArchiveBaseName()),
                new ArrayList<String>()
        ));
    }

    @Override
    public synchronized void close() {
        mLogger.trace("close() enter");
        if (dataInstallManager != null) {
            dataInstallManager.close();
            dataInstallManager = null;
        }
        mLogger.trace("close() leave");
    }

    @Override
    public synchronized void stop() {
        mLogger.trace("stop() enter");
        if (dataInstallManager != null) {
            dataInstallManager.abort();
        }
        mLogger.trace("stop() leave");
    }
}
