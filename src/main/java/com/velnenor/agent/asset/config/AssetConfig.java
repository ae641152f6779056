package com.velnenor.agent.asset.config;

import java.util.Map;

/**
 * 設定値取得インターフェイス。
 */
public interface AssetConfig {
    /**
     * 全設定値をMapに詰めて返す。
     *
     * @return 設定値とキーのMap
     */
    Map<String, String> getAll();

    /**
     * 指定したキーに対する設定値を文字列で返す。
     *
     * @param key キー
     * @return 設定値の文字列表現
     */
    String getValue(String key);
}
