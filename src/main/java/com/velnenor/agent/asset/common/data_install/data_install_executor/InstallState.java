/*
 * Names the eight install states that DataInstallExecutor2 switches on through
 * InstallJudge.getState. Each one holds a fixed level from 0 to 7, in declaration order.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor;

/**
 * インストール状態
 */
public enum InstallState {

    NOT_INSTALLED_NO_DOWNLOAD(0),

    NOT_INSTALLED_MUST_DOWNLOAD(1),

    NOT_INSTALLED_MUST_UPDATE(2),

    INSTALLED_MUST_DOWNLOAD(3),

    INSTALLED_MUST_UPDATE(4),

    INSTALLED_CAN_DOWNLOAD(5),

    INSTALLED_CAN_UPDATE(6),

    INSTALLED_NO_DOWNLOAD(7),
    ;

    /**
     * レベル
     */
    private final int mLevel;

    private InstallState(int level) {
        this.mLevel = level;
    }

    /**
     * レベルの取得
     *
     * @return レベル
     */
    public int getLevel() {
        return this.mLevel;
    }
}
