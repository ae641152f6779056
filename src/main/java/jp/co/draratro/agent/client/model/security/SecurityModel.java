/*
 * Holds an in-memory notification-access flag alongside the context kept by BaseModel. The flag
 * starts false and changes through the setter, which logs each new value.
 */
package jp.co.draratro.agent.client.model.security;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityModel extends BaseModel {

    private final Logger mLogger = LoggerFactory.getLogger(SecurityModel.class);

    /**
     * Package-private, so classes in this package can read or write it directly and bypass the
     * setter's logging.
     */
    boolean mNotificationAccess;

    public SecurityModel(Context context) {
        super(context);
    }

    /**
     * @return the notificationAccess
     */
    public boolean isNotificationAccess() {
        return mNotificationAccess;
    }

    /**
     * @param notificationAccess the notificationAccess to set
     */
    public void setNotificationAccess(boolean notificationAccess) {
        mLogger.debug("setNotificationAccess {}", notificationAccess);
        mNotificationAccess = notificationAccess;
    }

}
