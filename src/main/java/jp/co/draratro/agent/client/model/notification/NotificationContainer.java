/*
 * Holds the recent notification objects of one NotificationType, newest first, capped at that
 * type's maximum size. New objects go to the head, the oldest fall off the tail, and lookup and
 * removal match by id.
 */
package jp.co.draratro.agent.client.model.notification;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;

import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

public class NotificationContainer {
    private final int mMaxObjectsSize;
    private final NotificationType mType;
    private final LinkedList<NotificationObject> mObjects = new LinkedList<>();

    public NotificationContainer(NotificationType type) {
        Preconditions.checkNotNull(type);
        mType = type;
        mMaxObjectsSize = type.getMaxObjectsSize();
    }

    /**
     * Example: with a maximum of 10 and 10 objects held, adding one makes 11 and the loop removes
     * the oldest, leaving 10 with the new one first. Objects with a duplicate id are not merged.
     */
    public void add(NotificationObject notificationObject) {
        Preconditions.checkNotNull(notificationObject);

        mObjects.addFirst(notificationObject);

        // Drop the oldest objects beyond the maximum size
        while (mObjects.size() > mMaxObjectsSize) {
            mObjects.removeLast();
        }
    }

    /**
     * Returns the first match, which is the newest because add puts objects at the head; null when
     * none matches.
     */
    public NotificationObject get(String id) {
        Preconditions.checkNotNull(id);

        for (NotificationObject object : mObjects) {
            if (id.equals(object.getId())) {
                return object;
            }
        }
        return null;
    }

    /**
     * Newest object, or null when the container is empty.
     */
    public NotificationObject getLast() {
        return mObjects.peekFirst();
    }

    /**
     * Returns the live list, so changes made by the caller alter the container.
     */
    public LinkedList<NotificationObject> getObjects() {
        return mObjects;
    }

    /**
     * Second-newest object, or null when fewer than two are held.
     */
    public NotificationObject getPrev() {
        if (mObjects.size() < 2) {
            return null;
        }
        return mObjects.get(1);
    }

    public NotificationType getType() {
        return mType;
    }

    /**
     * Removes only the newest match; older objects with the same id stay.
     */
    public void remove(String notificationId) {
        Preconditions.checkNotNull(notificationId);

        Iterator<NotificationObject> i = mObjects.iterator();
        while (i.hasNext()) {
            if (notificationId.equals(i.next().getId())) {
                i.remove();
                break;
            }
        }
    }
}
