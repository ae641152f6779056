/*
 * Holds one process-wide ConfigFactory in a static field. setConfigLoader must run before
 * getConfigLoader, which otherwise throws IllegalStateException. Both methods lock on the class,
 * so a value that is set is seen by later gets.
 */
package com.velnenor.agent.asset.config;

import com.google.common.base.Preconditions;

/**
 * 設定値ローダー取得クラス
 */
public final class AssetConfigManager {

    private static ConfigFactory configLoader = null;

    /**
     * ローダーを取得する。
     *
     * @return ローダー
     */
    public static synchronized ConfigFactory getConfigLoader() {
        Preconditions.checkState(configLoader != null, "must setConfigLoader() first.");
        return configLoader;
    }

    /**
     * ローダーを設定する。
     *
     * @param loader ローダー
     */
    public static synchronized void setConfigLoader(ConfigFactory loader) {
        configLoader = Preconditions.checkNotNull(loader, "must not null.");
    }
}
