/*
 * Carries one notified message as a plain value: its id, numeric date, name, body, provider,
 * provider name and read flag. Every field is assigned once in a constructor, and the class
 * exposes only getters, so an instance does not change after it is built.
 */
package com.draratro.csx.sagent.util.communication;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;

public class NotifiedMsgItem extends ReflectiveObject implements Transportable {

    private String mId;
    private long mDate;
    private String mName;
    private String mBody;
    private String mProvider;
    private String mProviderName;
    private boolean mIsRead;

    /**
     * Stores each argument as given; no argument is checked for null.
     */
    public NotifiedMsgItem(String id,
                           long date,
                           String name,
                           String body,
                           String provider,
                           String providerName,
                           boolean isRead
    ) {
        mId = id;
        mDate = date;
        mName = name;
        mBody = body;
        mProvider = provider;
        mProviderName = providerName;
        mIsRead = isRead;
    }

    /**
     * providerName を空文字とするコンストラクタ
     *
     */
    public NotifiedMsgItem(String id,
                           long date,
                           String name,
                           String body,
                           String provider,
                           boolean isRead
    ) {
        // Delegates to the full constructor with an empty provider name, so getProviderName
        // returns "" rather than null for items built this way.
        this(id,
            date,
            name,
            body,
            provider,
            "",
            isRead);
    }

    public String getBody() {
        return mBody;
    }

    public long getDate() {
        return mDate;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public boolean isRead() {
        return mIsRead;
    }
}
