/*
 * Identifies a message by a non-empty key string plus optional named string variables, assembled
 * through MessageKeyBuilder. The builder collects variables into a map that build passes to the
 * new key, and the key exposes it only through single lookups or a read-only view. Two keys are
 * equal when the key strings match and both hold the same variable names with equal values;
 * hashCode uses only the key string, so keys that differ only in variables share a hash but stay
 * unequal.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>Messageのfingerprintを定義します
 *
 * * keyと変数名を指定します</pre>
 *
 */
public final class MessageKey implements Transportable {

    private static final Logger sLogger = LoggerFactory.getLogger(MessageKey.class);

    private final String mKey;
    private final Map<String, String> mVariables;

    private MessageKey(MessageKeyBuilder builder) {
        mKey = builder.mKey;
        // The builder's map is taken without copying and stays null when no variable was added;
        // each variable getter treats null as no variables.
        mVariables = builder.mVariables;
    }

    /**
     * <pre>MessageKeyを構築する</pre>
     *
     * @param key 変数のないキー（String）
     * @return ビルダー
     */
    public static MessageKeyBuilder builder(String key) {
        return new MessageKeyBuilder(key);
    }

    private boolean equalsVariables(MessageKey o) {
        // A null map counts as size 0. With equal sizes, finding every entry of this map in the
        // other one is enough to prove the maps equal.
        int l1Count = (mVariables != null) ? mVariables.size() : 0;
        int l2Count = (o.mVariables != null) ? o.mVariables.size() : 0;
        if (l1Count != l2Count) {
            return false;
        }

        if (l1Count == 0) {
            return true;
        }

        for (Map.Entry<String, String> entry : mVariables.entrySet()) {
            String value = entry.getValue();
            // Example: {a=null} against {b=null} has equal sizes and get returns null in both, so
            // only the containsKey test marks them unequal.
            String value2 = o.mVariables.get(entry.getKey());
            // A null variable value is compared too, because addVariable accepts null values.
            if (!Objects.equal(value, value2)
                    || (value == null && !o.mVariables.containsKey(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** @return キー文字列 */
    public String getKey() {
        return mKey;
    }

    /**
     * <pre>1つの変数のValueを取得します</pre>
     *
     * @param key 変数のKey
     * @return Value
     */
    public String getVariable(String key) {
        return (mVariables != null) ? mVariables.get(key) : null;
    }

    /** @return 全ての変数のKey/Valueマップ */
    public Map<String, String> getVariables() {
        if (mVariables == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(mVariables);
    }

    /**
     * <pre>変数のKey/Valueマップに、指定した値が含まれるかを確認します</pre>
     *
     * @param key 変数のKey
     * @return 含まれる場合は、`true`
     */
    public boolean hasVariable(String key) {
        return mVariables != null && mVariables.containsKey(key);
    }

    @Override
    public int hashCode() {
        // Equal keys always have equal key strings, so hashing the key string alone stays
        // consistent with equals.
        return Objects.hashCode(mKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof MessageKey)) {
            return false;
        }

        MessageKey l = (MessageKey) o;
        return Objects.equal(mKey, l.mKey) && equalsVariables(l);
    }

    @Override
    public String toString() {
        return com.google.common.base.MoreObjects.toStringHelper(MessageKey.class).add("mKey", mKey).add("mVariables", mVariables)
                .toString();
    }

    /**
     * <pre>MessageKeyを作成するビルダー</pre>
     */
    public static final class MessageKeyBuilder {

        private final String mKey;
        private Map<String, String> mVariables;

        private MessageKeyBuilder(String key) {
            // A null key throws NullPointerException and an empty key throws
            // IllegalArgumentException, so every built key has a non-empty key string.
            mKey = Preconditions.checkNotNull(key);
            Preconditions.checkArgument(mKey.length() > 0);
        }

        /**
         * <pre>{@link  MessageKey}を作成します</pre>
         *
         * @return {@link MessageKey}
         */
        public MessageKey build() {
            MessageKey product = new MessageKey(this);
            sLogger.trace("build() {}", product);
            return product;
        }

        /**
         * <pre>変数を追加します</pre>
         *
         * @param name  変数名
         * @param value 変数の値
         * @return このビルダ
         */
        public MessageKeyBuilder addVariable(String name, String value) {
            // Names must be non-null and non-empty like the key, while values may be null.
            Preconditions.checkNotNull(name);
            Preconditions.checkArgument(name.length() > 0);
            if (mVariables == null) {
                mVariables = new HashMap<>();
            }
            // A repeated name replaces its earlier value, so the key keeps one entry per name.
            mVariables.put(name, value);

            return this;
        }
    }
}
