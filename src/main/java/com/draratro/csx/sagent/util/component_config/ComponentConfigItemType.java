/*
 * Enumerates the two configuration item types, each with a numeric value and the lowercase name
 * used in configuration lines. fromInt and fromName find a member by linear search over values()
 * and return null when none matches.
 */
package com.draratro.csx.sagent.util.component_config;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * 設定種別を扱う列挙型。
 * </p>
 *
 */
public enum ComponentConfigItemType implements Transportable {
    RECIPE(0, "recipe"),
    REVERSE_INVOKER(1, "reverseinvoker");

    private int mValue;
    private String mName;

    private ComponentConfigItemType(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * 整数から設定種別を取得するメソッド。
     *
     * @param type
     *            設定番号。
     * @return 設定種別。指定設定番号に対応する種別が存在しない場合はnullを返す。
     */
    public static ComponentConfigItemType fromInt(int type) {
        // For example, 1 gives REVERSE_INVOKER and 2 gives null.
        ComponentConfigItemType[] all = ComponentConfigItemType.values();
        for (ComponentConfigItemType member : all) {
            if (member.mValue == type) {
                return member;
            }
        }
        return null;
    }

    /**
     * 設定種別名から設定種別を取得するメソッド。
     *
     * @param name
     *            設定種別名。
     * @return 設定種別。null または指定設定種別名に対応する種別が存在しない場合はnullを返す。
     */
    public static ComponentConfigItemType fromName(String name) {
        ComponentConfigItemType[] all = ComponentConfigItemType.values();
        for (ComponentConfigItemType member : all) {
            // The comparison is case-sensitive, so "RECIPE" does not match. A null name never
            // matches and yields null.
            if (member.mName.equals(name)) {
                return member;
            }
        }
        return null;
    }

    /**
     * @return 設定種別名。
     */
    public String getName() {
        return mName;
    }

    /**
     * @return 設定種別番号。
     */
    public int getValue() {
        return mValue;
    }
}
