package com.velnenor.agent.asset.config.suzaku;

/**
 * 鍵の後半部分文字列を保持するクラス。
 */
public final class BuildConfig {
    /**
     * 鍵の一部となる文字列。
     */
    public static final String SAGENT_S = "<SAGENT_S>";

    /**
     * 16進数でエンコードされた鍵の一部。
     */
    public static final String SAGENT_H = "<SAGENT_H>";
}
