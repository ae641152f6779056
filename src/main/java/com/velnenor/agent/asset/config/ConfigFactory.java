package com.velnenor.agent.asset.config;

/**
 * 設定値ローダー。
 */
public interface ConfigFactory {

    /**
     * configName の設定値取得インターフェイスを取得する。
     * @param configName 設定値ファイル名
     * @return 設定値取得インターフェイス
     */
    AssetConfig getConfig(String configName);
}
