/*
 * Result codes for fetching news, each tied to an int id, with lookups by numeric string or by
 * constant name. Every lookup falls back to FAIL_GET_NEWS when nothing matches.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NewsResultStatus implements Transportable {
    /**
     * 成功：0
     */
    SUCCESS_GET_NEWS(0),

    /**
     * News取得に失敗: 10
     */
    FAIL_GET_NEWS(10);

    /**
     * コンストラクタ
     */
    private NewsResultStatus(int id) {
        mId = id;
    }

    /**
     * ステータスID
     */
    private final int mId;

    /**
     * idからインスタンスを取得
     */
    private static NewsResultStatus fromValue(int id) {
        // デフォルト値

        NewsResultStatus ret = NewsResultStatus.FAIL_GET_NEWS;

        // Linear scan over the constants; an id with no match, such as 5, leaves the default
        // FAIL_GET_NEWS.
        for (NewsResultStatus ins : NewsResultStatus.values()) {
            if (ins.toValue() == id) {
                ret = ins;
                break;
            }
        }
        return ret;
    }

    /**
     * idからインスタンスを取得
     * 
     * @param id
     *            数字文字列
     */
    public static NewsResultStatus fromValueString(String id) {
        // デフォルト値
        int defVal = NewsResultStatus.FAIL_GET_NEWS.toValue();
        // 数値変換
        if (StringUtils.isNotBlank(id)) {
            // A blank string keeps the default 10, giving FAIL_GET_NEWS; "0" gives
            // SUCCESS_GET_NEWS, while a non-numeric string makes parseInt throw
            // NumberFormatException.
            defVal = Integer.parseInt(id);
        }
        return fromValue(defVal);
    }

    /**
     * 対応するステータスのインスタンスを取得。
     */
    public static NewsResultStatus getEnum(String value) {
        // Matches the exact, case-sensitive constant name, so "SUCCESS_GET_NEWS" matches but
        // "success_get_news" falls back to FAIL_GET_NEWS.
        NewsResultStatus rc = NewsResultStatus.FAIL_GET_NEWS;
        for (NewsResultStatus item : values()) {
            if (item.name().equals(value)) {
                rc = item;
                break;
            }
        }
        return rc;
    }

    /**
     * idの数値を返却
     */
    private int toValue() {
        return mId;
    }

    /**
     * idの文字列を返却
     */
    public String toStrValue() {
        return Integer.toString(mId);
    }
}
