/*
 * Checks whether a character's install data is present and current by running a
 * MultiComponentInstaller check and reporting its outcome to two listener styles. The
 * LanguageManager methods take an AgentCharacter and turn it into a CharacterInfo. They then call
 * start, getInstalledConfigVersion or isInstalledConfigAvailable. start replaces any open
 * installer, and the inner InstallEventListener receives its events. Check completion and failure
 * are acted on only when the sender equals this instance's requester name; they update
 * installedCheckResult and notify the StatusListener and InstallCheckListener. Version and
 * availability lookups read installed configs synchronously, from per-tag files under the files
 * directory or through a MasterConfigFetcher, and fall back to -1 or false when nothing can be
 * read.
 */
package jp.co.draratro.agent.client.install.check;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.component.DataInstallRequest;
import com.velnenor.agent.asset.common.data_install.component.InstallListener;
import com.velnenor.agent.asset.common.data_install.component.InstallerFactory;
import com.velnenor.agent.asset.common.data_install.component.MultiComponentInstaller;
import com.velnenor.agent.asset.common.data_install.component.NamedItem;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.masterconfig.ConfigPair;
import com.velnenor.agent.asset.common.data_install.masterconfig.MasterConfigFetcher;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.config.AgentConfig;
import jp.co.draratro.agent.client.config.CharacterInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 言語ライブラリの実装。
 * <p>
 * アセットインストーラープロジェクトの {@link MultiComponentInstaller} クラスを利用して実装されています。
 * そのため、アセットのインストールチェックが実行できます。
 * </p>
 *
 * @see MultiComponentInstaller
 */
public class AssetInstallClient implements LanguageManager {

    /**
     * Android context used for the files directory, for config loading and for every installer,
     * request and fetcher this class builds.
     */
    private final Context mContext;

    /**
     * Loaded once in the constructor; supplies the config pack URL for a character's archive base
     * name and the getAreForConfig and getAreForArchive values passed to requests and fetchers.
     */
    private final AgentConfig installSettings;

    /**
     * ログクラス。
     */
    private final Logger mLogger = LoggerFactory.getLogger(AssetInstallClient.class);

    /**
     * （特殊処理を行うために）各マネージャを区別するための要求者名。
     */
    private final String mRequesterName;


    /**
     * Older status and error listener; may be null, and each event handler checks it before
     * calling onStatus or onError.
     */
    private final LanguageManager.StatusListener deprecatedListener;

    /**
     * Newer listener that receives an InstallCheckResult wrapper or an ErrorSource; may be null
     * and is then skipped.
     */
    private final InstallCheckListener listener;

    /**
     * インストールに関して利用するマネージャクラスのインスタンス。
     */
    private MultiComponentInstaller installManager;

    /**
     * Legacy archive set from the last own check that completed with one; set to null when an own
     * check completes without it or fails.
     */
    private ArchiveSet installedCheckResult;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param deprecatedListener 状態変化通知リスナー
     */
    public AssetInstallClient(final Context context, final LanguageManager.StatusListener deprecatedListener, final InstallCheckListener listener) {
        mLogger.trace("ctor(deprecatedListener:{} listener:{}) enter", deprecatedListener, listener);
        // The listeners are stored as given; the requester name set below comes from this object's
        // hashCode and is compared against each event's sender.
        mContext = context;
        this.deprecatedListener = deprecatedListener;
        this.listener = listener;
        // インストール・チェックに利用するパラメータの用意
        installSettings = AgentConfig.load(mContext);
        // DataInstallManagerを区別するための要求者名を決める。
        mRequesterName = Integer.toString(hashCode());
        mLogger.trace("ctor() leave");
    }

