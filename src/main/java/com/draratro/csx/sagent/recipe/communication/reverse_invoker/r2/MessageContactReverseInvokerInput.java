/*
 * Holds a contact lookup request that is assembled through the nested Builder and then read
 * through getters. The Builder starts from a required command with empty lists and accepts
 * optional values through chained append calls. build() passes the builder to the constructor,
 * which copies each field across. Field rules are enforced in the Builder, and the constructor
 * adds no checks of its own.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public final class MessageContactReverseInvokerInput implements Transportable {

    private final MessageContactReverseInvokerCommand mCommandType;
    private final List<HistoryType> mHistoryTypeList;
    private final List<Long> mIgnoreContactIdList;
    private final List<String> mIgnorePhoneNumberList;
    private final String mKeyword;
    private final String mPositionType;
    private final Long mTargetContactId;
    private final boolean mFlagCache;

    /**
     * Copies list references rather than list contents, so the built input shares its lists with
     * the builder and with whoever passed them in. Changing such a list later also changes what
     * this input's getters return.
     */
    public MessageContactReverseInvokerInput(Builder builder) {
        mCommandType = builder.mCommandType;
        mKeyword = builder.mKeyword;
        mPositionType = builder.mPositionType;
        mHistoryTypeList = builder.mHistoryTypeList;
        mTargetContactId = builder.mTargetContactId;
        mIgnoreContactIdList = builder.mIgnoreContactIdList;
        mIgnorePhoneNumberList = builder.mIgnorePhoneNumberList;
        mFlagCache = builder.mFlagCache;
    }

    public MessageContactReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public List<HistoryType> getHistoryTypeList() {
        return mHistoryTypeList;
    }

    public List<Long> getIgnoreContactIdList() {
        return mIgnoreContactIdList;
    }

    public List<String> getIgnorePhoneNumberList() {
        return mIgnorePhoneNumberList;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getPositionType() {
        return mPositionType;
    }

    public Long getTargetContactId() {
        return mTargetContactId;
    }

    public boolean shouldUseCache() {
        return mFlagCache;
    }

    /**
     * Names the kinds of history entry a request may ask about: three kinds of call and outgoing
     * SMS.
     */
    public static enum HistoryType implements Transportable {
        INCOMING_CALL, MISSED_CALL, OUTGOING_CALL, OUTGOING_SMS
    }

    /**
     * A builder can call build() more than once, and each result reads the builder's fields as
     * they stand at that moment.
     */
    public static class Builder implements Transportable {

        private MessageContactReverseInvokerCommand mCommandType;
        private List<HistoryType> mHistoryTypeList;
        private List<Long> mIgnoreContactIdList;
        private List<String> mIgnorePhoneNumberList;
        private String mKeyword;
        private String mPositionType;
        private Long mTargetContactId;
        private boolean mFlagCache;

        public Builder(MessageContactReverseInvokerCommand commandType) {
            // Starts all three lists empty, and the append methods reject null, so the built lists
            // are never null. Keyword, position type and target id stay null unless set.
            mHistoryTypeList = new ArrayList<HistoryType>();
            mIgnoreContactIdList = new ArrayList<Long>();
            mIgnorePhoneNumberList = new ArrayList<String>();
            // Throws NullPointerException right away if the command is null, so every built input
            // has a command.
            mCommandType = Preconditions.checkNotNull(commandType);
        }

        /**
         * Sets the value that shouldUseCache returns, and it defaults to false when this is never
         * called.
         */
        public Builder appendFlagCache(boolean flagSearchCacheOnly) {
            this.mFlagCache = flagSearchCacheOnly;
            return this;
        }

        public Builder appendHistoryTypeList(List<HistoryType> historyTypeList) {
            Preconditions.checkNotNull(historyTypeList);
            // Rejects an empty list with IllegalArgumentException, so a caller-supplied history
            // list always has at least one entry. If this method is never called, the default list
            // stays empty.
            Preconditions.checkArgument(!historyTypeList.isEmpty());
            this.mHistoryTypeList = historyTypeList;
            return this;
        }

        public Builder appendIgnoreContactIdList(List<Long> ignoreContactIdList) {
            this.mIgnoreContactIdList = Preconditions.checkNotNull(ignoreContactIdList);
            return this;
        }

        public Builder appendIgnorePhoneNumberList(List<String> igonorePhoneNumberList) {
            this.mIgnorePhoneNumberList = Preconditions.checkNotNull(igonorePhoneNumberList);
            return this;
        }

        public Builder appendKeyword(String keyword) {
            this.mKeyword = Preconditions.checkNotNull(keyword);
            return this;
        }

        public Builder appendPositionType(String positionType) {
            this.mPositionType = Preconditions.checkNotNull(positionType);
            return this;
        }

        /**
         * Unlike the other append methods, this one has no null check, so null is accepted and
         * clears any earlier id.
         */
        public Builder appendTargetContactId(Long targetContactId) {
            this.mTargetContactId = targetContactId;
            return this;
        }

        public MessageContactReverseInvokerInput build() {
            return new MessageContactReverseInvokerInput(this);
        }
    }
}
