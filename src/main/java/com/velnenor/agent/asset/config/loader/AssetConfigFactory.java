/*
 * Builds the ConfigFactory that hands out decrypting AssetConfig objects. A Builder collects an
 * application Context and the name of the class holding the key fields. build() rejects a missing
 * value with NullPointerException and wraps the name in a ConfigKeyReader. Each getConfig call
 * then creates a new EncryptedAssetConfig that shares this Context and reader.
 */
package com.velnenor.agent.asset.config.loader;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.config.ConfigFactory;

/**
 * ローダー生成クラス。
 *
 */
public final class AssetConfigFactory implements ConfigFactory {

    /**
     * ローダー生成クラスビルダー。
     */
    public static final class Builder {

        private Context mAppContext;
        private String configName;

        private Builder() {
        }

        /**
         * ローダーを生成する。
         *
         * @return ローダー
         */
        public ConfigFactory build() {
            // Both values are checked again here because calling the setters is optional, so
            // calling build() before context() or configName() fails at this point.
            return new AssetConfigFactory(Preconditions.checkNotNull(mAppContext),
                    new ConfigKeyReader(Preconditions.checkNotNull(configName)));
        }

        /**
         * アプリケーションのContextを設定する。
         *
         * @param context アプリケーションのContext
         * @return ビルダー
         */
        public Builder context(Context context) {
            this.mAppContext = Preconditions.checkNotNull(context);
            return this;
        }

        /**
         * BuildConfigのclassNameを設定する。
         *
         * @param configName BuildConfigのclassName。
         * @return ビルダー
         */
        public Builder configName(String configName) {
            this.configName = Preconditions.checkNotNull(configName);
            return this;
        }
    }

    private final Context mAppContext;
    private final ConfigKeyReader keyReader;

    /**
     * ローダー生成クラス。
     *
     * @param appContext アプリケーションのContext
     * @param keyReader 鍵読み込みクラス
     */
    private AssetConfigFactory(Context appContext, ConfigKeyReader keyReader) {
        // Keeps the application Context rather than the one passed in, so the factory does not
        // hold on to a short-lived Context such as an Activity.
        mAppContext = Preconditions.checkNotNull(appContext).getApplicationContext();
        this.keyReader = keyReader;
    }

    /**
     * Builderの生成。
     * @return Builderのインスタンス
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public com.velnenor.agent.asset.config.AssetConfig getConfig(String configName) {
        // Nothing is cached here, so each call returns a new object that reads its asset bytes
        // again on first use.
        return new EncryptedAssetConfig(mAppContext, configName, keyReader);
    }

}
