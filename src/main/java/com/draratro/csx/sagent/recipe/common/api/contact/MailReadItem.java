/*
 * Holds one mail message for reading: numeric and message ids, sender name and address, date,
 * subject, body, and the read and over-limit flags. Only the name can change after construction.
 * The natural ordering sorts by date, latest first.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public final class MailReadItem implements Transportable, Serializable, Cloneable,
        Comparable<MailReadItem> {

    private int mId;

    private String mMsgId;

    private String mName;

    private String mAddress;

    private long mDate;

    private String mSubject;

    private String mBody;

    private boolean mIsOverLimitOfBody;

    private boolean mIsRead;

    public MailReadItem(final int id, final String msgId, final long date, final String name, final String address,
            final String subject, final String body, final boolean isRead, final boolean isOverLimitOfBody) {
        mId = id;
        mMsgId = msgId;
        mDate = date;
        mName = name;
        mAddress = address;
        mSubject = subject;
        mBody = body;
        mIsRead = isRead;
        mIsOverLimitOfBody = isOverLimitOfBody;
    }

    /*
     * (非 Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public MailReadItem clone() {
        try {
            // super.clone copies every field, including the message id, subject and over-limit
            // flag that are not listed below, so the clone shares the same String objects as the
            // original.
            MailReadItem clone = getClass().cast(super.clone());

            clone.mId = mId;
            clone.mDate = mDate;
            clone.mName = mName;
            clone.mAddress = mAddress;
            clone.mBody = mBody;
            clone.mIsRead = mIsRead;

            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int compareTo(final MailReadItem another) {

        // Compares instead of subtracting, so extreme long values cannot overflow. A later date
        // sorts first: if this date is 200 and the other is 100, the result is -1. Equal dates
        // give 0 even for different mails, so a sorted set or map using this order keeps only one
        // of them.
        if (another.mDate < this.mDate) {
            return -1;
        } else if (this.mDate < another.mDate) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * アドレスを取得します.
     *
     * @return アドレス
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * 本文を取得します.
     *
     * @return 本文
     */
    public String getBody() {
        return mBody;
    }

    /**
     * 日付を取得します.
     *
     * @return 日付
     */
    public long getDate() {
        return mDate;
    }

    /**
     * IDを取得します.
     *
     * @return ID
     */
    public int getId() {
        return mId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    /**
     * 名前を取得します.
     *
     * @return 名前
     */
    public String getName() {
        return mName;
    }

    /**
     * 件名を取得します.
     *
     * @return 件名
     */
    public String getSubject() {
        return mSubject;
    }

    /**
     * 本文が上限を越えたかどうかを取得します.
     *
     * @return mIsOverLimitOfBody 本文が上限を越えたかどうか
     */
    public boolean isOverLimitOfBody() {
        return mIsOverLimitOfBody;
    }

    /**
     * 読んだかどうかを取得します.
     *
     * @return mIsRead trueの場合読んだ、falseの場合は読んでいない
     */
    public boolean isRead() {
        return mIsRead;
    }

    /**
     * 名前を設定します.
     *
     * @param name 名前
     */
    public void setName(final String name) {
        // The only setter; every other field keeps the value given to the constructor.
        mName = name;
    }
}
