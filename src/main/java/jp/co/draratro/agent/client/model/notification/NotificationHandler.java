/*
 * Receives NotificationEventValue events from the model event bus and routes each to one of three
 * handlers by notification type. The constructor takes the status bar, media and intent action
 * handlers from the factory. It then registers itself on ModelEventBus, so events are delivered
 * from construction on.
 */
package jp.co.draratro.agent.client.model.notification;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.notification.intent.IntentActionNotificationHandler;
import jp.co.draratro.agent.client.model.notification.media.MediaNotificationHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for receiving and processing notification information
 */
public class NotificationHandler implements ModelEventObserver {
    private final Logger mLogger = LoggerFactory.getLogger(NotificationHandler.class);
    private StatusBarNotificationHandler mStatusBarNotificationHandler;
    private IntentActionNotificationHandler mIntentActionHandler;
    private MediaNotificationHandler mMediaNotificationHandler;

    public NotificationHandler(NotificationHandlerFactory factory) {
        Preconditions.checkNotNull(factory);

        mMediaNotificationHandler = factory.getHandler(NotificationHandlerFactory.HandlerType.MEDIA);
        mStatusBarNotificationHandler = factory.getHandler(NotificationHandlerFactory.HandlerType.NOTIFICATION);
        mIntentActionHandler = factory.getHandler(NotificationHandlerFactory.HandlerType.INTENT_ACTION);

        // Registration comes last, after all three handler fields are assigned, so an event
        // delivered straight away finds them set.
        ModelEventBus.register(this);
    }

    /**
     * Both media types share the media handler; NOTIFICATION goes to the status bar handler and
     * INTENT_ACTION to the intent action handler. Any other type is ignored, and a null event is
     * rejected before logging.
     */
    public void onEvent(NotificationEventValue event) {
        Preconditions.checkNotNull(event);
        mLogger.debug("onEvent({}, {})", event.getType(), event.getId());
        switch (event.getType()) {
            case NOTIFICATION:
                mStatusBarNotificationHandler.onReceiveNotification(event);
                break;
            case MEDIA_METADATA:
            case MEDIA_PLAYBACK_STATE:
                mMediaNotificationHandler.onReceiveNotification(event);
                break;
            case INTENT_ACTION:
                mIntentActionHandler.onReceiveNotification(event);
                break;
            default:
                break;
        }
    }
}