    /**
     * Returns the highest data-install-config version found at eg/<tag>/data-install-config under
     * the files directory for each tag, or -1 when there are no tags or any single file fails to
     * load. Example: tags a and b with versions 3 and 5 give 5; if b fails after a reads 3, the
     * result is -1, not 3.
     */
    private long getArchiveInstalledVersion(CharacterInfo dataSetting) {
        mLogger.trace("getInstalledConfigVersionInCaseOfMasterConfigNotApplied(dataSetting:{}) enter", dataSetting.getId());
        // -1 is the value every version lookup here returns when the version cannot be determined.
        long result = -1;
        for (String archiveName : dataSetting.getTags()) {
            try {
                // 「eg\archiveName\data-install-config」がインストール済みconfigと仮定する。
                File dataInstallConfigFile = new File(mContext.getFilesDir(), "eg" + File.separator + archiveName
                        + File.separator + "data-install-config");
                DataInstallConfig installedConfig = DataInstallConfig.loadFromFile(mContext, dataInstallConfigFile.getAbsolutePath());
                final long installedConfigVersion = installedConfig.getVersion();
                if (result < installedConfigVersion) {
                    result = installedConfigVersion;
                }
                mLogger.trace("getInstalledConfigVersionInCaseOfMasterConfigNotApplied() archiveName:\"{}\" installedConfigVersion:{}",
                        archiveName, installedConfigVersion);
            } catch (DataInstallConfigException | InterruptedException e) {
                mLogger.debug("getInstalledConfigVersionInCaseOfMasterConfigNotApplied() archiveName:\"{}\" {}", archiveName, e);
                // One unreadable archive makes the whole answer unknown, so the maximum gathered
                // so far is thrown away and the loop stops at this tag.
                result = -1;

                break;
            }
        }
        mLogger.trace("getInstalledConfigVersionInCaseOfMasterConfigNotApplied() leave {}", result);
        return result;
    }

    /**
     * Asks for the installed master config version for the character's config URL; when that
     * lookup returns a negative value, reads the version from the tts config file named after the
     * URL's directory instead.
     */
    private long getMasterInstalledVersion(CharacterInfo dataSetting) {
        mLogger.trace("getInstalledConfigVersionInCaseOfMasterConfigApplied(dataSetting:{}) enter", dataSetting.getId());
        final String configUrl = dataSetting.getConfigUrl();
        long result = getInstalledMasterConfigVersion(configUrl);
        if (result < 0) {
            // Master Configのバージョンが取得できない場合、ttsのConfigのバージョンを使用する。
            mLogger.trace("getInstalledConfigVersionInCaseOfMasterConfigApplied() installedConfigVersion is not available, use installedTtsConfigVersion instead.");
            result = getInstalledTtsConfigVersion(configUrl);
        }

        mLogger.trace("getInstalledConfigVersionInCaseOfMasterConfigApplied() leave {}", result);
        return result;
    }

    /**
     * Builds a CharacterInfo named by character.toString() with an empty tag list, which sends
     * getInstalledConfigVersion and isInstalledConfigAvailable down their master config branch. A
     * forced config URL wins; only when it is null is the pack URL taken from the settings by
     * archive base name.
     */
    private CharacterInfo toDataSetting(AgentCharacter character) {
        String configUrl = character.getForcedConfigUrl();
        if (configUrl == null) {
            configUrl = installSettings.getConfigPackUrl(character.getArchiveBaseName());
        }

        return new CharacterInfo(character.toString(), configUrl, new ArrayList<String>());
    }

    /**
     * Opens a MasterConfigFetcher on the eg directory with a listener that does nothing, calls
     * getMasterConfig(false), and returns the installed config's version. A null installed config
     * or a DataInstallException or InterruptedException leaves -1. The try-with-resources closes
     * the fetcher on every path.
     */
    private long getInstalledMasterConfigVersion(final String configUri) {
        mLogger.trace("getInstalledMasterConfigVersion(configUri:\"{}\") enter", configUri);
        long result = -1;
        try (MasterConfigFetcher fetcher = new MasterConfigFetcher(
                mContext, "eg",
                configUri, installSettings.getAreForConfig(),
                new NoOpMasterConfigListener())) {
            final DataInstallConfig installedConfig = fetcher.getMasterConfig(false).getInstalled();
            if (installedConfig != null) {
                result = installedConfig.getVersion();
            }
        } catch (DataInstallException | InterruptedException e) {
            mLogger.debug("getInstalledMasterConfigVersion() {}", e);
        }

        mLogger.trace("getInstalledMasterConfigVersion() leave {}", result);
        return result;
    }

