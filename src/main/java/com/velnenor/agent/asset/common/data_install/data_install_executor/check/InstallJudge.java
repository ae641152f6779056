/*
 * Turns three optional archive copies into one InstallState: installed, downloaded and
 * downloadable, each null when absent or rejected. The state is computed once in the constructor
 * and never changes. judge() walks a three-level tree: whether an installed copy exists, then a
 * downloaded one, then a downloadable one. Each of the eight leaves either returns a fixed state
 * or compares archive hashes, and when an installed copy's hash differs it also checks
 * compatibility. The hash-check and downloadable-check flags are only recorded for callers and
 * play no part in the decision.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor.check;

import com.velnenor.agent.asset.common.data_install.data_install_config.DataInstallArchive;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * アーカイブ単位でのインストール状態を判定した結果を保持するために使います.
 * ・ファイルチェックしたときの（ローカルに保存済のアーカイブと、ダウンロードしてきたアーカイブ、ダウンロード可能なアーカイブの状態）を保持します
 * 
 */
public class InstallJudge {
    /** ロガー */
    private static final Logger sLogger = LoggerFactory.getLogger(InstallJudge.class);
     
    /** Local にインストールされているアーカイブ */
    private final DataInstallArchive installedArchive; 

    /** ダウンロードしてきたアーカイブ */
    private final DataInstallArchive downloadedArchive; 

    /** Downloadable */
    private final DataInstallArchive downloadableArchive; 

    /** ハッシュチェックしたかどうか */
    private final boolean hashChecked;

    /** Downloadable の取得をしてチェックしたかどうか  */
    private final boolean downloadableChecked;

    /**
     * Set once in the constructor from judge(); getState returns it without recomputing.
     */
    private final InstallState mState;

    /** 現在の結果から InstallJudge(State) を作って返します。 */
    public InstallJudge(
            DataInstallArchive installedArchive, 
            DataInstallArchive downloadedArchive,
            DataInstallArchive downloadableArchive, 
            boolean hashChecked, 
            boolean downloadableChecked) {

        sLogger.trace(
                "ctor(installedArchive:{} downloadedArchive:{} downloadableArchive:{} isHashChecked:{} isDownloadableChecked:{}) enter", 
                installedArchive, downloadedArchive, downloadableArchive, hashChecked, downloadableChecked);

        this.installedArchive = installedArchive;
        this.downloadedArchive = downloadedArchive;
        this.downloadableArchive = downloadableArchive;
        this.hashChecked = hashChecked;
        this.downloadableChecked = downloadableChecked;

        // Must follow the field assignments, because judge() and every helper read the archive
        // fields.
        mState = judge(); // 唯一の InstallState メンバ設定

        sLogger.trace("ctor() leave {}", mState);
    }

    /**
     * A downloaded copy with no installed one: if nothing is downloadable the result is fixed,
     * otherwise the downloaded and downloadable hashes decide.
     */
    private InstallState judgeNotInstalledDownloaded() {
        sLogger.trace("judgeCase_NotInstalled_Downloaded() enter");
        final boolean downloadableArchiveExists = downloadableArchive != null;
        InstallState state;

        /* judgeNotInstalledDownloadedNotDownloadable/Downloadable */
        if (!downloadableArchiveExists) {
            state = judgeNotInstalledDownloadedNotDownloadable();
        } else {
            state = judgeNotInstalledDownloadedDownloadable();
        }
        sLogger.trace(
                "judgeCase_NotInstalled_Downloaded() leave {} downloadableArchiveExists:{}",
                state, downloadableArchiveExists);
        return state;
    }

