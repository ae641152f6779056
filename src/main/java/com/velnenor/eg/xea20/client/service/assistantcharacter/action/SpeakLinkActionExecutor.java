/*
 * Does the same work as the plain speak executor, but shows a link card in the conversation view
 * instead of a text item. DISP, TTS and HYBRID get "{key}" substitution from the data map;
 * LINK_TITLE and LINK_URL are used as given. The card is a `KiziSystemDialogItem` built around a
 * stub `RecipeResult` whose single news presentation holds one reading item carrying the display
 * text and URL. The link title is set as the news aggregate name. After the card is posted, HYBRID
 * is spoken, falling back to TTS when HYBRID cannot be turned into speech sources.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.action;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentationImplement;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.agent.asset.common.speech.service.source.SpeechSource;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.search.property.Action;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.kizi.model.history.item.KiziSystemDialogItem;

public class SpeakLinkActionExecutor {

    private static final Class CLASS_TAG = SpeakLinkActionExecutor.class;

    /**
     * Action property names; each missing property reads as "".
     */
    private static final String KEY_DISP = "DISP";
    private static final String KEY_TTS = "TTS";
    private static final String KEY_HYBRID = "HYBRID";
    private static final String KEY_LINK_TITLE = "LINK_TITLE";
    private static final String KEY_LINK_URL = "LINK_URL";

    private final ConversationViewController mConversationViewController;
    private final SpeechElementCreator mSpeechElementCreator;

    /**
     * Unlike the plain speak executor, no context is needed, because the item is built without a
     * speech presentation.
     */
    public SpeakLinkActionExecutor() {
        mConversationViewController = new ConversationViewController();
        mSpeechElementCreator = new SpeechElementCreator();
    }

    private void addDialogItem(
            String dispText, String linkTitle, String linkUrl, EventRelay eventRelay) {
        DialogItem dialogItem = createDialogItem(dispText, linkTitle, linkUrl);
        mConversationViewController.addDialogItem(eventRelay, dialogItem);
    }

    /**
     * The `RecipeResult` exists only to carry a presentation set into the dialog item. It always
     * reports start time 0.
     */
    private DialogItem createDialogItem(final String dispText, final String LinkTitle, final String LinkUrl) {
        RecipeResult dummyRecipeResult = new RecipeResult() {
            @Override
            public PresentationSet getPresentationSet() {
                NewsPresentationImplement newsPresentationImplement = new NewsPresentationImplement();
                // Only the third argument (display text) and the last argument (URL) carry data;
                // the others are empty, except the seventh, which is a single space.
                NewsReadingItem readingItem = new NewsReadingItem("", "", dispText, "", "", "", " ", LinkUrl);
                newsPresentationImplement.setReadingItemList(Collections.singletonList(readingItem));

                SpeechPresentationMessage newsAggregateName = new SpeechPresentationMessage("");
                // The link title becomes the displayed aggregate name, while the speech message
                // itself is empty.
                newsAggregateName.setDispText(LinkTitle, null);
                newsPresentationImplement.setNewsAggregateName(newsAggregateName);

                List<Presentation> presentationList = new ArrayList<>();
                presentationList.add(newsPresentationImplement);

                // The state is fixed at `DONE` with `NORMAL` complexity; the two null arguments
                // are passed through unchanged.
                return new PresentationSetImpl(presentationList, DialogState.DONE, null, null, ResponseComplexity.NORMAL);
            }

            @Override
            public long getStartedTime() {
                return 0;
            }
        };

        // `NO_ERROR` marks the result as successful for the history item.
        return new KiziSystemDialogItem(SAgentErrorCode.NO_ERROR, dummyRecipeResult);
    }

    /**
     * Same substitution as the plain speak executor: each "{key}" becomes its map value, unmatched
     * placeholders stay, and a null value throws.
     */
    private String replaceByData(String text, Map<String, String> data) {
        for (String key : data.keySet()) {
            String value = data.get(key);

            String target = "{" + key + "}";

            if (text.contains(target)) {
                text = text.replace(target, value);
            }
        }

        return text;
    }

    /**
     * Bracket errors in `hybrid` propagate as `IllegalArgumentException`. A speech service failure
     * is printed and swallowed, and `stop()` is skipped after such a failure.
     */
    private void speak(
            String hybrid, String tts, SpeechService speechService, ResourceProvider resourceProvider)
            throws InterruptedException {
        List<SpeechSource> speechSourceList = mSpeechElementCreator.createSpeechElements(
                resourceProvider, hybrid, tts);

        try {
            speechService.speak(speechSourceList);
            speechService.stop();

        } catch (SpeechServiceException e) {
            e.printStackTrace();
        }
    }


    public void execute(
            Action action, Map<String, String> data, SpeechService speechService,
            ResourceProvider resourceProvider, EventRelay eventRelay)
            throws InterruptedException {
        String disp = replaceByData(action.get(KEY_DISP, ""), data);
        String tts = replaceByData(action.get(KEY_TTS, ""), data);
        String hybrid = replaceByData(action.get(KEY_HYBRID, ""), data);
        // Link title and URL get no placeholder substitution, so a "{key}" in them stays literal.
        String linkTitle = action.get(KEY_LINK_TITLE, "");
        String linkUrl = action.get(KEY_LINK_URL, "");

        EgfwLog.d(CLASS_TAG, "execute DISP=" + disp + " TTS=" + tts + " HYBRID=" + hybrid +
                " LINK_TITLE=" + linkTitle + " LINK_URL=" + linkUrl);

        // The card is posted before speaking, matching the order used for plain speak actions.
        addDialogItem(disp, linkTitle, linkUrl, eventRelay);
        speak(hybrid, tts, speechService, resourceProvider);
    }
}
