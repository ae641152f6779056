/*
 * Decides which copies of one archive are usable and hands them to an InstallJudge, which derives
 * the install state from them. The private check loads the installed and the downloaded config
 * files, and keeps each archive only when every content file under its directory passes the length
 * check and, when hash checking is on, the hash check. A config that cannot be loaded just leaves
 * that copy null. The downloadable copy comes from the supplied master config, or else from a
 * freshly downloaded config when downloadable checking is requested. The public overloads forward
 * to check, and verifyArchive and verifyContent compare one file's hash with a recorded hash.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor.check;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfig;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigNetworkAccessTimeoutException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallConfigNetworkDisconnectedException;
import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallContent;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallErrorCode;
import com.velnenor.agent.asset.common.data_install.data_install_executor.DataInstallException;
import com.velnenor.agent.asset.common.data_install.simple_components.file_hash.FileHasher;
import com.velnenor.agent.asset.common.data_install.simple_components.file_hash.SimpleFileHashException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every method is static, so callers use the class name; the single constant holds no state.
 */
public enum InstallChecker {
    INSTANCE;

    private static final Logger sLogger = LoggerFactory.getLogger(InstallChecker.class);

    /**
     * ・ローカルにインストールされているアーカイブと、ダウンロードしてすぐのアーカイブ、ダウンロード可能なアーカイブの状態を判定します。<br>
     * 
     * @param context Android の Context
     * @param filesDirContext 設定ファイルの読み込みに使う Context
     * @param archiveId 判定対象のアーカイブID.
     * @param configUrl ダウンロード可能なアーカイブを記述した設定ファイルのURL.
     * @param downloadTargetFilePath ダウンロードしたファイルの保存先（DataInstallConfig.download()に使う）
     * @param masterConfig Masterとして使うことが出来る DataInstallConfig
     * @param installedConfigFilePath インストール済みの設定ファイルのパス.
     * @param downloadedConfigFilePath ダウンロードした設定ファイルのパス.
     * @param installedDirPath インストール済みのアーカイブのディレクトリのパス.
     * @param downloadedDirPath ダウンロードしたアーカイブのディレクトリのパス.
     * @param isHashChecked true:各コンテンツファイルのハッシュもチェックする / false:存在とサイズだけチェックする
     * @param isDownloadableChecked true:masterConfig が無ければコンフィグファイルをダウンロードして Downloadable を取得する。
     * @return 現状を判定したインスタンス
     * @throws DataInstallException 何か起きたら
     */
    private static InstallJudge check(Context context, Context filesDirContext, String archiveId, String configUrl,
            String downloadTargetFilePath, DataInstallConfig masterConfig, String installedConfigFilePath,
            String downloadedConfigFilePath, String installedDirPath, String downloadedDirPath,
            boolean isHashChecked, boolean isDownloadableChecked) throws DataInstallException,
            InterruptedException {

        sLogger.trace(
                "check(archiveId:\"{}\" configUri:\"{}\" installedConfigFilePath:\"{}\" downloadedConfigFilePath:\"{}\" installedDirPath:\"{}\" downloadedDirPath:\"{}\" hashCheck:{} downloadableCheck:{}) enter",
                archiveId, configUrl, installedConfigFilePath, downloadedConfigFilePath, installedDirPath,
                downloadedDirPath, isHashChecked, isDownloadableChecked);

        // Stays null if anything below throws, so the finally block then logs null as the state.
        InstallJudge result = null;
        try {
            DataInstallArchive installedArchive = null;
            DataInstallArchive downloadedArchive = null;
            // Stays null when masterConfig is null and isDownloadableChecked is false, and
            // InstallJudge then treats nothing as downloadable.
            DataInstallArchive downloadableArchive = null;

            // Any DataInstallConfigException while loading is logged and leaves installedArchive
            // null, so an unloadable installed config counts as "not installed" rather than an
            // error.
            try {
                // Local にインストールされているアーカイブが有効かどうかをチェック
                DataInstallConfig dpc = DataInstallConfig
                        .loadFromFile(filesDirContext, installedConfigFilePath);
                installedArchive = dpc.findArchive(archiveId);
                // If findArchive yields null, verifyArchiveContents returns false, so the slot
                // simply stays null; the same happens when any content file fails its check.
                if (!verifyArchiveContents(installedArchive, installedDirPath, isHashChecked)) {
                    installedArchive = null;
                }
            } catch (DataInstallConfigException e) {
                sLogger.debug("check() no installedArchive: {} cause:{}",
                        e.getClass().getSimpleName(), null == e.getCause() ? null : e.getCause().getClass().getSimpleName());
            }

            // Handled independently of the installed copy: a failure here leaves installedArchive
            // as it was.
            try {
                // ダウンロードしてきたコンテンツ情報をチェック
                DataInstallConfig dpc = DataInstallConfig.loadFromFile(filesDirContext, downloadedConfigFilePath);
                downloadedArchive = dpc.findArchive(archiveId);
                if (!verifyArchiveContents(downloadedArchive, downloadedDirPath, isHashChecked)) {
                    downloadedArchive = null;
                }
            } catch (DataInstallConfigException e) {
                sLogger.debug("check() no downloadedArchive: {} cause:{}",
                        e.getClass().getSimpleName(), null == e.getCause() ? null : e.getCause().getClass().getSimpleName());
            }

            // Downloadable の取得
            if (masterConfig != null) {
                // masterConfig takes priority: when present it is used even if
                // isDownloadableChecked is true, and no config is downloaded.
                sLogger.trace("check() use masterConfig");
                downloadableArchive = masterConfig.findArchive(archiveId);
            } else if (isDownloadableChecked) {
                sLogger.trace("check() no masterConfig");
                // Unlike the local loads, a failure to get the remote config ends the check: each
                // of the two network exceptions maps to its own error code, and any other config
                // failure maps to CONFIG_NOT_DOWNLOADED.
                try {
                    DataInstallConfig dataInstallConfig = DataInstallConfig
                            .download(context, configUrl, downloadTargetFilePath);
                    downloadableArchive = dataInstallConfig.findArchive(archiveId);
                } catch (DataInstallConfigNetworkDisconnectedException e) {
                    throw new DataInstallException(e, DataInstallErrorCode.NETWORK_DISCONNECTED);
                } catch (DataInstallConfigNetworkAccessTimeoutException e) {
                    throw new DataInstallException(e, DataInstallErrorCode.NETWORK_ACCESS_TIMEOUT);
                } catch (DataInstallConfigException e) {
                    throw new DataInstallException(e, DataInstallErrorCode.CONFIG_NOT_DOWNLOADED);
                }
            }

            // Reached only after all three lookups finish; InstallJudge computes its state in its
            // own constructor.
            result = new InstallJudge(installedArchive, downloadedArchive, downloadableArchive, isHashChecked,
                    isDownloadableChecked);

        } catch (InterruptedException | DataInstallException e) {
            // Logs only the exception's type and its cause's type, then rethrows the same
            // exception unchanged.
            sLogger.debug(
                    "check() {} cause:{}",
                    e.getClass().getSimpleName(), null == e.getCause() ? null : e.getCause().getClass().getSimpleName());

            throw e;
        } finally {
            // Runs on both the normal and the exception path.
            sLogger.trace(
                    "check() leave {}",
                    result == null ? null : result.getState());
        }
        return result;
    }

