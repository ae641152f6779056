/*
 * Runs one rule Action for the assistant character by switching on its type string to a speak or
 * speak-link executor. It passes the executor the speech, resource and event-relay services plus
 * the key/value data last given to setData.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter;

import android.content.Context;

import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.search.property.Action;
import com.velnenor.eg.xea20.client.service.assistantcharacter.action.SpeakActionExecutor;
import com.velnenor.eg.xea20.client.service.assistantcharacter.action.SpeakLinkActionExecutor;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.assistantcharacter.AssistantCharacterActionService;

import java.util.Collections;
import java.util.Map;

public class AssistantCharacterActionServiceImpl implements AssistantCharacterActionService {

    /**
     * Type strings matched in doAction; an action whose type equals neither of them is ignored.
     */
    public static final String ACTION_TYPE_SPEAK = "Speak";
    public static final String ACTION_TYPE_SPEAK_LINK = "SpeakLink";

    private static final Class CLASS_TAG = AssistantCharacterActionServiceImpl.class;

    private final SpeechService mSpeechService;
    private final ResourceProvider mResourceService;
    private final EventRelay mSpotLegacyService;

    private final SpeakActionExecutor mSpeakActionExecutor;
    private final SpeakLinkActionExecutor mSpeakLinkActionExecutor;

    /**
     * Set by setData and read on every doAction; null until setData is first called.
     */
    private Map<String, String> mData;

    /**
     * The Context is used only to build the SpeakActionExecutor; the three services are handed to
     * whichever executor runs.
     */
    public AssistantCharacterActionServiceImpl(Context context,
                                               SpeechService speechService,
                                               ResourceProvider resourceService,
                                               EventRelay spotLegacyService) {
        mSpeechService = speechService;
        mResourceService = resourceService;
        mSpotLegacyService = spotLegacyService;

        mSpeakActionExecutor = new SpeakActionExecutor(context);
        mSpeakLinkActionExecutor = new SpeakLinkActionExecutor();
    }

    @Override
    public void doAction(Action action) throws InterruptedException {
        String actionType = action.getType();
        EgfwLog.d(CLASS_TAG, "doAction actionType=" + actionType);

        // A null mData is replaced by an empty map, so executors never receive null data.
        Map<String, String> data = mData == null ? Collections.<String, String>emptyMap() : mData;

        // A string switch throws NullPointerException when the action type is null; types that
        // match no case fall through with no effect.
        switch (actionType) {
            case ACTION_TYPE_SPEAK:
                mSpeakActionExecutor.execute(action, data, mSpeechService, mResourceService, mSpotLegacyService);
                break;

            case ACTION_TYPE_SPEAK_LINK:
                mSpeakLinkActionExecutor.execute(action, data, mSpeechService, mResourceService, mSpotLegacyService);
                break;
        }
    }

    @Override
    public void setData(Map<String, String> data) {
        EgfwLog.d(CLASS_TAG, "setData data=" + (data == null ? "null" : data.toString()));
        mData = data;
    }
}