    private long getInstalledTtsConfigVersion(final String configUri) {
        mLogger.trace("getInstalledTtsConfigVersion() enter");
        long result = -1;
        try {
            // ConfigのURLから、Configのベースディレクトリ名（末尾から2番目の要素）を取り出す。
            final String installingConfigBaseDirName = extractConfigDirName(configUri);

            // 「eg/ベースディレクトリ名/tts/data-install-config」を
            // 現在インストール済みのConfig情報であるとみなす。
            final File ttsDataInstallConfigFile = new File(
                    mContext.getFilesDir(),
                    "eg" + File.separator
                            + installingConfigBaseDirName + File.separator
                            + "tts" + File.separator
                            + "data-install-config");
            final DataInstallConfig installedConfig = DataInstallConfig.loadFromFile(
                    mContext, ttsDataInstallConfigFile.getAbsolutePath());
            result = installedConfig.getVersion();
        } catch (final MalformedURLException | DataInstallConfigException | InterruptedException e) {
            mLogger.debug("getInstalledTtsConfigVersion {}", e);
            result = -1;
        }

        mLogger.trace("getInstalledTtsConfigVersion() leave {}", result);
        return result;
    }

    private static String extractConfigDirName(final String url) throws MalformedURLException {
        final String[] split = url.split("/");
        if (3 <= split.length) {
            final String dirName = split[split.length - 2];
            if (0 < dirName.length()) {
                return dirName;
            }
        }

        throw new MalformedURLException();
    }

    /**
     * Turns each tag into a NamedItem, builds a DataInstallRequest rooted at eg, closes any
     * earlier installer, then creates a new one under this instance's requester name and starts a
     * check. Results arrive later through InstallEventListener. Synchronized with close and stop,
     * so installManager is not replaced while another thread closes or aborts it.
     */
    public synchronized void start(CharacterInfo dataSetting) {
        mLogger.trace("start(dataSetting:{}) enter", dataSetting.getId());
        List<NamedItem> archiveSets = new ArrayList<>();
        for (String tag : dataSetting.getTags()) {
            archiveSets.add(new NamedItem(tag));
        }

        final DataInstallRequest request = new DataInstallRequest(mContext, mContext, dataSetting.getConfigUrl(), installSettings.getAreForConfig(), installSettings.getAreForArchive(), archiveSets, "eg");

        // The earlier installer is closed before the field is overwritten; without this it would
        // stay open with no reference left to close it.
        if (installManager != null) {
            mLogger.trace("start() previous mDataInstallManager#close()");
            installManager.close();
        }

        // DataInstallアクションを開始する。
        installManager = InstallerFactory.create(mRequesterName, request, new InstallEventListener());
        // Only a check is started here; the download, remove and update callbacks of
        // InstallEventListener just log.
        installManager.startCheck(true, true);
        mLogger.trace("start() leave");
    }

    /**
     * Picks the lookup by tag count: one or more tags reads the per-archive config files, no tags
     * uses the master config with the tts file as fallback. Returns -1 when the version cannot be
     * determined either way.
     */
    public long getInstalledConfigVersion(final CharacterInfo dataSetting) {
        mLogger.trace("getInstalledConfigVersion(dataSetting:{}) enter", dataSetting.getId());
        long result;
        if (0 < dataSetting.getTags().size()) {
            result = getArchiveInstalledVersion(dataSetting);
        } else {
            // Master Configを利用する場合
            result = getMasterInstalledVersion(dataSetting);
        }
        mLogger.trace("getInstalledConfigVersion() leave {}", result);
        return result;
    }

    @Override
    public void startDownload(AgentCharacter character) {
        // Runs start for the character, so the installer begins a check of the character's config
        // URL with no archive tags.
        start(toDataSetting(character));
    }

    @Override
    public long getProgress(AgentCharacter character) {
        // Reports the installed config version as the progress value; -1 means no installed
        // version could be read.
        return getInstalledConfigVersion(toDataSetting(character));
    }

    @Override
    public synchronized void close() {
        mLogger.trace("close() enter");
        if (installManager != null) {
            installManager.close();
            installManager = null;
        }
        mLogger.trace("close() leave");
    }