    @Deprecated
    public static InstallJudge check(Context context, Context filesDirContext, String archiveId, String configUrl,
            String downloadTargetFilePath, String installedConfigFilePath,
            String downloadedConfigFilePath, String installedDirPath, String downloadedDirPath,
            boolean isHashChecked, boolean isDownloadableChecked) throws DataInstallException,
            InterruptedException {
        // Passes a null masterConfig, so the downloadable copy is fetched through configUrl only
        // when isDownloadableChecked is true.
        return check(context, filesDirContext, archiveId, configUrl,
                downloadTargetFilePath, null, installedConfigFilePath,
                downloadedConfigFilePath, installedDirPath, downloadedDirPath,
                isHashChecked, isDownloadableChecked);
    }

    /**
     * Passes isDownloadableChecked as true with an empty configUrl, so with a null masterConfig
     * download is called with an empty URL and target path.
     */
    public static InstallJudge check(Context context, String archiveId,
            DataInstallConfig masterConfig,
            String installedConfigFilePath,
            String downloadedConfigFilePath,
            String installedDirPath,
            String downloadedDirPath,
            boolean isHashChecked) throws DataInstallException, InterruptedException {
        String configUrl = "";
        String downloadTargetFilePath = "";

        // The one Context serves both for the download and for reading the config files.
        return check(context, context, archiveId, configUrl,
                downloadTargetFilePath, masterConfig, installedConfigFilePath,
                downloadedConfigFilePath, installedDirPath, downloadedDirPath, isHashChecked, true);
    }

