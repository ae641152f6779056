/*
 * Wraps a non-empty id code used as the id field of configuration lines; equality, hash code and
 * string form all come from that code. The deprecated methods give name-style and ordinal-style
 * access for callers that expect enum-like members.
 */
package com.draratro.csx.sagent.util.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.common.Coded;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * コンポーネント設定項目のID。
 * </p>
 *
 */
public class ComponentConfigItemId implements Coded, SAgentSerializable {

    private String mCode;

    /**
     * インスタンス生成
     *
     * @param code
     *            IDコード。
     */
    public ComponentConfigItemId(String code) {
        // Rejects a null or empty code with IllegalArgumentException; valueOf avoids this by
        // returning null first.
        Preconditions.checkArgument(StringUtils.isNotEmpty(code), "StringUtils.isNotEmpty(code)");
        this.mCode = code;
    }

    /**
     * 指定コードからInstance生成
     *
     * @param code
     *            指定コード。
     * @return 指定コードのインスタンス。コードが空の場合はnullを返す。
     */
    public static ComponentConfigItemId valueOf(String code) {

        // ComponentConfigItem.parse gets this null for an empty id field, and the item constructor
        // then rejects it.
        if (StringUtils.isEmpty(code)) {
            return null;
        }

        return new ComponentConfigItemId(code);
    }

    // ----------------------------------------
    // method of ComponentConfigItemId

    /**
     * コードを返す
     *
     * @deprecated {@link #getCode()}を使うこと。
     */
    @Deprecated
    public String getName() {
        return getCode();
    }

    /**
     * コードに "_disp" を付けた名前を返す
     *
     * @deprecated {@link #getCode()}を使うこと。
     */
    @Deprecated
    public String getNameForDisp() {
        // For example, code 1 gives 1_disp.
        return getName() + "_disp";
    }

    /**
     * Enum互換のメソッド
     *
     * @return 固定値で0を返す
     */
    @Deprecated
    public int ordinal() {
        // Every instance reports ordinal 0, so this value cannot tell ids apart.
        return 0;
    }

    // ----------------------------------------
    // method of Coded interface
    @Override
    public String getCode() {
        return mCode;
    }

    // ----------------------------------------
    // method of Object
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ComponentConfigItemId)) {
            return false;
        }

        return getCode().equals(((ComponentConfigItemId)other).getCode());
    }

    @Override
    public int hashCode() {
        return getCode().hashCode();
    }

    @Override
    public String toString() {
        return getCode();
    }
}
