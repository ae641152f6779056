/*
 * Gives each notification object an ID: the no-argument constructor makes a random UUID string,
 * while the other keeps the caller's ID exactly as given.
 */
package jp.co.draratro.agent.client.model.notification.common;

import java.util.UUID;

/**
 * Abstract class for NotificationObject.
 */
public abstract class BaseNotificationObject implements NotificationObject {
    private final String mId;

    public BaseNotificationObject() {
        mId = UUID.randomUUID().toString();
    }

    public BaseNotificationObject(String id) {
        mId = id;
    }

    @Override
    public String getId() {
        return mId;
    }
}