    /**
     * アーカイブのハッシュとファイルのハッシュを比較する
     * 
     * @param dataInstallArchive アーカイブ
     * @param filePath 検証するファイルのパス
     * @return ハッシュが一致すればtrue
     * @throws InterruptedException 割り込まれた場合
     */
    public static boolean verifyArchive(DataInstallArchive dataInstallArchive, String filePath)
            throws InterruptedException {
        // Guava's checkNotNull throws NullPointerException when the archive has no hash, so
        // verifyFileHash never gets a null expected hash.
        Preconditions.checkNotNull(dataInstallArchive.getHash());
        boolean result =
                verifyFileHash(dataInstallArchive.getHash(), filePath);
        sLogger.trace(
                "verifyArchive() : result={}, archiveId={}, filePath={}",
                result, dataInstallArchive.getId(), filePath);
        return result;
    }

    /**
     * Returns true only when every listed content file exists under archiveDirPath with the
     * recorded length and, if isHashChecked, the recorded hash. A null archive gives false, while
     * an archive with no contents gives true because the loop never runs.
     */
    private static boolean verifyArchiveContents(
            DataInstallArchive archive,
            String archiveDirPath,
            boolean isHashChecked) throws InterruptedException {
        if (archive == null) {
            return false;
        }

        // Check for each content
        for (DataInstallContent content : archive.getContents()) {
            // Generate file path by combine dir path, location and name.
            StringBuilder tmpFilePath = new StringBuilder(archiveDirPath);
            // Example: archiveDirPath "/files/inst", location "maps" and name "a.bin" give
            // "/files/inst/maps/a.bin"; an empty location gives "/files/inst/a.bin" with no
            // doubled slash.
            String location = content.getLocation();
            if (location.length() > 0) {
                tmpFilePath.append('/');
                tmpFilePath.append(location);
            }
            tmpFilePath.append('/');
            tmpFilePath.append(content.getName());
            File newFile = new File(tmpFilePath.toString());
            if (!newFile.exists()) {
                return false;
            }
            long expectedSize = content.getLength();
            // The length comparison comes first, so a size mismatch fails at once and the hash is
            // computed only for files whose size already matches.
            if (newFile.length() == expectedSize) {
                if (isHashChecked) {
                    final String expectedHash = content.getHash();

                    String hash;
                    try {
                        // A hashing failure counts as a failed check, not as an error.
                        hash = FileHasher.computeMd5(newFile.getAbsolutePath());
                    } catch (SimpleFileHashException e) {

                        return false;
                    }

                    // Exact, case-sensitive String match; a null expected hash never equals the
                    // computed one, so such content fails whenever hashing is on.
                    if (!hash.equals(expectedHash)) {

                        return false;
                    }
                }
            } else {

                return false;
            }

        }
        return true;
    }

    /**
     * コンテンツのハッシュとファイルのハッシュを比較する
     * 
     * @param dataCont コンテンツ
     * @param filePath 検証するファイルのパス
     * @return ハッシュが一致すればtrue
     * @throws InterruptedException 割り込まれた場合
     */
    public static boolean verifyContent(DataInstallContent dataCont, String filePath) throws InterruptedException {
        // Same null guard as verifyArchive, here on the content's recorded hash.
        Preconditions.checkNotNull(dataCont.getHash());
        boolean result =
                verifyFileHash(dataCont.getHash(), filePath);
        sLogger.trace(
                "verifyDataInstallContent() : result={}, location={}, name={}, filePath={}",
                result, dataCont.getLocation(), dataCont.getName(), filePath);
        return result;
    }

    private static boolean verifyFileHash(String hash, String filePath) throws InterruptedException {
        // Stays false when FileHasher throws SimpleFileHashException, so callers cannot tell a
        // hashing failure from a mismatch.
        boolean result = false;
        try {
            String calcHash = FileHasher.computeMd5(filePath);
            // Exact, case-sensitive String comparison of the expected hash against the computed
            // digest.
            result = hash.equals(calcHash);
            sLogger.trace(
                    "verifyFileHash() : result={}, expectedHash={}, hash={}",
                    result, hash, calcHash);
        } catch (SimpleFileHashException e) {
        }
        return result;
    }

}
