/*
 * Tracks the lifecycle of config data installation for one archive base name at a time, and
 * reports on the installed versions. A state object (mConfigInstallState) holds the current phase.
 * Public entry points switch to a new state and then call ConfigInstaller. The installer's
 * callbacks arrive through ConfigDataInstallListener: each is dropped when its result flag is
 * false, otherwise it is forwarded to the current state and, for download and update, timed and
 * logged through EventLogger. Installed versions come from a master config, fetched at a URL built
 * by ConfigUrlBuilder, or else from the TTS data-install-config file. A last-check time stored in
 * UserPreference limits automatic update checks to one per interval.
 */
package jp.co.draratro.agent.client.model.config;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.agent.asset.common.data_install.component.InstallCheckResult;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveInfo;
import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.masterconfig.ConfigPair;
import com.velnenor.agent.asset.common.data_install.masterconfig.MasterConfigFetcher;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.logger.EventLogger;
import jp.co.draratro.agent.client.model.media_player.sysres.GsonSysResloader;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;
import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.client.model.voice.DefaultVoiceCollector;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class ConfigModel extends BaseModel implements ConfigUpdateResponder.ConfigDataInstallListener {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigModel.class);

    /**
     * These four strings are the keys of the SAgentClientLoggingLog entries that
     * loggingDataInstall builds. The download pair is written from the download callbacks and the
     * install pair from the update callbacks.
     */
    public static final String CONFIG_DATA_DOWNLOAD_START = "CONFIG_DATA_DOWNLOAD_START";

    public static final String CONFIG_DATA_DOWNLOAD_COMPLETED = "CONFIG_DATA_DOWNLOAD_COMPLETED";

    public static final String CONFIG_DATA_INSTALL_START = "CONFIG_DATA_INSTALL_START";

    public static final String CONFIG_DATA_INSTALL_COMPLETED = "CONFIG_DATA_INSTALL_COMPLETED";

    /** コンフィグアップデートを実施する間隔[ミリ秒] */
    private static final long CONFIG_UPDATE_CHECK_DURATION_MILLIS = 86400000L;

    /** コンテキスト */
    private final Context mContext;

    /** インストーラ */
    private final ConfigInstaller mConfigInstaller;

    /** モデルプロバイダ */
    private final ModelProvider mModelProvider;

    /** 設定ファイル */
    private final SAgentProperties mSAgentConfig;

    /** イベントロガー */
    private final EventLogger mEventLogger;

    /** 現在のモデルの状態 */
    private ConfigDataInstallState mConfigInstallState;

    /** ログ計測用ダウンロード開始時刻 */
    private long mDownloadStartMillis;

    /** ログ計測用インストール開始時刻 */
    private long mInstallStartMillis;

    /** UserPreference */
    private final UserPreference mUserPreference;

    /** cashed sysres data */
    private Map<String, GsonSysResloader> mCashedSysResDataMap;

    /** チェック対象localeのarchiveBaseName */
    private String mCurrentCheckingArchiveBaseName;

    /** 最後に利用していたtts set archive base name */
    private String mUsingArchiveBaseName;

    /** データをチェックした結果データ情報. ログ出力に利用する. */
    private InstallCheckResult mDataCheckResult;

    /**
     * The model starts in the idle state, so isChecking and isProcessing are false until an entry
     * point such as checkConfigInstall or downloadConfigInstall changes the state.
     */
    public ConfigModel(Context context, ConfigInstaller configInstaller, ModelProvider modelProvider,
            EventLogger eventLogger) {
        super(context);
        mContext = context;
        mConfigInstaller = configInstaller;
        mModelProvider = modelProvider;
        mEventLogger = eventLogger;
        mConfigInstallState = new ConfigDataInstallIdleState();
        mUserPreference = PreferenceFactory.obtain(getContext(), getContext().getPackageName()).getPreference(
                UserPreference.class);
        mCashedSysResDataMap = new HashMap<>();
        // The properties are loaded once, here. The keys INFO_SERVER_CONFIG_BASE_URI and
        // DOWNLOADED_CONFIG_ZIP_PASS are only checked later, at the point of use.
        mSAgentConfig = SAgentConfigLoader.loadProperties2(context);
    }

    /**
     * 端末にインストール済みのTTSデータ一式用のマスター情報バージョンを取得する.
     *
     * @return 端末にインストール済みマスター情報のバージョン値
     * (ファイルが存在しなかったりfilesがnullを返すときなど、なにか問題が発生した場合は-1を返す.）
     */
    private long getInstalledMasterConfigVersion(String voiceArchiveBaseName) {
        long installedMasterConfigVersion = -1;
        // A missing key throws IllegalStateException, which the catch below does not handle, so it
        // reaches the caller instead of producing -1.
        Preconditions.checkState(mSAgentConfig.containsKey("INFO_SERVER_CONFIG_BASE_URI"),
                "Must have config url property.");
        final String baseUrl = mSAgentConfig.get("INFO_SERVER_CONFIG_BASE_URI");
        final String configDir = ((DebugSettingModel) mModelProvider.getModel(ModelType.DEBUG_SETTING)).getConfigUrl();
        // When the debug directory is empty or null the builder leaves it out: base "B/", no debug
        // directory and archive "A" give "B/A/config.pack".
        final String configUrl = new ConfigUrlBuilder().appendConfigBaseUrl(baseUrl).appendDebugDir(configDir)
                .appendArchiveBaseName(voiceArchiveBaseName).build();
        Preconditions.checkState(mSAgentConfig.containsKey("DOWNLOADED_CONFIG_ZIP_PASS"),
                "Must have ARE for config.");
        final String are = mSAgentConfig.get("DOWNLOADED_CONFIG_ZIP_PASS");
        // The fetcher is opened with try-with-resources, so it is closed even when
        // getMasterConfig throws.
        try (MasterConfigFetcher masterConfigManager =
                new MasterConfigFetcher(mContext, "eg", configUrl, are,
                        new DataInstallMasterConfigManagerListenerImpl())) {
            // No installed config, a null from getInstalled, leaves the -1 set above.
            final DataInstallConfig installedConfig = masterConfigManager.getMasterConfig(false).getInstalled();
            if (installedConfig != null) {
                installedMasterConfigVersion = installedConfig.getVersion();
            }
        } catch (DataInstallException | InterruptedException e) {
            // A fetch failure is only logged at debug level; the caller then sees -1 and
            // getInstalledConfigVersion falls back to the TTS file.
            mLogger.debug("getInstalledMasterConfigVersion() {}", e);
        }
        mLogger.trace("getInstalledMasterConfigVersion() return {}", installedMasterConfigVersion);
        return installedMasterConfigVersion;
    }

    /**
     * {@link MasterConfigFetcher} listener. The callbacks are not used in
     * {@link #getInstalledMasterConfigVersion(String)}.
     */
    private static final class DataInstallMasterConfigManagerListenerImpl implements MasterConfigFetcher.Listener {

        @Override
        public void onGetMasterConfigCompleted(ConfigPair configPair, boolean isMasterConfigUpdated,
                boolean isInsufficientSpaceRequired) {
        }

        @Override
        public void onGetMasterConfigAborted() {
        }

        @Override
        public void onGetMasterConfigStarted() {
        }

        @Override
        public void onGetMasterConfigFailed(DataInstallErrorCode dataInstallErrorCode) {
        }
    }

    /**
     * 端末にインストール済みのTTSデータ一式のバージョンを取得する.
     *
     * @return 端末にインストール済みTTSデータ一式のデータのバージョン値
     * (ファイル等の問題が発生してインストール済みのコンフィグデータが読み込めない場合は-1を返す.）
     */
    private long getInstalledTtsConfigVersion(String voiceArchiveBaseName) {
        long installedTtsConfigVersion;
        try {
            // Path is <filesDir>/eg/<archive base name>/tts/data-install-config, the same file
            // that isNecessaryToUpdateTTS reads.
            File ttsConfigFile = new File(mContext.getFilesDir(), "eg" + File.separator
                    + voiceArchiveBaseName + File.separator + "tts" + File.separator
                    + "data-install-config");
            installedTtsConfigVersion = DataInstallConfig.loadFromFile(mContext, ttsConfigFile.getAbsolutePath())
                    .getVersion();
        } catch (DataInstallConfigException | InterruptedException e) {
            mLogger.debug("getInstalledTtsConfigVersion {}", e);
            // A missing or unreadable file gives -1, the same failure value as the master config
            // lookup.
            installedTtsConfigVersion = -1;
        }
        mLogger.trace("getInstalledTtsConfigVersion() return {}", installedTtsConfigVersion);

        return installedTtsConfigVersion;
    }

    /**
     * 前回のチェック時刻を元に、チェックが必要かどうかを判断する.
     *
     * @return true:チェックが必要な状態
     */
    private boolean isNecessaryToCheckConfigUpdate() {
        long lastCheckTime = mUserPreference.getLongValue("config_check_time_key");
        // Example with the 86400000 ms interval: last check at 1000 and now at 86401000 gives a
        // difference of exactly 86400000. Because the test is <=, a check is due.
        boolean needCheck = (CONFIG_UPDATE_CHECK_DURATION_MILLIS <= System.currentTimeMillis() - lastCheckTime);
        mLogger.debug("isNecessaryToCheckConfigUpdate() : needCheck={}", needCheck);
        return needCheck;
    }

    /**
     * インストール済みTTSコンフィグのベースURLと現在設定されているロケールを元に、TTSデータの更新が必要かどうかを判断する.
     *
     * @return true:更新が必要な状態
     */
    private boolean isNecessaryToUpdateTTS() {
        String slpServerUrl = mSAgentConfig.get("INFO_SERVER_CONFIG_BASE_URI");
        // The same property that getInstalledMasterConfigVersion requires; here a missing value
        // throws NullPointerException.
        Preconditions.checkNotNull(slpServerUrl);
        VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        Locale locale = voiceModel.getCurrentLocale();
        // A null or empty locale means there is no voice to compare, so no update is reported.
        if (locale == null) {
            return false;
        } else if ("".equals(locale.toString())) {
            return false;
        }

        // When setCurrentConfig has not yet named an archive, the name is taken from the default
        // voice for the current locale. It stays in the field, so the sysres cache key changes
        // too.
        if (StringUtils.isEmpty(mUsingArchiveBaseName)) {
            DefaultVoiceCollector collector = new DefaultVoiceCollector(mContext);
            mUsingArchiveBaseName = collector.getVoiceObject(voiceModel.getCurrentLocale()).getArchiveBaseName();
        }
        try {
            String ttsPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "eg"
                    + File.separator + mUsingArchiveBaseName + File.separator + "tts" + File.separator
                    + "data-install-config";
            DataInstallConfig cfg = DataInstallConfig.loadFromFile(mContext, ttsPath);
            String configBaseUrl = cfg.getConfigBaseUrl();
            // Example: an installed base URL containing "/v4/" with a server URL containing "/v5/"
            // returns false before the strings are compared.
            if (configBaseUrl.contains("/v4/") && slpServerUrl.contains("/v5/")) {
                return false;
            } else if (!slpServerUrl.replace("PreProd/", "").equals(configBaseUrl)) {
                return true;
            }
        } catch (DataInstallConfigException | InterruptedException ex) {
            // A load failure is logged as an error and falls through to false, the same result as
            // matching URLs.
            mLogger.error("couldn't get DataInstallConfig", ex);
        }
        return false;
    }

    /**
     * Whether TTS resources is necessary to be checked or not.
     *
     * @return true if TTS resources is necessary to be checked
     */
    private boolean needsCheckTTSResourceUpdating() {
        // The same locale test as the early returns of isNecessaryToUpdateTTS, without reading the
        // installed file.
        VoiceModel voiceModel = (VoiceModel) mModelProvider.getModel(ModelType.VOICE);
        Locale locale = voiceModel.getCurrentLocale();
        return (locale != null && !"".equals(locale.toString()));
    }

    public void removeCashedSysResData() {
        // The cache is keyed by whatever mUsingArchiveBaseName holds at call time. HashMap accepts
        // a null key, so these three methods also work before a name is set.
        mCashedSysResDataMap.remove(mUsingArchiveBaseName);
    }

    public void setCashedSysResData(GsonSysResloader gsr) {
        mCashedSysResDataMap.put(mUsingArchiveBaseName, gsr);
    }

    public GsonSysResloader getCashedSysResData() {
        return mCashedSysResDataMap.get(mUsingArchiveBaseName);
    }

    public void setCurrentConfig(String archiveBaseName) {
        // Switching the name does not clear the cache; it only changes which entry the get, set
        // and remove methods reach.
        mUsingArchiveBaseName = archiveBaseName;
        mLogger.trace("setCurrentConfig:  mUsingArchiveBaseName = {}", mUsingArchiveBaseName);
    }

    /**
     * アーカイブのバージョンを取得する. 現在は常に-1を返す.
     *
     * @param currentArchiveBaseName 現在Localeに紐づいたarchive basename
     */
    public long getInstalledArchiveVersion(String currentArchiveBaseName) {
        return -1;
    }

    /**
     * コンフィグデータ上の、現在のコンフィグ情報のバージョンを取得する.
     *
     * @param currentArchiveBaseName 現在Localeに紐づいたarchive basename
     */
    public long getInstalledConfigVersion(String currentArchiveBaseName) {
        long installedConfigVersion;
        installedConfigVersion = getInstalledMasterConfigVersion(currentArchiveBaseName);
        // Master config first, TTS file as fallback. Master -1 and TTS 3 give 3; if both fail the
        // result stays -1.
        if (installedConfigVersion < 0) {
            installedConfigVersion = getInstalledTtsConfigVersion(currentArchiveBaseName);
        }
        mLogger.trace("getInstalledConfigVersion() return {}", installedConfigVersion);
        return installedConfigVersion;
    }

    void updateConfigInstall() {
        // The state is set before the installer is called, so the update callbacks are delivered
        // to the updating state.
        changeState(new ConfigDataInstallUpdatingState());
        mConfigInstaller.configDataInstallUpdate();
        // The cache entry for the current archive is dropped, so getCashedSysResData returns null
        // until setCashedSysResData stores new data.
        mCashedSysResDataMap.remove(mUsingArchiveBaseName);
    }

    public void removeConfigInstall() {
        changeState(new ConfigDataInstallRemovingState());
        mConfigInstaller.configDataInstallRemove();
    }

    void removeAfterChecked() {
        // Unlike removeConfigInstall, the state is left as it is, so the removal callbacks go to
        // whichever state is current.
        mLogger.trace("removeAfterChecked()");
        mConfigInstaller.configDataInstallRemove();
    }

    void updateConfigCheckTime(InstallState overallInstallState) {
        mLogger.debug("updateConfigCheckTime() : state={}", overallInstallState);
        // The time is recorded only for a current-locale check. mCurrentCheckingArchiveBaseName is
        // set by checkCurrentConfigUpdate and cleared after the check callbacks dispatch to the
        // state, so only a call made during that dispatch sees it. Must-download states leave the
        // time unchanged, so isNecessaryToCheckConfigUpdate stays true.
        if (mCurrentCheckingArchiveBaseName == null) {
            mLogger.debug("updateConfigCheckTime() : not current locale update");
        } else if (EnumSet.of(InstallState.INSTALLED_MUST_DOWNLOAD, InstallState.NOT_INSTALLED_MUST_DOWNLOAD)
                .contains(overallInstallState)) {
            // ダウンロードが必要な状態の場合はチェック処理を実施し続ける
            mLogger.debug("updateConfigCheckTime() : not update last check time. state={}", overallInstallState);
        } else {
            // ダウンロードが不要な場合は最終チェック時刻を更新する
            mUserPreference.setLongValue("config_check_time_key", System.currentTimeMillis());
            mLogger.debug("updateConfigCheckTime() : update last check time. state={}", overallInstallState);
        }
    }

    @Override
    public void onUpdateStarted(boolean result) {
        // Every installer callback in this class returns at once on a false result, so neither the
        // state nor the timing fields change.
        if (!result) {
            return;
        }
        mLogger.debug("onUpdateStarted: {}", mConfigInstallState);
        // The state handler runs first; then the start time is taken for the duration that
        // onUpdateCompleted logs.
        mConfigInstallState.onUpdateStarted(this);

        mInstallStartMillis = System.currentTimeMillis();
        // Only archives that the last check result marked NOT_INSTALLED_MUST_DOWNLOAD or
        // NOT_INSTALLED_MUST_UPDATE are listed. The 0 duration leaves out the time suffix.
        loggingDataInstall(CONFIG_DATA_INSTALL_START, mDataCheckResult, EnumSet.of(
                InstallState.NOT_INSTALLED_MUST_DOWNLOAD, InstallState.NOT_INSTALLED_MUST_UPDATE), 0);
    }

    @Override
    public void onUpdateFailed(boolean result, DataInstallErrorCode code) {
        if (!result) {
            return;
        }
        mLogger.debug("onUpdateFailed: {}", mConfigInstallState);
        // Update, remove, download and check failures all go to the same onFailed handler; the
        // current state decides what the error means.
        mConfigInstallState.onFailed(this, code);
    }

    @Override
    public void onUpdateCompleted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onUpdateCompleted: {}", mConfigInstallState);
        mConfigInstallState.onUpdateCompleted(this);

        loggingDataInstall(CONFIG_DATA_INSTALL_COMPLETED, mDataCheckResult, EnumSet.of(
                InstallState.NOT_INSTALLED_MUST_DOWNLOAD, InstallState.NOT_INSTALLED_MUST_UPDATE),
                System.currentTimeMillis() - mInstallStartMillis);
    }

    @Override
    public void onUpdateAborted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onUpdateAborted: {}", mConfigInstallState);
        // Aborts from every phase share the state's onAborted handler.
        mConfigInstallState.onAborted(this);
    }

    @Override
    public void onRemoveStarted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onRemoveStarted: {}", mConfigInstallState);
        mConfigInstallState.onRemoveStarted(this);
    }

    @Override
    public void onRemoveFailed(boolean result, DataInstallErrorCode code) {
        if (!result) {
            return;
        }
        mLogger.debug("onRemoveFailed: {}", mConfigInstallState);
        mConfigInstallState.onFailed(this, code);
    }

    @Override
    public void onRemoveCompleted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onRemoveCompleted: {}", mConfigInstallState);
        // The removal result goes to the current state, usually the removing state set by
        // removeConfigInstall.
        mConfigInstallState.onRemoveCompleted(this);
    }

    @Override
    public void onRemoveAborted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onRemoveAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);
    }

    @Override
    public void onCheckStarted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onCheckStarted state: {}", mConfigInstallState);
        mConfigInstallState.onCheckStarted(this);
    }

    @Override
    public synchronized void onCheckFailed(boolean result, DataInstallErrorCode dataInstallErrorCode) {
        if (!result) {
            return;
        }

        mLogger.debug("onCheckFailed: mConfigInstallState={}, error={}", mConfigInstallState, dataInstallErrorCode);
        mConfigInstallState.onFailed(this, dataInstallErrorCode);
        // Cleared only after the state has handled the failure, so code running inside the handler
        // can still see which archive was checked.
        mCurrentCheckingArchiveBaseName = null;
    }

    /**
     * @param result 処理結果
     * @param checkResult チェック結果
     */
    @Override
    public synchronized void onCheckCompleted(boolean result, InstallCheckResult checkResult) {
        if (!result) {
            return;
        }
        mLogger.debug("onCheckCompleted: {}", mConfigInstallState);
        // Stored before dispatch, so a download or update started by the state handler logs
        // against this result.
        mDataCheckResult = checkResult;
        mConfigInstallState.onCheckCompleted(this, checkResult.getState());
        mCurrentCheckingArchiveBaseName = null;
    }

    @Override
    public synchronized void onCheckAborted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onCheckAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);
        mCurrentCheckingArchiveBaseName = null;
    }

    @Override
    public void onDownloadStarted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onDownloadStarted: {}", mConfigInstallState);
        mConfigInstallState.onDownloadStarted(this);

        // The start time for the duration that onDownloadCompleted logs.
        mDownloadStartMillis = System.currentTimeMillis();
        // The download log lists only archives in NOT_INSTALLED_MUST_DOWNLOAD, unlike the install
        // log, which also includes NOT_INSTALLED_MUST_UPDATE.
        loggingDataInstall(CONFIG_DATA_DOWNLOAD_START, mDataCheckResult,
                EnumSet.of(InstallState.NOT_INSTALLED_MUST_DOWNLOAD), 0);
    }

    @Override
    public void onDownloadProgress(boolean result, int progressPercent) {
        if (!result) {
            return;
        }
        mLogger.debug("onDownloadProgress: mConfigInstallState={}, progressPercents={}", mConfigInstallState,
                progressPercent);
        // The percentage is passed on unchanged; this class does not keep it.
        mConfigInstallState.onDownloadProgress(this, progressPercent);
    }

    @Override
    public void onDownloadFailed(boolean result, DataInstallErrorCode code) {
        if (!result) {
            return;
        }
        mLogger.debug("onDownloadFailed: mConfigInstallState={}, error={}", mConfigInstallState, code);
        mConfigInstallState.onFailed(this, code);
    }

    @Override
    public void onDownloadCompleted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onDownloadCompleted: {}", mConfigInstallState);
        mConfigInstallState.onDownloadCompleted(this);

        loggingDataInstall(CONFIG_DATA_DOWNLOAD_COMPLETED, mDataCheckResult,
                EnumSet.of(InstallState.NOT_INSTALLED_MUST_DOWNLOAD),
                System.currentTimeMillis() - mDownloadStartMillis);
    }

    @Override
    public void onDownloadAborted(boolean result) {
        if (!result) {
            return;
        }
        mLogger.debug("onDownloadAborted: {}", mConfigInstallState);
        mConfigInstallState.onAborted(this);
    }

    /**
     * 現在のストレージ上のコンフィグ情報をチェックする.<br>
     *
     * @param needHashCheck ハッシュチェック必要性可否
     * @param needDownloadableCheck ダウンロード可否チェックの必要性
     * @param archiveBaseName チェック対象archive base name
     * @param configBaseUrlOverride configBaseUrlの上書き
     */
    public synchronized void checkConfigInstall(String archiveBaseName, boolean needHashCheck,
            boolean needDownloadableCheck, String configBaseUrlOverride) {
        mLogger.trace(
                "checkConfigInstall() : checkingArchiveBaseName={}, hashCheck={}, downloadableCheck={}",
                archiveBaseName, needHashCheck, needDownloadableCheck);
        // A check request is ignored with a warning while another check, a download, an update or
        // a removal is running; nothing is queued.
        if (isChecking()) {
            mLogger.warn("checkConfigInstall() :now checking");
        } else if (isProcessing()) {
            mLogger.warn("checkConfigInstall() :now processing[{}]", mConfigInstallState);
        } else {
            // The checking state is set before the installer is called, so the check callbacks
            // reach it. The installer is first pointed at the archive, the debug config directory
            // and the optional base URL override.
            changeState(new ConfigDataInstallCheckingState());

            DebugSettingModel debugSettingModel = (DebugSettingModel) mModelProvider
                    .getModel(ModelType.DEBUG_SETTING);
            mConfigInstaller.setArchiveBaseName(archiveBaseName, debugSettingModel.getConfigUrl(),
                    configBaseUrlOverride);
            mConfigInstaller.configDataInstallCheck(needHashCheck, needDownloadableCheck);
        }
    }

    public synchronized void checkCurrentConfigUpdate(String currentArchiveBaseName) {
        // A current-locale check skips the hash check, asks for the downloadable check and has no
        // override.
        checkConfigInstall(currentArchiveBaseName, false, true, null);
        // Marking the archive lets updateConfigCheckTime record the check time while this check's
        // callbacks are handled.
        mCurrentCheckingArchiveBaseName = currentArchiveBaseName;
    }

    public boolean checkTTSUpdateIsNecessary(ConfigEvent event) {
        boolean needUpdate = isNecessaryToUpdateTTS();
        // The event is posted only when an update is needed and an event was given; the result is
        // returned either way.
        if (needUpdate && event != null) {
            postEvent(event);
        }
        return needUpdate;
    }

    /**
     * 既にチェックが行われているかを返す.</br>
     *
     * @return 既にチェックが行われている場合true
     */
    public boolean isChecking() {
        return mConfigInstallState instanceof ConfigDataInstallCheckingState;
    }

    /**
     * コンフィグのダウンロード中かを返す.</br>
     *
     * @return ダウンロード中の場合true
     */
    public boolean isDownloading() {
        return mConfigInstallState instanceof ConfigDataInstallDownloadingState;
    }

    /**
     * データのインストール中かを返す.</br>
     *
     * @return インストール中の場合true
     */
    public boolean isUpdating() {
        return mConfigInstallState instanceof ConfigDataInstallUpdatingState;
    }

    /**
     * コンフィグを削除している状態かを返す.</br>
     *
     * @return 削除中の場合
     */
    public boolean isRemoving() {
        return mConfigInstallState instanceof ConfigDataInstallRemovingState;
    }

    /**
     * なんらかの処理が実施されている状態かを返す.</br>
     *
     * @return 少なくとも何らかの処理が実施されている場合
     */
    public boolean isProcessing() {
        // A check in progress does not count as processing, so checkConfigInstall tests isChecking
        // separately.
        return isDownloading() || isUpdating() || isRemoving();
    }

    /**
     * IdleStateに遷移させる.
     */
    public void abortConfigInstall() {
        // The state becomes idle before the abort, so any aborted callback is handled by the idle
        // state.
        changeState(new ConfigDataInstallIdleState());
        mConfigInstaller.configDataInstallAbort();
    }

    /**
     * コンフィグのダウンロードを開始する.
     */
    public void downloadConfigInstall() {
        changeState(new ConfigDataInstallDownloadingState());
        // The state is set first, so the download callbacks reach the downloading state.
        mConfigInstaller.configDataInstallDownload();
    }

    void changeState(ConfigDataInstallState nextState) {
        mLogger.debug("changeState {} ⇒ {}", mConfigInstallState, nextState);
        // Any state can follow any other; no transition is checked here.
        mConfigInstallState = nextState;
    }

    public ConfigDataInstallState getConfigInstallState() {
        return mConfigInstallState;
    }

    /**
      * モデルの実行タイミングにコンフィグアップデートの実行が必要かどうかをチェックし、<br>
     * 必要な場合は動作させる.
     */
    public void runConfigUpdateWhenNecessary() {
        // Nothing is posted while a download, update or removal runs. Otherwise the event goes out
        // only after the interval, and the check itself is left to whoever handles
        // CONFIG_UPDATE_CHECK.
        if (isProcessing()) {
            mLogger.warn("runConfigUpdateWhenNecessary(): config is processing");
        } else if (isNecessaryToCheckConfigUpdate()) {
            mLogger.trace("runConfigUpdateWhenNecessary() : postEvent CONFIG_UPDATE_CHECK");
            postEvent(new ConfigEvent(ConfigEvent.ConfigEventType.CONFIG_UPDATE_CHECK));
        }
    }

    @Override
    public String toString() {
        // Only the mutable fields are shown; the context and the collaborators are left out.
        return MoreObjects.toStringHelper(ConfigModel.class)
                .add("mConfigInstallState", mConfigInstallState)
                .add("mDownloadStartMillis", mDownloadStartMillis)
                .add("mInstallStartMillis", mInstallStartMillis)
                .add("mCashedSysResDataMap", mCashedSysResDataMap)
                .add("mUsingArchiveBaseName", mUsingArchiveBaseName)
                .add("mCurrentCheckingArchiveBaseName", mCurrentCheckingArchiveBaseName)
                .toString();
    }

    public String getUsingArchiveBaseName() {
        return mUsingArchiveBaseName;
    }

    public void removeConfigInstall(String archiveBaseName) {
        mLogger.trace("removeConfigInstall() : archiveBaseName={}", archiveBaseName);
        // Unlike the no-argument overload, this one asks the installer for a check with hash and
        // downloadable checks off, not a removal. The check callbacks are then handled by the
        // removing state; removeAfterChecked issues the removal while keeping the current state.
        changeState(new ConfigDataInstallRemovingState());
        DebugSettingModel debugSettingModel = (DebugSettingModel) mModelProvider
                .getModel(ModelType.DEBUG_SETTING);
        mConfigInstaller.setArchiveBaseName(archiveBaseName, debugSettingModel.getConfigUrl(), null);
        mConfigInstaller.configDataInstallCheck(false, false);
    }

    public void loggingDataInstall(String key, InstallCheckResult checkResult,
            Set<InstallState> target, long milliseconds) {
        // Without a legacy result nothing is logged, whatever the key.
        ArchiveSet masterConfig = checkResult.getLegacyResult();

        if (masterConfig != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            int index = 0;
            // Builds "{id:version,...}" from archives whose state is in target. Example: a v2 and
            // c v7 in target, b v5 not, with 1500 ms, gives "{a:2,c:7}:1500".
            for (ArchiveInfo archive : masterConfig.getArchives()) {
                if (target.contains(archive.getState())) {
                    DataInstallArchive dia = archive.getConfig();
                    // index starts at 0, so only entries after the first are preceded by a comma.
                    sb.append(index++ == 0 ? "" : ",");
                    sb.append(dia.getId()).append(":").append(dia.getVersion());
                }
            }
            sb.append("}");
            // ミリ秒数が0の場合は時間表示部分付与しない
            sb.append(milliseconds == 0 ? "" : ":" + String.valueOf(milliseconds));
            SAgentClientLoggingLog log = new SAgentClientLoggingLog(key, sb.toString());

            mLogger.trace("loggingDataInstall() key:\"{}\" value:\"{}\"", key, sb.toString());
            mEventLogger.logging(log);
        } else {
            mLogger.debug("loggingDataInstall() masterConfig is not available");
        }
    }
}
