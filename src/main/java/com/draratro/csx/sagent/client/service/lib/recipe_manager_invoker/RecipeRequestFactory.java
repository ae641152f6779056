/*
 * Builds RecipeRequest messages. Each carries the client app and service info given at
 * construction plus one payload: an event, a serialized UiDoc or a list of recognized sentences.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.core.common.recipe_manager.EventRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.SentenceRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.UiDocRequest;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import java.util.Calendar;
import java.util.List;

/**
 * RecipeManagerへのリクエストメッセージを生成する.
 * 
 */
public class RecipeRequestFactory {
    /**
     * Copied into every request this factory builds; set only in the constructor.
     */
    private ClientAppInfo mClientAppInfo;
    private ClientServiceInfo mClientServiceInfo;

    public RecipeRequestFactory(ClientAppInfo clientAppInfo, ClientServiceInfo clientServiceInfo) {
        mClientAppInfo = clientAppInfo;
        mClientServiceInfo = clientServiceInfo;
    }

    private static EventRequest newEventInfo(Event event, String interactionId,
            String uniqueId) {
        return new EventRequest(event, interactionId, uniqueId);
    }

    private static SentenceRequest newSentenceInfo(List<String> arrayList, List<Integer> scoreArray,
            boolean isAbbreviationRecognition, String recognizerEngineName, String interactionId, String uniqueId) {
        // Each sentence request is stamped with the current time at creation.
        return new SentenceRequest(arrayList, scoreArray, Calendar
                .getInstance(), isAbbreviationRecognition, recognizerEngineName, interactionId, uniqueId);
    }

    private static UiDocRequest newUiDocInfo(String className, String serializedUiDoc,
            String interactionId, String uniqueId) {
        return new UiDocRequest(className, serializedUiDoc, interactionId, uniqueId);
    }

    /**
     * interactionId and uniqueId are the values RecipeDispatcher later reads as the interaction
     * UUID and the sentence uid.
     */
    public RecipeRequest createEventRequest(Event event, String interactionId, String uniqueId) {
        final EventRequest eventInfo = newEventInfo(event, interactionId, uniqueId);
        return new RecipeRequest(mClientAppInfo, mClientServiceInfo, eventInfo);
    }

    public RecipeRequest createUiDocRequest(UiDoc uiDoc, String interactionId, String uniqueId) {
        // Class.cast throws ClassCastException if the SIMPLEJSON_1 serializer is not a
        // StreamSerializer.
        StreamSerializer serializer = StreamSerializer.class.cast(SAgentSerializers
                .createSerializer(SerializationFormat.SIMPLEJSON_1));
        // The concrete class name is sent next to the JSON text; prepareContext passes the same
        // pair to setUiDoc.
        UiDocRequest uiDocInfo = newUiDocInfo(uiDoc.getClass().getName(),
                serializer.serializeToString(uiDoc), interactionId, uniqueId);

        return new RecipeRequest(mClientAppInfo, mClientServiceInfo, uiDocInfo);
    }

    /**
     * The sentence and score lists are passed on unchanged; RecipeDispatcher.buildSentences later
     * reads element 0 and the first hiragana-only candidate.
     */
    public RecipeRequest createSentenceRequest(List<String> arrayList,
            List<Integer> scoreArray, boolean isAbbreviationRecognition, String recognizerEngineName, String interactionId, String uniqueId) {
        SentenceRequest sentenceInfo = newSentenceInfo(arrayList, scoreArray, isAbbreviationRecognition,
                recognizerEngineName, interactionId, uniqueId);

        return new RecipeRequest(mClientAppInfo, mClientServiceInfo,
                sentenceInfo);
    }

}