    @Override
    public boolean isAvailable(AgentCharacter character) {
        return isInstalledConfigAvailable(toDataSetting(character));
    }

    /**
     * Any tags make the result false without a lookup. With no tags, returns true exactly when the
     * master config fetcher reports an installed config; a fetch exception leaves false. The
     * fetcher is closed by the try-with-resources.
     */
    public boolean isInstalledConfigAvailable(CharacterInfo dataSetting) {
        mLogger.trace("isInstalledConfigAvailable(dataSetting:{}) enter", dataSetting.getId());
        boolean result = false;
        if (0 < dataSetting.getTags().size()) {
            // アーカイブを指定した構成の場合は、利用可能とはみなさない。
            result = false;
        } else {
            // Master Configを利用する場合
            try (MasterConfigFetcher fetcher = new MasterConfigFetcher(
                    mContext, "eg",
                    dataSetting.getConfigUrl(), installSettings.getAreForConfig(),
                    new NoOpMasterConfigListener())) {
                final DataInstallConfig installedConfig = fetcher.getMasterConfig(false).getInstalled();
                result = installedConfig != null;
            } catch (DataInstallException | InterruptedException e) {
                mLogger.debug("isInstalledConfigAvailable() {}", e);
            }
        }
        mLogger.trace("isInstalledConfigAvailable() leave {}", result);
        return result;
    }

    @Override
    public synchronized void stop() {
        mLogger.trace("stop() enter");
        if (installManager != null) {
            installManager.abort();
        }
        mLogger.trace("stop() leave");
    }

    /**
     * {@link InstallListener} の実装クラス。
     * <p>
     * インストールマネージャからのイベントを受け取り、ログ出力およびリスナへの通知をします。
     * </p>
     */
    private final class InstallEventListener implements InstallListener {
        /**
         * コンストラクタ。
         */
        InstallEventListener() {
            mLogger.trace("DataInstallListenerImpl#ctor() enter");
            mLogger.trace("DataInstallListenerImpl#ctor() leave");
        }

        /**
         * Handles an own completion that carries no legacy archive set: clears
         * installedCheckResult, maps the result's state by name onto InstallState for the old
         * listener, and hands the new listener a wrapper built with null.
         */
        private void onCheckCompletedMasterConfigInvalid(String sender, com.velnenor.agent.asset.common.data_install.component.InstallCheckResult e) {
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid(own:{} sender:{}) enter", mRequesterName, sender);

            // Events whose sender differs from this instance's requester name are passed over
            // after logging.
            if (mRequesterName.equals(sender)) {
                installedCheckResult = null;
                if (deprecatedListener != null) {
                    InstallState state;
                    switch (e.getState()) {
                        case NOT_INSTALLED_MUST_DOWNLOAD:
                            state = InstallState.NOT_INSTALLED_MUST_DOWNLOAD;
                            break;
                        case NOT_INSTALLED_MUST_UPDATE:
                            state = InstallState.NOT_INSTALLED_MUST_UPDATE;
                            break;
                        case INSTALLED_MUST_DOWNLOAD:
                            state = InstallState.INSTALLED_MUST_DOWNLOAD;
                            break;
                        case INSTALLED_MUST_UPDATE:
                            state = InstallState.INSTALLED_MUST_UPDATE;
                            break;
                        case INSTALLED_CAN_DOWNLOAD:
                            state = InstallState.INSTALLED_CAN_DOWNLOAD;
                            break;
                        case INSTALLED_CAN_UPDATE:
                            state = InstallState.INSTALLED_CAN_UPDATE;
                            break;
                        case INSTALLED_NO_DOWNLOAD:
                            state = InstallState.INSTALLED_NO_DOWNLOAD;
                            break;
                        case NOT_INSTALLED_NO_DOWNLOAD:
                        // Any state not named above falls into the default and is reported as
                        // NOT_INSTALLED_NO_DOWNLOAD, the same as that named case.
                        default:
                            state = InstallState.NOT_INSTALLED_NO_DOWNLOAD;
                            break;
                    }
                    deprecatedListener.onStatus(state);
                }

                if (listener != null) {
                    InstallStatusWrapper wrapper = new InstallStatusWrapper(null);
                    listener.onCompleted(wrapper);
                }
            }

            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigInvalid() leave");
        }

