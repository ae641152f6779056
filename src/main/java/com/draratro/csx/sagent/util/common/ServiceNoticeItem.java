package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

/**
 * Bean which contains information of one service notice item.
 */
public class ServiceNoticeItem extends ReflectiveObject implements SAgentSerializable, Comparable<ServiceNoticeItem> {
    private final long mId;
    private final String mTitle;
    private final String mDescription;
    private final String mUrl;


    /**
     * Default constructor.
     * @param id notice item id
     * @param title notice item title
     * @param description notice item description
     * @param url notice item url
     */
    public ServiceNoticeItem(final long id, final String title, final String description,
            final String url) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mUrl = url;
    }


    /**
     * Never returns 0, even for equal ids, and compares ids without a tie-break. For a and b that
     * share an id, a.compareTo(b) and b.compareTo(a) both return -1.
     */
    @Override
    public int compareTo(final ServiceNoticeItem another) {
        // Example: id 5 against id 3 gives 1. Id 3 against id 5, or 5 against 5, gives -1.
        if (mId > another.mId) {
            return 1;
        }
        return -1;
    }


    /**
     * Getter of description.
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }


    /**
     * Getter of id.
     * @return id
     */
    public long getId() {
        return mId;
    }


    /**
     * Getter of title.
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }


    /**
     * Getter of url.
     * @return url
     */
    public String getUrl() {
        return mUrl;
    }
}