    /**
     * Installed copy, nothing downloaded: nothing downloadable keeps INSTALLED_NO_DOWNLOAD,
     * otherwise the installed and downloadable hashes decide.
     */
    private InstallState judgeInstalledNotDownloaded() {
        sLogger.trace("judgeCase_Installed_NotDownloaded() enter");
        final boolean downloadableArchiveExists = downloadableArchive != null;
        InstallState state;

        /* judgeInstalledNotDownloadedNotDownloadable/Downloadable */
        if (!downloadableArchiveExists) {
            state = judgeInstalledNotDownloadedNotDownloadable();
        } else {
            state = judgeInstalledNotDownloadedDownloadable();
        }
        sLogger.trace(
                "judgeCase_Installed_NotDownloaded() leave {} downloadableArchiveExists:{}",
                state, downloadableArchiveExists);
        return state;
    }

    /**
     * Both local copies are present; the downloadable copy decides which of the two the installed
     * copy is compared with.
     */
    private InstallState judgeInstalledDownloaded() {
        sLogger.trace("judgeCase_Installed_Downloaded() enter");
        final boolean downloadableArchiveExists = downloadableArchive != null;
        InstallState state;

        /* judgeInstalledDownloadedNotDownloadable/Downloadable */
        if (!downloadableArchiveExists) {
            state = judgeInstalledDownloadedNotDownloadable();
        } else {
            state = judgeInstalledDownloadedDownloadable();
        }

        sLogger.trace(
                "judgeCase_Installed_Downloaded() leave {} downloadableArchiveExists:{}",
                state, downloadableArchiveExists);
        return state;
    }

    private InstallState judgeNotInstalledNotDownloadedNotDownloadable() {
        sLogger.trace("judgeCase_NotInstalled_NotDownloaded_NotDownloadable() enter");

        InstallState state = InstallState.NOT_INSTALLED_NO_DOWNLOAD;

        sLogger.trace("judgeCase_NotInstalled_NotDownloaded_NotDownloadable() leave {}",
                state);
        return state;
    }

    private InstallState judgeNotInstalledNotDownloadedDownloadable() {
        sLogger.trace("judgeCase_NotInstalled_NotDownloaded_Downloadable() enter");

        InstallState state = InstallState.NOT_INSTALLED_MUST_DOWNLOAD;

        sLogger.trace("judgeCase_NotInstalled_NotDownloaded_Downloadable() leave {}",
                state);
        return state;
    }

    /**
     * Returns NOT_INSTALLED_MUST_UPDATE without looking at any hash.
     */
    private InstallState judgeNotInstalledDownloadedNotDownloadable() {
        sLogger.trace("judgeCase_NotInstalled_Downloaded_NotDownloadable() enter");

        InstallState state = InstallState.NOT_INSTALLED_MUST_UPDATE;

        sLogger.trace("judgeCase_NotInstalled_Downloaded_NotDownloadable() leave {}",
                state);
        return state;
    }

    /**
     * Equal hashes give NOT_INSTALLED_MUST_UPDATE. A download whose hash differs from the
     * downloadable one gives NOT_INSTALLED_MUST_DOWNLOAD, the same state as having no download at
     * all.
     */
    private InstallState judgeNotInstalledDownloadedDownloadable() {
        sLogger.trace("judgeCase_NotInstalled_Downloaded_Downloadable() enter");

        final boolean hashesEqual = 
                downloadedArchive.getHash().equals(downloadableArchive.getHash());
        InstallState state;
        if (!hashesEqual) {
            state = InstallState.NOT_INSTALLED_MUST_DOWNLOAD;
        } else {
            state = InstallState.NOT_INSTALLED_MUST_UPDATE;
        }

        sLogger.trace(
                "judgeCase_NotInstalled_Downloaded_Downloadable() leave {} downloaded==downloadable:{}",
                state, hashesEqual);
        return state;
    }

    private InstallState judgeInstalledNotDownloadedNotDownloadable() {
        sLogger.trace("judgeCase_Installed_NotDownloaded_NotDownloadable() enter");

        InstallState state = InstallState.INSTALLED_NO_DOWNLOAD;

        sLogger.trace("judgeCase_Installed_NotDownloaded_NotDownloadable() leave {}",
                state);
        return state;
    }