        /**
         * Handles an own completion that carries a legacy archive set: stores it in
         * installedCheckResult, maps the archive set's own state onto InstallState, and passes the
         * set wrapped to the new listener.
         */
        private void onCheckCompletedMasterConfigValid(String sender, com.velnenor.agent.asset.common.data_install.component.InstallCheckResult e) {
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigValid(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                // インストール状態確認結果に変換する。
                final ArchiveSet archiveSet = e.getLegacyResult();
                // onCheckCompleted routes here only after getLegacyResult was non-null, but the
                // value is read again; a null here throws IllegalArgumentException out of the
                // callback before any listener is notified.
                Preconditions.checkArgument(archiveSet != null);
                installedCheckResult = archiveSet;
                if (deprecatedListener != null) {
                    InstallState state;
                    // The state comes from the archive set here, while the invalid branch uses the
                    // check result's state.
                    switch (archiveSet.getState()) {
                        case NOT_INSTALLED_MUST_DOWNLOAD:
                            state = InstallState.NOT_INSTALLED_MUST_DOWNLOAD;
                            break;
                        case NOT_INSTALLED_MUST_UPDATE:
                            state = InstallState.NOT_INSTALLED_MUST_UPDATE;
                            break;
                        case INSTALLED_MUST_DOWNLOAD:
                            state = InstallState.INSTALLED_MUST_DOWNLOAD;
                            break;
                        case INSTALLED_MUST_UPDATE:
                            state = InstallState.INSTALLED_MUST_UPDATE;
                            break;
                        case INSTALLED_CAN_DOWNLOAD:
                            state = InstallState.INSTALLED_CAN_DOWNLOAD;
                            break;
                        case INSTALLED_CAN_UPDATE:
                            state = InstallState.INSTALLED_CAN_UPDATE;
                            break;
                        case INSTALLED_NO_DOWNLOAD:
                            state = InstallState.INSTALLED_NO_DOWNLOAD;
                            break;
                        case NOT_INSTALLED_NO_DOWNLOAD:
                        default:
                            state = InstallState.NOT_INSTALLED_NO_DOWNLOAD;
                            break;
                    }
                    deprecatedListener.onStatus(state);
                }

                if (listener != null) {
                    InstallStatusWrapper wrapper = new InstallStatusWrapper(archiveSet);
                    listener.onCompleted(wrapper);
                }
            }
            mLogger.trace("DataInstallListenerImpl#onCheckCompletedMasterConfigValid() leave");
        }

        @Override
        public void onCheckAborted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onCheckAborted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onCheckAborted() leave");
        }

        @Override
        public void onCheckCompleted(String sender, com.velnenor.agent.asset.common.data_install.component.InstallCheckResult e) {
            // Dispatches on whether getLegacyResult is null; the requester name filter is applied
            // inside each handler, not here.
            mLogger.trace("DataInstallListenerImpl#onCheckCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            if (e.getLegacyResult() == null) {
                onCheckCompletedMasterConfigInvalid(sender, e);
            } else {
                onCheckCompletedMasterConfigValid(sender, e);
            }
            mLogger.trace("DataInstallListenerImpl#onCheckCompleted() leave");
        }

