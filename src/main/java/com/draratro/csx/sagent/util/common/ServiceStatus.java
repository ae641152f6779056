package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Bean which contains informatioin of current service status.
 */
public class ServiceStatus extends ServiceInfo {
    /**
     * All four fields are stored as given without checks, so any of them may be null.
     */
    private final StatusType mStatusType;
    private final String mTitle;
    private final String mDescription;
    private final String mUrl;


    /**
     * Constructor.
     * @param statusType status type
     * @param title service status title
     * @param description service status description
     * @param url service status url
     */
    public ServiceStatus(final StatusType statusType, final String title,
            final String description, final String url) {
        mStatusType = statusType;
        mTitle = title;
        mDescription = description;
        mUrl = url;
    }


    /**
     * Getter of description.
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }


    /**
     * Getter of status type.
     * @return status type.
     */
    public StatusType getStatusType() {
        return mStatusType;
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


    /**
     * Type of service status. Status type can be either NO_ISSUES or SERVICE_OUTAGE.
     */
    public enum StatusType implements Transportable {
        /**
         * status type is NO_ISSUES.
         */
        NO_ISSUES,
        /**
         * status type is SERVICE_OUTAGE.
         */
        SERVICE_OUTAGE;
    }
}