    /**
     * Same hash gives INSTALLED_NO_DOWNLOAD. A different hash gives INSTALLED_CAN_DOWNLOAD when
     * isCompatible holds and INSTALLED_MUST_DOWNLOAD when it does not. This method is also reached
     * from judgeInstalledDownloadedDownloadable.
     */
    private InstallState judgeInstalledNotDownloadedDownloadable() {
        sLogger.trace("judgeCase_Installed_NotDownloaded_Downloadable() enter");

        final boolean hashesEqual = installedArchive.getHash().equals(downloadableArchive.getHash());
        InstallState state;
        // Boxed so that the log shows null when the hashes match and compatibility is never
        // evaluated.
        Boolean compatible = null;
        if (!hashesEqual) {
            compatible = isCompatible(installedArchive, downloadableArchive);
            if (compatible) {
                state = InstallState.INSTALLED_CAN_DOWNLOAD;
            } else {
                state = InstallState.INSTALLED_MUST_DOWNLOAD;
            }
        } else {
            state = InstallState.INSTALLED_NO_DOWNLOAD;
        }

        sLogger.trace(
                "judgeCase_Installed_NotDownloaded_Downloadable() leave {} installed==downloadable:{} compatible:{}",
                state, hashesEqual, compatible);
        return state;
    }

    /**
     * Mirrors the case above but uses the downloaded copy: a different hash gives
     * INSTALLED_CAN_UPDATE if compatible and INSTALLED_MUST_UPDATE if not, and the same hash gives
     * INSTALLED_NO_DOWNLOAD.
     */
    private InstallState judgeInstalledDownloadedNotDownloadable() {
        sLogger.trace("judgeCase_Installed_Downloaded_NotDownloadable() enter");

        final boolean hashesEqual =
                installedArchive.getHash().equals(downloadedArchive.getHash());
        InstallState state;
        Boolean compatible = null;
        if (!hashesEqual) {
            compatible = isCompatible(installedArchive, downloadedArchive);
            if (compatible) {
                state = InstallState.INSTALLED_CAN_UPDATE;
            } else {
                state = InstallState.INSTALLED_MUST_UPDATE;
            }
        } else {
            state = InstallState.INSTALLED_NO_DOWNLOAD;
        }

        sLogger.trace(
                "judgeCase_Installed_Downloaded_NotDownloadable() leave {} installed==downloaded:{} compatible:{}",
                state, hashesEqual, compatible);
        return state;
    }

    /**
     * Example: installed A, downloaded B and downloadable C differ, so the download is set aside
     * and installed is compared with downloadable, giving CAN_DOWNLOAD or MUST_DOWNLOAD. With
     * downloaded B equal to downloadable B, installed is compared with downloaded instead, giving
     * CAN_UPDATE or MUST_UPDATE. With all three equal to A, the result is INSTALLED_NO_DOWNLOAD.
     */
    private InstallState judgeInstalledDownloadedDownloadable() {
        sLogger.trace("judgeCase_Installed_Downloaded_Downloadable() enter");

        final boolean hashesEqual = downloadedArchive.getHash().equals(downloadableArchive.getHash());
        InstallState state;
        if (!hashesEqual) {
            state = judgeInstalledNotDownloadedDownloadable();
        } else {
            state = judgeInstalledDownloadedNotDownloadable();
        }

        sLogger.trace(
                "judgeCase_Installed_Downloaded_Downloadable() leave {} downloaded==downloadable:{}",
                state, hashesEqual);
        return state;
    }

    /**
     * The installed slot is tested first, so an installed copy always leads to an INSTALLED_*
     * state and its absence always leads to a NOT_INSTALLED_* state.
     */
    private InstallState judge() {
        sLogger.trace("judge() enter");

        final boolean installedArchiveExists = installedArchive != null;
        InstallState state;
        if (!installedArchiveExists) {
            state = judgeNotInstalled();
        } else {
            state = judgeInstalled();
        }
        sLogger.trace(
                "judge() leave {} installedArchiveExists:{}",
                state, installedArchiveExists);
        return state;
    }

