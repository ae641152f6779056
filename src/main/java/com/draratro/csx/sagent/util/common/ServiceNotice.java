package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * Bean which contains information of service notice.
 */
public class ServiceNotice extends ServiceInfo {
    /**
     * The list is stored as given, without a copy or null check, so the caller still shares it.
     */
    private final List<ServiceNoticeItem> mItemList;
    /**
     * May be null. In that case isSucceeded returns false.
     */
    private final ResultType mResult;


    /**
     * Default constructor.
     * @param resultType result type
     * @param itemList item list
     */
    public ServiceNotice(final ResultType resultType, final List<ServiceNoticeItem> itemList) {
        mItemList = itemList;
        mResult = resultType;
    }


    /**
     * Getter of item list.
     * @return item list
     */
    public List<ServiceNoticeItem> getItemList() {
        return mItemList;
    }


    /**
     * Getter of result type.
     * @return result type
     */
    public ResultType getResult() {
        return mResult;
    }


    /**
     * Check if request to service Notice server, that fetches ServiceNotice info, succeeded.
     * @return true if it succeeded. false otherwise
     */
    public boolean isSucceeded() {
        // Compares by identity, which is valid for enum constants. FAILED and null both yield
        // false.
        return ResultType.SUCCEEDED == mResult;
    }


    /**
     * Result type of requesting ServiceNotice info.
     */
    public enum ResultType implements Transportable {
        /**
         * SUCCEEDED.
         */
        SUCCEEDED,
        /**
         * FAILED.
         */
        FAILED;
    }
}
