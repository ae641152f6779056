/*
 * Stores incoming notification objects in one NotificationContainer per NotificationType and keeps
 * two persisted history lists of mail names and mail texts. add tests an object against every
 * type's condition, files it in each matching container and posts a NotificationEventValue for
 * each match, which NotificationHandler receives from the event bus. The histories are stored as
 * SIMPLEJSON_1 strings in NotificationPreference, most recent first and capped at 50 entries. They
 * are written back only when the serialized text changes.
 */
package jp.co.draratro.agent.client.model.notification;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.NotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

import org.slf4j.LoggerFactory;

/**
 * Model class of notification manager (Notification data)
 */
public class NotificationModel extends BaseModel {
    /**
     * Cap shared by both history lists; entries at this index or beyond are dropped on save.
     */
    private static final int MAX_HISTORY_NUMBER = 50;
    private final org.slf4j.Logger mLogger = LoggerFactory.getLogger(NotificationModel.class);
    private ModelProvider mModelProvider;
    private NotificationPreference mNotificationPreference;
    /**
     * Filled with one container per type in the constructor, so a lookup by any non-null type
     * finds a container.
     */
    private Map<NotificationType, NotificationContainer> mNotificationContainers;

    public NotificationModel(Context context, ModelProvider modelProvider) {
        super(context);
        Preconditions.checkNotNull(modelProvider);

        mNotificationContainers = new HashMap<>();

        mModelProvider = modelProvider;
        mNotificationPreference = PreferenceFactory.obtain(context,
                context.getPackageName()).getPreference(
                NotificationPreference.class);

        // Initialization
        for (NotificationType type : NotificationType.values()) {
            mNotificationContainers.put(type, new NotificationContainer(type));
        }
    }

