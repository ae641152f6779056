/*
 * Bundles client app and service info with at most one of an event, sentence or object record,
 * chosen by which public constructor is called. All fields are final and set once. The control
 * record and processor context are assigned null by every constructor here, so their getters
 * always return null. Callers must test which record getter returns non-null to learn what kind of
 * interaction this context carries.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

/**
 * Provide general access to the RecipeManager interaction data
 *
 */
public final class RecipeManagerContext {

    private final ClientAppInfo mClientAppInfo;
    private final ClientServiceInfo mClientServiceInfo;
    private final ControlRecord mControlRecord;
    private final SentenceRecord mSentenceRecord;
    private final EventRecord mEventRecord;
    private final ObjectRecord mObjectRecord;

    private final RecipeProcessorContext mProcessorContext;

    /**
     * Sets every field to null; being private, it can only be called from inside this class.
     */
    private RecipeManagerContext() {
        mClientAppInfo = null;
        mClientServiceInfo = null;
        mControlRecord = null;
        mSentenceRecord = null;
        mEventRecord = null;
        mObjectRecord = null;
        mProcessorContext = null;
    }

    /**
     * Only the event record is stored; the sentence and object records stay null.
     */
    public RecipeManagerContext(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo,
            EventRecord recipeManagerEvent) {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mControlRecord = null;
        mSentenceRecord = null;
        mEventRecord = recipeManagerEvent;
        mObjectRecord = null;
        mProcessorContext = null;
    }

    /**
     * Only the sentence record is stored; the event and object records stay null.
     */
    public RecipeManagerContext(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo,
            SentenceRecord recipeManagerSentence) {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mControlRecord = null;
        mSentenceRecord = recipeManagerSentence;
        mEventRecord = null;
        mObjectRecord = null;
        mProcessorContext = null;
    }

    /**
     * Only the object record is stored; the event and sentence records stay null.
     */
    public RecipeManagerContext(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo,
            ObjectRecord recipeManagerObject) {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mControlRecord = null;
        mSentenceRecord = null;
        mEventRecord = null;
        mObjectRecord = recipeManagerObject;
        mProcessorContext = null;
    }

    /**
     * Always null, since no constructor assigns a control record.
     */
    public ControlRecord getControlRecord() {
        return mControlRecord;
    }

    public SentenceRecord getSentenceRecord() {
        return mSentenceRecord;
    }

    public EventRecord getEventRecord() {
        return mEventRecord;
    }

    public ObjectRecord getObjectRecord() {
        return mObjectRecord;
    }

    /**
     * Always null, since no constructor assigns a processor context.
     */
    public RecipeProcessorContext getProcessorContext() {
        return mProcessorContext;
    }

    public ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    public ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }
}
