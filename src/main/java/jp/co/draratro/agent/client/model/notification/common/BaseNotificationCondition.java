/*
 * Gives notification conditions access to models: subclasses implement isMatch and may call
 * getModel, which forwards the requested model type to the ModelProvider kept from construction.
 */
package jp.co.draratro.agent.client.model.notification.common;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;

/**
 * Abstract class for NotificationCondition.
 */
public abstract class BaseNotificationCondition implements NotificationCondition {
    private ModelProvider mModelProvider;

    /**
     * Constructor.
     *
     * @param modelProvider interface for obtaining models
     */
    public BaseNotificationCondition(ModelProvider modelProvider) {
        mModelProvider = modelProvider;
    }

    protected <T extends BaseModel> T getModel(ModelType name) {
        return mModelProvider.getModel(name);
    }
}