    /**
     * A fresh condition is built by reflection for every check, passing the ModelProvider to its
     * public constructor. A condition class without that constructor makes this throw
     * RuntimeException.
     */
    private boolean checkCondition(NotificationType type, NotificationObject object) {
        Class<? extends NotificationCondition> clazz = type.getCondition();
        NotificationCondition condition;
        try {
            condition = clazz.getConstructor(ModelProvider.class).newInstance(mModelProvider);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
                InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        return condition.isMatch(object);
    }

    /**
     * One object can match several types and is then stored in several containers, with one event
     * posted per match. Example: an object matching NOTIFICATION and INTENT_ACTION goes into both
     * containers, and two events are posted in enum order.
     */
    public void add(NotificationObject object) {
        Preconditions.checkNotNull(object);
        mLogger.debug("add");

        for (NotificationType type : NotificationType.values()) {
            if (checkCondition(type, object)) {
                mLogger.debug("add {} Notification Object", type);
                NotificationContainer container = getNotificationContainer(type);
                container.add(object);
                postEvent(new NotificationEventValue(type, object.getId()));
            }
        }
    }

    /**
     * Moves the name to the front, removing its first earlier copy, so the list stays ordered by
     * most recent use. Example: [b, a] plus a gives [a, b].
     */
    public void addMailNameHistory(String name) {
        List<String> list = getMailNameHistoryList();
        list.remove(name);
        list.add(0, name);
        setMailNameHistoryList(list);
    }

    public void addMailTextHistory(String text) {
        List<String> list = getMailTextHistoryList();
        // Texts longer than 50 characters are cut to their first 50 before the duplicate check.
        // Two long texts sharing those 50 characters therefore count as one entry.
        if (text.length() > 50) {
            text = text.subSequence(0, 50).toString();
        }
        list.remove(text);
        list.add(0, text);
        setMailTextHistoryList(list);
    }

    public void delete(NotificationObject object) {
        Preconditions.checkNotNull(object);
    }

    /**
     * Removes the newest object with this id from that type's container; the container rejects a
     * null id.
     */
    public void deleteNotificationObject(NotificationType type, String id) {
        Preconditions.checkNotNull(type);
        NotificationContainer container = mNotificationContainers.get(type);
        container.remove(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends NotificationObject> T getLastNotificationObject(
            NotificationType type) {
        // Newest object of the type, or null when its container is empty. T is inferred by the
        // caller, so a wrong type fails there with ClassCastException.
        Preconditions.checkNotNull(type);
        NotificationContainer container = getNotificationContainer(type);
        return (T) container.getLast();
    }

    /**
     * Deserializes the stored JSON string as a list of strings. When the deserializer yields null,
     * a new empty list is returned, so callers never get null.
     */
    public List<String> getMailNameHistoryList() {
        String stringList = mNotificationPreference
                .getStringValue(NotificationPreference.NOTIFICATION_MAIL_NAME_LIST_KEY);
        List<String> list = (List<String>) SAgentSerializers.createCharacterBasedSerializer(
                SerializationFormat.SIMPLEJSON_1).deserialize(stringList,
                new TypeToken<List<String>>() {
                }.getType());
        if (list != null) {
            return list;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Same reading as getMailNameHistoryList, applied to the mail text key.
     */
    public List<String> getMailTextHistoryList() {
        String stringList = mNotificationPreference
                .getStringValue(NotificationPreference.NOTIFICATION_MAIL_TEXT_LIST_KEY);
        List<String> list = (List<String>) SAgentSerializers.createCharacterBasedSerializer(
                SerializationFormat.SIMPLEJSON_1).deserialize(stringList,
                new TypeToken<List<String>>() {
                }.getType());
        if (list != null) {
            return list;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Returns the live container, newest objects first.
     */
    public NotificationContainer getNotificationContainer(NotificationType type) {
        Preconditions.checkNotNull(type);
        return mNotificationContainers.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T extends NotificationObject> T getNotificationObject(NotificationType type, String id) {
        Preconditions.checkNotNull(type);
        NotificationContainer container = getNotificationContainer(type);
        return (T) container.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends NotificationObject> T getNotificationObject(NotificationEventValue value) {
        Preconditions.checkNotNull(value);
        NotificationContainer container = getNotificationContainer(value.getType());
        return (T) container.get(value.getId());
    }

    @SuppressWarnings("unchecked")
    public <T extends NotificationObject> List<T> getNotificationObjects(NotificationType type) {
        Preconditions.checkNotNull(type);
        NotificationContainer container = getNotificationContainer(type);
        // Returns the container's own list rather than a copy, newest first.
        return (List<T>) container.getObjects();
    }

    /**
     * Trims the caller's list in place to 50 entries, then serializes it. If the result equals the
     * stored value, with null counted as empty on either side, the preference is not written.
     * Example: a 51-entry list loses index 50, its oldest entry.
     */
    public void setMailNameHistoryList(List<String> list) {
        while (list.size() > MAX_HISTORY_NUMBER) {
            list.remove(MAX_HISTORY_NUMBER);
        }
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        String newStrValue = serializer.serializeToString(list);
        String oldStrValue = mNotificationPreference.getStringValue(NotificationPreference.NOTIFICATION_MAIL_NAME_LIST_KEY);
        if (newStrValue == null) {
            newStrValue = "";
        }
        if (oldStrValue == null) {
            oldStrValue = "";
        }

        if (newStrValue.equals(oldStrValue)) {
            return;
        }

        mNotificationPreference.setStringValue(NotificationPreference.NOTIFICATION_MAIL_NAME_LIST_KEY, newStrValue);
    }

    /**
     * Same trimming and change check as setMailNameHistoryList, applied to the mail text key.
     */
    public void setMailTextHistoryList(List<String> list) {
        while (list.size() > MAX_HISTORY_NUMBER) {
            list.remove(MAX_HISTORY_NUMBER);
        }
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        String newStrValue = serializer.serializeToString(list);
        String oldStrValue = mNotificationPreference.getStringValue(NotificationPreference.NOTIFICATION_MAIL_TEXT_LIST_KEY);
        if (newStrValue == null) {
            newStrValue = "";
        }
        if (oldStrValue == null) {
            oldStrValue = "";
        }

        if (newStrValue.equals(oldStrValue)) {
            return;
        }

        mNotificationPreference.setStringValue(NotificationPreference.NOTIFICATION_MAIL_TEXT_LIST_KEY, newStrValue);
    }
}
