/*
 * Result of an install check: the overall InstallState, plus a deprecated older-format ArchiveSet.
 */
package com.velnenor.agent.asset.common.data_install.component;

import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

public interface InstallCheckResult {

    /**
     * 判定されたデータ取得処理実行の状態を取得する.
     * @return 判定された全データ取得処理実行の状態
     */
    InstallState getState();

    /**
     * 従来形式の判定結果を取得する.
     * @return 従来形式の判定結果
     */
    @Deprecated
    ArchiveSet getLegacyResult();
}
