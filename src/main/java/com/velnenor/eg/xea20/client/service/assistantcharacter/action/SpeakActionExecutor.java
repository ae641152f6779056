/*
 * Runs a plain speak action in two steps. It reads the DISP, TTS and HYBRID strings from the
 * `Action`, each defaulting to "", and fills "{key}" placeholders from the data map. It then posts
 * DISP to the conversation view as a finished dialog item. Finally it speaks HYBRID through
 * `SpeechElementCreator`, which falls back to TTS only when HYBRID cannot be turned into speech
 * sources.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.action;

import android.content.Context;

import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.agent.asset.common.speech.service.source.SpeechSource;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.search.property.Action;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.List;
import java.util.Map;

public class SpeakActionExecutor {

    private static final Class CLASS_TAG = SpeakActionExecutor.class;

    /**
     * Property names looked up on the `Action`; a missing property reads as "".
     */
    private static final String KEY_DISP = "DISP";
    private static final String KEY_TTS = "TTS";
    private static final String KEY_HYBRID = "HYBRID";

    private final Context mAppContext;
    private final ConversationViewController mConversationViewController;
    private final SpeechElementCreator mSpeechElementCreator;

    /**
     * Only the application context is kept, because it is reused for every dialog item this
     * executor posts.
     */
    public SpeakActionExecutor(Context appContext) {
        mAppContext = appContext.getApplicationContext();
        mConversationViewController = new ConversationViewController();
        mSpeechElementCreator = new SpeechElementCreator();
    }

    private void addDialogItem(String sentence, boolean isDone, EventRelay eventRelay) {
        mConversationViewController.addDialogItem(mAppContext, eventRelay, sentence,  isDone);
    }

    /**
     * Replaces every occurrence of each "{key}", e.g. "Weather in {city}" with city=Paris gives
     * "Weather in Paris". Placeholders with no key stay as written. A null map value throws in
     * `replace`. Because keys are visited in map order, a substituted value containing another
     * "{key}" may or may not be replaced as well.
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
     * Malformed brackets in `hybrid` raise `IllegalArgumentException` out of this method. A
     * `SpeechServiceException` from `speak` is printed and swallowed, and `stop()` is then
     * skipped.
     */
    private void speak(String hybrid, String tts, SpeechService speechService, ResourceProvider resourceProvider) throws InterruptedException {
        List<SpeechSource> speechSourceList = mSpeechElementCreator.createSpeechElements(resourceProvider, hybrid, tts);

        try {
            speechService.speak(speechSourceList);
            speechService.stop();

        } catch (SpeechServiceException e) {
            e.printStackTrace();
        }
    }


    public void execute(Action action, Map<String, String> data, SpeechService speechService, ResourceProvider resourceProvider, EventRelay eventRelay) throws InterruptedException {
        String disp = replaceByData(action.get(KEY_DISP, ""), data);
        String tts = replaceByData(action.get(KEY_TTS, ""), data);
        String hybrid = replaceByData(action.get(KEY_HYBRID, ""), data);

        EgfwLog.d(CLASS_TAG, "execute DISP=" + disp + " TTS=" + tts + " HYBRID=" + hybrid);

        // The dialog item is posted before speech starts, and is always marked done.
        addDialogItem(disp, true, eventRelay);
        speak(hybrid, tts, speechService, resourceProvider);
    }
}
