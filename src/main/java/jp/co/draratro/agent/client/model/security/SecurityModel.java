package jp.co.draratro.agent.client.model.security;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.a.b_2;
import org.a.c_2;

public class SecurityModel extends BaseModel {

    private final b_2 mLogger = c_2.ag(SecurityModel.class);

    /**
     * Package-private and unsynchronized; it defaults to false until the setter is called.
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
        // The new value is logged before it is stored.
        mLogger.l("setNotificationAccess {}", notificationAccess);
        mNotificationAccess = notificationAccess;
    }

}
