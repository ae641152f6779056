package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

/**
 * A request to the recipe manager: the client's app and service info and one input, a sentence,
 * an event or a UiDoc.
 */
public final class RecipeRequest {

    private final ClientAppInfo mClientAppInfo;

    private final ClientServiceInfo mClientServiceInfo;

    private final SentenceRequest mSentenceRequest;

    private final EventRequest mEventRequest;

    private final UiDocRequest mUiDocRequest;

    private RecipeRequest(final ClientAppInfo clientAppInfo, final ClientServiceInfo clientServiceInfo,
            final SentenceRequest sentenceRequest, final EventRequest eventRequest, final UiDocRequest uiDocRequest) {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
        mSentenceRequest = sentenceRequest;
        mEventRequest = eventRequest;
        mUiDocRequest = uiDocRequest;
    }

    public RecipeRequest(final ClientAppInfo clientAppInfo, final ClientServiceInfo clientServiceInfo,
            final EventRequest eventRequest) {
        this(clientAppInfo, clientServiceInfo, null, eventRequest, null);
    }

    public RecipeRequest(final ClientAppInfo clientAppInfo, final ClientServiceInfo clientServiceInfo,
            final SentenceRequest sentenceRequest) {
        this(clientAppInfo, clientServiceInfo, sentenceRequest, null, null);
    }

    public RecipeRequest(final ClientAppInfo clientAppInfo, final ClientServiceInfo clientServiceInfo,
            final UiDocRequest uiDocRequest) {
        this(clientAppInfo, clientServiceInfo, null, null, uiDocRequest);
    }

    public ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    public ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }

    public SentenceRequest getSentenceRequest() {
        return mSentenceRequest;
    }

    public EventRequest getEventRequest() {
        return mEventRequest;
    }

    public UiDocRequest getUiDocRequest() {
        return mUiDocRequest;
    }

    /**
     * @return the control command; requests built here carry none
     */
    public ControlRequest getControlRequest() {
        return null;
    }

    /**
     * @return the processor context to resume; requests built here carry none, so the dispatcher
     *         builds or pops one
     */
    public RecipeProcessorContext getRecipeProcessorContext() {
        return null;
    }
}
