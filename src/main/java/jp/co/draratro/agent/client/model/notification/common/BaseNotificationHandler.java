/*
 * Shared base for notification handlers, where every model lookup and event dispatch goes through
 * the DialogConductorManager given at construction. getMessageManager and getModel simply forward
 * to that manager. putEvent either queues the event with the ExternalNotificationHelper singleton
 * or starts it on the manager directly. serializeToString turns an object into a SIMPLEJSON_1
 * string for use as an event option value.
 */
package jp.co.draratro.agent.client.model.notification.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.notification.ExternalNotificationHelper;

/**
 * Abstract class for NotificationHandler.
 */
public abstract class BaseNotificationHandler {
    private DialogConductorManager mDialogConductorManager;

    /**
     * Constructor.
     *
     * @param dialogConductorManager DialogConductorManager instance
     */
    public BaseNotificationHandler(DialogConductorManager dialogConductorManager) {
        // Fails fast with a NullPointerException so the forwarding methods never meet a null
        // manager later.
        Preconditions.checkNotNull(dialogConductorManager);
        mDialogConductorManager = dialogConductorManager;
    }

    protected SAgentMessageManager getMessageManager() {
        return mDialogConductorManager.getMessageManager();
    }

    protected <T extends BaseModel> T getModel(ModelType name) {
        return mDialogConductorManager.getModel(name);
    }

    protected void putEvent(Event event) {
        // When external notification is enabled, the helper is handed this manager before it
        // receives the event; otherwise the manager starts the event at once.
        if (ExternalNotificationHelper.getInstance().isEnabled()) {
            ExternalNotificationHelper.getInstance().setDialogConductorManager(mDialogConductorManager);
            ExternalNotificationHelper.getInstance().addNotificationEvent(event);
        } else {
            mDialogConductorManager.startEvent(event);
        }
    }

    protected String serializeToString(Object object) {
        // A new serializer is created on every call, and the cast holds only if the factory
        // returns a StreamSerializer for this format.
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        return serializer.serializeToString(object);
    }
}
