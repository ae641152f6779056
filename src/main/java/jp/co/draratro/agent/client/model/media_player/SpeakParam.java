package jp.co.draratro.agent.client.model.media_player;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.sentence.Labeled;
import jp.co.draratro.agent.client.sentence.Named;

/**
 * 発話時のパラメータを保持するクラス.<br>
 * 必要なパラメータは Builder を使い設定してください.
 * {@link Named} を直接指定するか Sys Res Key を使用してください.
 */
public final class SpeakParam {
    /** 発話キー. */
    private final Named mUtteranceKey;

    /** 発話テキスト中の変数. */
    private final Map<Labeled, String> mVariables;

    /** 発話キー. Sys Res Key指定マスタの場合のみ使用 */
    private final String mSysResKey;

    private SpeakParam(Builder builder) {
        mUtteranceKey = builder.mUtteranceKey;
        mVariables = builder.mVariables;
        // Exactly one of the two keys is set, depending on which Builder constructor was used.
        mSysResKey = builder.mSysReskey;
    }

    public String getSysResKey() {
        return mSysResKey;
    }

    /**
     * 発話キー.
     *
     * @return 発話キー
     */
    public Named getUtteranceKey() {
        return mUtteranceKey;
    }

    /**
     * 発話テキスト中の変数.
     *
     * @return 発話テキスト中の変数
     */
    public Map<Labeled, String> getVariables() {
        // A builder with no variables leaves the map null, so this returns an empty map instead.
        if (null == mVariables) {
            return Collections.emptyMap();
        }
        // The returned view cannot be changed, but it still reflects the builder's map, which
        // later appendVariables calls can alter.
        return Collections.unmodifiableMap(mVariables);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SpeakParam.class)
                .add("mUtteranceKey", mUtteranceKey)
                .add("mVariables", mVariables)
                .toString();
    }

    /**
     * {@link SpeakParam} を構築するビルダークラス.<br>
     */
    public static class Builder {
        /** 発話キー. */
        private Named mUtteranceKey;

        /** 発話テキスト中の変数. */
        private Map<Labeled, String> mVariables;

        /** 発話キー. Sys Res Key指定マスタの場合のみ使用 */
        private String mSysReskey;

        /**
         * コンストラクタ<br>
         * リソースのキーを取るときに Sys Res Key を使用してください.
         *
         * @param sysResKey リソースのキー
         */
        public Builder(String sysResKey) {
            mSysReskey = Preconditions.checkNotNull(sysResKey);
        }

        /**
         * コンストラクタ.
         *
         * @param utteranceKey 発話キー
         */
        public Builder(Named utteranceKey) {
            mUtteranceKey = Preconditions.checkNotNull(utteranceKey);
        }

        /**
         * 発話テキスト中の置換変数を設定.
         *
         * @param key 置換ラベル
         * @param value 置換文字列
         * @return 自身インスタンス
         */
        public Builder appendVariables(Labeled key, String value) {
            Preconditions.checkNotNull(key);
            if (null == mVariables) {
                mVariables = new HashMap<>();
            }
            // A repeated key replaces the earlier value, and a null value is accepted.
            mVariables.put(key, value);
            return this;
        }

        /**
         * 設定されたパラメータから {@link SpeakParam} を構築.
         *
         * @return パラメータ
         */
        public SpeakParam build() {
            // Always true, because each constructor rejects a null key.
            Preconditions.checkState(mUtteranceKey != null || mSysReskey != null);
            return new SpeakParam(this);
        }
    }
}