    /**
     * Second level when there is no installed copy, split on whether a downloaded copy exists.
     */
    private InstallState judgeNotInstalled() {
        sLogger.trace("judgeCase_NotInstalled() enter");
        final boolean downloadedArchiveExists = downloadedArchive != null;
        InstallState state;

        /* judgeNotInstalledNotDownloaded/Downloaded */
        if (!downloadedArchiveExists) {
            state = judgeNotInstalledNotDownloaded();
        } else {
            state = judgeNotInstalledDownloaded();
        }
        sLogger.trace(
                "judgeCase_NotInstalled() leave {} downloadedArchiveExists:{}",
                state, downloadedArchiveExists);
        return state;
    }

    /**
     * Second level when an installed copy exists, split on whether a downloaded copy exists.
     */
    private InstallState judgeInstalled() {
        sLogger.trace("judgeCase_Installed() enter");
        final boolean downloadedArchiveExists = downloadedArchive != null;
        InstallState state;
        if (!downloadedArchiveExists) {
            state = judgeInstalledNotDownloaded();
        } else {
            state = judgeInstalledDownloaded();
        }
        sLogger.trace("judgeCase_Installed() leave {}", state);
        return state;
    }

    /**
     * No local copy at all, so the result depends only on whether anything is downloadable:
     * MUST_DOWNLOAD if it is, NO_DOWNLOAD if not.
     */
    private InstallState judgeNotInstalledNotDownloaded() {
        sLogger.trace("judgeCase_NotInstalled_NotDownloaded() enter");

        final boolean downloadableArchiveExists = downloadableArchive != null;
        InstallState state;
        if (!downloadableArchiveExists) {
            state = judgeNotInstalledNotDownloadedNotDownloadable();
        } else {
            state = judgeNotInstalledNotDownloadedDownloadable();
        }

        sLogger.trace(
                "judgeCase_NotInstalled_NotDownloaded() leave {} downloadableArchiveExists:{}",
                state, downloadableArchiveExists);
        return state;
    }

    /** NOTE: アーカイブの内容は見ずに、互換バージョン番号と設定のベースURLを見ているだけ */
    private static boolean isCompatible(
            DataInstallArchive first,
            DataInstallArchive second) {
        sLogger.trace("isCompatible() enter");

        // Both checks must hold. For example, compatible versions 2 and 2 with equal base URLs
        // count as compatible even when the hashes differ, while versions 2 and 3 do not.
        final boolean compatibleVersionEquals = first.getCompatibleVersion() == second
                .getCompatibleVersion();
        final boolean configBaseUrlEquals = first.getConfigBaseUrl()
                .equals(second.getConfigBaseUrl());

        final boolean result = compatibleVersionEquals && configBaseUrlEquals;

        sLogger.trace(
                "isCompatible() leave {} compatibleVersionEquals:{} configBaseUrlEquals:{}",
                result, compatibleVersionEquals, configBaseUrlEquals);

        return result;
    }

    /**
     * Hashチェック実施かどうかを返します.<br>
     * （ハッシュチェックを実施した場合は、各コンテンツファイルのハッシュが合わなければ未インストール状態となります）
     * 
     * @return hash check 実施ならtrue / 非実施ならfalse
     */
    public boolean isHashChecked() {
        // Returned as passed in; judge() never reads it.
        return hashChecked;
    }

    /**
     * DownloadableをConfigファイルを通じたダウンロードによる取得を伴ってチェックしたかどうかを返します.<br>
     * 
     * @return true:ダウンロードしてチェックした / false:チェックパスした
     */
    public boolean isDownloadableChecked() {
        return downloadableChecked;
    }

    /**
     * この整理結果から判定したインストール状態を返します.<br>
     * 
     * @return {@link InstallState 判定したインストール状態}
     */
    public InstallState getState() {
        // Returns the value fixed in the constructor, so repeated calls always give the same
        // state.
        return mState;
    }
}
