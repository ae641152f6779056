/*
 * Builds the general cue list of ten cues; only the Start and UpdateTts cues vary with the
 * locale's language. Each listed language pairs a Start sentence with an UpdateTts sentence and a
 * language-specific update resource. Start, UpdateTts and StartSimply are added first, then six
 * fixed cues, and StartVoiceJaJp last.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import com.draratro.csx.sagent.client.service.lib.SAgentResources;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultCueList extends CueList
{
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * The locale must be non-null. Each branch tests the language code, and the country matters
     * only for English.
     */
    public DefaultCueList(final Locale locale) {
        mLogger.debug("<{}>ctor(locale:{})", Thread.currentThread().getId(), locale);
        SoundCue startSoundCue;
        SoundCue updateTtsSoundCue;
        // StartVoiceJaJp is built before the branches, so it exists for every locale, yet it is
        // appended last as the tenth entry.
        SoundCue startVoiceJaJpSoundCue = new SoundCue("StartVoiceJaJp", SAgentResources.StringIds.sagent_start_ja_jp, 0, 0);
        if ("en".equals(locale.getLanguage())) {
            // Both English branches use the en_us update resource and the same update sentence;
            // they differ only in the Start sentence.
            if ("GB".equals(locale.getCountry()) || "UK".equals(locale.getCountry())) {
                startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Please speak now.");
                // UpdateTts is the only cue with a 10000 ms base post-delay. SoundPlayer2.play
                // adds this to the caller's postDelay, so with postDelay 0 and a 300 ms load the
                // player holds for about 9700 ms after starting the sound.
                updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_en_us, 10000, 0,
                                                    "A new version of the voice data for Xperia Ear is now available. Please open the app to update it.");
            } else { // US, etc
                startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "I’m listening.");
                updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_en_us, 10000, 0,
                                                    "A new version of the voice data for Xperia Ear is now available. Please open the app to update it.");
            }
        } else if ("fr".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Je vous écoute.");
            updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_fr_fr, 10000, 0,
                                                "Une nouvelle version des données vocales est disponible. Veuillez ouvrir l'application Xperia Ear et mettre à jour les données vocales.");
        } else if ("es".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "¿En queé tepuedo ayudar?");
            updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_es_es, 10000, 0,
                                                "Hay una nueva versión de los datos de voz. Abre la aplicación Xperia Ear y actualízalos.");
        } else if ("it".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Come posso aiutarti?");
            updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_it_it, 10000, 0,
                                                "Una nuova versione dei dati di sintesi vocale è disponibile. Apri l'applicazione Xperia Ear e aggiorna i dati.");
        } else if ("de".equals(locale.getLanguage())) {
            // e.g: locale='de_DE', 'de_CH'
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Ich höre.");
            updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_de_de, 10000, 0,
                                                "Eine neue Version der Sprachdatei ist verfügbar. Öffne Xperia Ear und aktualisiere die Sprachdatei.");
        } else if ("ru".equals(locale.getLanguage())) {
            startSoundCue = new SentenceCue("Start", SAgentResources.StringIds.sagent_start, 0, 0, "Пожалуйста, говорите.");
            updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_ru_ru, 10000, 0,
                                                "Доступны новые голосовые данные для Xperia Ear. Пожалуйста, откройте приложение и обновите данные.");
        } else if ("ja".equals(locale.getLanguage())) {
            // Japanese is the one listed language whose Start cue is a plain SoundCue without a
            // sentence, while its UpdateTts cue still carries one.
            startSoundCue = new SoundCue("Start", SAgentResources.StringIds.sagent_start, 0, 0);
            updateTtsSoundCue = new SentenceCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_ja_jp, 10000, 0,
                                                "新しいバージョンの音声データがあります。Xperia Earアプリを開いて、音声データを更新してください。");
        } else { // for unknown language, en_us is used.
            // Both cues here are plain SoundCues, so an unlisted language such as "pt" gets no
            // sentence. UpdateTts still keeps its 10000 ms base delay.
            startSoundCue = new SoundCue("Start", SAgentResources.StringIds.sagent_start, 0, 0);
            updateTtsSoundCue = new SoundCue("UpdateTts", SAgentResources.StringIds.sagent_request_update_tts_en_us, 10000, 0);
        }
        add(startSoundCue);
        add(updateTtsSoundCue);
        // StartSimply shares the sagent_start resource with Start but is never a SentenceCue.
        SoundCue startSimplySoundCue = new SoundCue("StartSimply", SAgentResources.StringIds.sagent_start, 0, 0);
        add(startSimplySoundCue);

        add(new SoundCue("Waiting", SAgentResources.StringIds.sagent_waiting, 0, 0));
        add(new SoundCue("Continue", SAgentResources.StringIds.sagent_continue_, 0, 0));
        add(new SoundCue("Done", SAgentResources.StringIds.sagent_done, 0, 0));
        // Cancel is the only cue built with priority 1; every other cue here has priority 0.
        add(new SoundCue("Cancel", SAgentResources.StringIds.sagent_cancel, 0, 1));
        add(new SoundCue("Error", SAgentResources.StringIds.sagent_error, 0, 0));
        add(new SoundCue("SummaryInfo", SAgentResources.StringIds.sagent_summaryinfo, 0, 0));
        add(startVoiceJaJpSoundCue);
    }
}
