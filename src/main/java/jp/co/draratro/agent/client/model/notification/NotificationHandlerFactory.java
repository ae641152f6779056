/*
 * Builds one notification handler per HandlerType by reflection and hands them out by type. Each
 * handler class named in the enum is instantiated through its public constructor taking a
 * DialogConductorManager, all at once when the factory is constructed. createFactory keeps the
 * first factory it built and returns it on later calls.
 */
package jp.co.draratro.agent.client.model.notification;

import com.google.common.base.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.intent.IntentActionNotificationHandler;
import jp.co.draratro.agent.client.model.notification.media.MediaNotificationHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationHandler;

/**
 * Factory class for notification handler
 */
public class NotificationHandlerFactory {

    /**
     * Maps each type to the handler class created for it. A handler class added here needs a
     * public constructor taking a DialogConductorManager, or factory construction fails.
     */
    public enum HandlerType {
        MEDIA(MediaNotificationHandler.class),
        NOTIFICATION(StatusBarNotificationHandler.class),
        INTENT_ACTION(IntentActionNotificationHandler.class),
        ;

        private Class<? extends BaseNotificationHandler> mClazz;

        HandlerType(Class<? extends BaseNotificationHandler> clazz) {
            mClazz = clazz;
        }

        public Class<? extends BaseNotificationHandler> getHandlerClass() {
            return mClazz;
        }
    }

    private static NotificationHandlerFactory sInstance;

    private Map<HandlerType, BaseNotificationHandler> mHandlerMap;

    public NotificationHandlerFactory(DialogConductorManager dialogConductorManager) {
        createHandler(dialogConductorManager);
    }

    /**
     * The argument only matters on the first call; later calls return the stored factory and
     * ignore it. Calling the public constructor directly does not set or use this stored instance.
     */
    public static NotificationHandlerFactory createFactory(DialogConductorManager dialogConductorManager) {
        if (sInstance == null) {
            sInstance = new NotificationHandlerFactory(dialogConductorManager);
        }
        return sInstance;
    }

    /**
     * Create a handler for each handler type
     */
    private void createHandler(DialogConductorManager dialogConductorManager) {
        // Any reflection failure, including an exception thrown inside a handler constructor, is
        // rethrown as RuntimeException, so construction aborts instead of producing a factory with
        // missing entries.
        mHandlerMap = new HashMap<>();
        for (HandlerType handlerType : HandlerType.values()) {
            Class<? extends BaseNotificationHandler> clazz = handlerType.getHandlerClass();
            try {
                BaseNotificationHandler handler = clazz.getConstructor(DialogConductorManager.class).newInstance(dialogConductorManager);
                mHandlerMap.put(handlerType, handler);
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException |
                    InvocationTargetException | NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Obtains a handler
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseNotificationHandler> T getHandler(HandlerType handlerType) {
        // The cast is unchecked: T is inferred from the caller's assignment, so asking for the
        // wrong handler type fails with ClassCastException at the caller.
        Preconditions.checkNotNull(handlerType);
        return (T) mHandlerMap.get(handlerType);
    }
}
