/*
 * Holds one mail notification filter: a FilterType, which the enum marks as applying to the mail
 * body and subject (TEXT) or to the sender (NAME), and the filter string itself. Both values are
 * set only in the constructor, and the class has no setters.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Mail受信通知条件メール
 */
public class CommunicationMailFilterData implements Transportable {

    /**
     * フィルタの種類。
     */
    public enum FilterType {
        /**
         * メール本文 (と件名)
         */
        TEXT,

        /**
         * メールの送り主
         */
        NAME
    };

    /** 種類 */
    private FilterType mFilterType;

    /**
     * フィルタ文字列
     */
    private String mFilter;


    /**
     * コンストラクタ
     */
    public CommunicationMailFilterData(FilterType filterType, String filter) {
        // Both arguments are stored as given, with no null or blank check, so either getter can
        // return null if the caller passed null.
        mFilterType = filterType;
        mFilter = filter;
    }

    /**
     * filterを取得します。
     *
     * @return filter
     */
    public String getFilter() {
        return mFilter;
    }

    /**
     * filterTypeを取得します。
     *
     * @return filterType
     */
    public FilterType getFilterType() {
        return mFilterType;
    }

}