        @Override
        public void onCheckFailed(String sender, DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter", mRequesterName, sender);
            if (mRequesterName.equals(sender)) {
                // Clears the stored archive set so a failed check leaves no result from an earlier
                // one behind.
                installedCheckResult = null;

                if (deprecatedListener != null) {
                    ErrorCode err;
                    switch (errorCode) {
                        case CONFIG_NOT_DOWNLOADED:
                        case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
                        case DOWNLOADED_CONFIG_FILE_NOT_LOADED:
                        case INSTALLED_CONFIG_FILE_NOT_LOADED:
                            err = ErrorCode.UNSUPPORTED_LANGUAGE;
                            break;
                        case NETWORK_ACCESS_TIMEOUT:
                        case NETWORK_DISCONNECTED:
                            err = ErrorCode.NETWORK_ACCESS;
                            break;
                        case BUSY:
                            err = ErrorCode.BUSY;
                            break;
                        default:
                            err = ErrorCode.UNKNOWN;
                            break;
                    }
                    deprecatedListener.onError(err);
                }

                // This grouping mirrors the switch above; a code handled in only one of them would
                // be reported differently to the two listeners.
                if (listener != null) {
                    ErrorSource.ErrorKind kind;
                    switch (errorCode) {
                        case CONFIG_NOT_DOWNLOADED:
                        case DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED:
                        case DOWNLOADED_CONFIG_FILE_NOT_LOADED:
                        case INSTALLED_CONFIG_FILE_NOT_LOADED:
                            kind = ErrorSource.ErrorKind.UNSUPPORTED_LANGUAGE;
                            break;
                        case NETWORK_ACCESS_TIMEOUT:
                        case NETWORK_DISCONNECTED:
                            kind = ErrorSource.ErrorKind.NETWORK_ACCESS;
                            break;
                        case BUSY:
                            kind = ErrorSource.ErrorKind.BUSY;
                            break;
                        default:
                            kind = ErrorSource.ErrorKind.UNKNOWN;
                            break;
                    }
                    listener.onFailed(new ErrorHolder(kind));
                }
            }
            mLogger.trace("DataInstallListenerImpl#onCheckStarted() leave");
        }

        @Override
        public void onCheckStarted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onCheckStarted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onCheckStarted() leave");
        }

        /**
         * The download, remove and update callbacks below neither filter by sender nor notify
         * anyone; they only log.
         */
        @Override
        public void onDownloadAborted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onDownloadAborted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onDownloadAborted() leave");
        }

        @Override
        public void onDownloadCompleted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onDownloadCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onDownloadCompleted() leave");
        }

        @Override
        public void onDownloadFailed(String sender, DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onDownloadFailed(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onDownloadFailed() leave");
        }

        @Override
        public void onDownloadProgress(String sender, int progress) {
            mLogger.trace("DataInstallListenerImpl#onDownloadProgress(own:{} sender:{} progress:{}) enter",
                    mRequesterName, sender, progress);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onDownloadProgress() leave");
        }

        @Override
        public void onDownloadStarted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onCheckFailed(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onCheckFailed() leave");
        }

        @Override
        public void onRemoveAborted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onRemoveAborted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onRemoveAborted() leave");
        }

        @Override
        public void onRemoveCompleted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onRemoveCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onRemoveCompleted() leave");
        }

        @Override
        public void onRemoveFailed(String sender, DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onRemoveFailed(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onRemoveFailed() leave");
        }

        @Override
        public void onRemoveStarted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onRemoveStarted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onRemoveStarted() leave");
        }

        @Override
        public void onUpdateAborted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onUpdateAborted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onUpdateAborted() leave");
        }

        @Override
        public void onUpdateCompleted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onUpdateCompleted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onUpdateCompleted() leave");
        }

        @Override
        public void onUpdateFailed(String sender, DataInstallErrorCode errorCode) {
            mLogger.trace("DataInstallListenerImpl#onUpdateFailed(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onUpdateFailed() leave");
        }

        @Override
        public void onUpdateStarted(String sender) {
            mLogger.trace("DataInstallListenerImpl#onUpdateStarted(own:{} sender:{}) enter", mRequesterName, sender);
            // リスナを持っておらず、ログを出力する１つの処理しかないので、何もしない。
            mLogger.trace("DataInstallListenerImpl#onUpdateStarted() leave");
        }
    }

    /**
     * Listener with empty callbacks for MasterConfigFetcher, used by the version and availability
     * lookups, which take getMasterConfig's return value directly.
     */
    private final static class NoOpMasterConfigListener implements MasterConfigFetcher.Listener {
        @Override
        public void onGetMasterConfigAborted() {
        }

        @Override
        public void onGetMasterConfigCompleted(ConfigPair configPair, boolean masterConfigUpdateAvailable, boolean updated) {
        }

        @Override
        public void onGetMasterConfigFailed(DataInstallErrorCode errorCode) {
        }

        @Override
        public void onGetMasterConfigStarted() {
        }
    }

}
