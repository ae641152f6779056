/*
 * Builds the cue list for the "CROFT" TTS name: eight cues in a fixed order, of which only Start
 * depends on the locale. Every cue has a base post-delay of 0, and only Cancel has priority 1.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import com.draratro.csx.sagent.client.service.lib.SAgentResources;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CroftCueList extends CueList
{
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * The locale must be non-null, because its language and country are read right after the log
     * line.
     */
    public CroftCueList(final Locale locale) {
        mLogger.debug("<{}>ctor(locale:{})", Thread.currentThread().getId(), locale);
        SoundCue startSoundCue;
        SoundCue startSimplySoundCue;
        // Only the bare language code is matched, so "en_GB", "en_US" and "en_AU" all enter this
        // branch. The country test below then picks between two branches that build the same
        // sentence.
        if ("en".equals(locale.getLanguage())) {
            if ("GB".equals(locale.getCountry()) || "UK".equals(locale.getCountry())) {
                startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "what can I do for you");
            } else { // US, etc
                startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "what can I do for you");
            }
        } else if ("fr".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Que puis-je faire pour vous ?");
        } else if ("es".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "tescucho");
        } else if ("it".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Come posso aiutarti?");
        } else if ("de".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Ja, ich höre?");
        } else if ("ru".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Слушаю вас!");
        } else if ("ja".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "はい、なんでしょう");
        } else {
            // Any language not listed above, such as "pt", gets a plain SoundCue that carries only
            // the resource id and no sentence.
            startSoundCue = new SoundCue("Start", SAgentResources.StringIds.sagent_start, 0, 0);
        }
        // Start is added first and StartSimply second. StartSimply reuses the sagent_start
        // resource but never carries a sentence, whatever the locale.
        add(startSoundCue); 
        startSimplySoundCue = new SoundCue("StartSimply", SAgentResources.StringIds.sagent_start, 0, 0);
        add(startSimplySoundCue); 

        // The remaining six cues do not depend on the locale, and each one names its own resource.
        add(new SoundCue("Waiting", SAgentResources.StringIds.sagent_waiting, 0, 0));
        add(new SoundCue("Continue", SAgentResources.StringIds.sagent_continue_, 0, 0));
        add(new SoundCue("Done", SAgentResources.StringIds.sagent_done, 0, 0));
        add(new SoundCue("Cancel", SAgentResources.StringIds.sagent_cancel, 0, 1));
        add(new SoundCue("Error", SAgentResources.StringIds.sagent_error, 0, 0));
        add(new SoundCue("SummaryInfo", SAgentResources.StringIds.sagent_summaryinfo, 0, 0));
    }
}
