package com.velnenor.agent.asset.common.logger.android.config;

/**
 * ロガーの設定を行うインタフェース<br>
 * Logger configuration
 */
public interface EgLoggerConfig {
    /**
     * 通常のデバッグ用設定<br>
     * 実装側では正式リリースバージョンとして設定<br>
     * Usual debug mode<br>
     * For the release implementation
     */
    int MODE_NORMAL = 0;
    /**
     * 全遅延用設定<br>
     * 実装側ではデバッグ用に設定<br>
     * Log all debugging mode<br>
     * For debug
     */
    int MODE_DEBUGGABLE = 1;
    /**
     * 問題起きた場合のロギング設定 warn以上の設定<br>
     * Log only when problem occurs This level is more than warning
     */
    int MODE_SILENT = 2;

    /**
     * 設定されたロギング設定を返す<br>
     * Return configured logging settings
     *
     * @return mode
     */
    int getMode();

    /**
     * クラス名をlogcatのTagに変換する
     *
     * @param name クラス名
     *             Converts class name into logcat tag
     * @return tag
     */
    String convertClassName(String name);

    /**
     * logcatのTagを設定する
     *
     * @param name クラス名
     *             Name of the class
     * @return tag
     */
    String getTag(String name);
}
