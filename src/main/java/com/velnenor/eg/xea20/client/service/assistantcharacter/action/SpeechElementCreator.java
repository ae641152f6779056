/*
 * Converts an action's speech text into an ordered list of speech sources for `SpeechService`. The
 * primary text is split at square brackets: bracketed names become a resource found by the
 * `ResourceProvider` or, failing that, an existing file path, while the text between them becomes
 * TTS utterances. If any bracketed name resolves to neither, the whole primary text is dropped and
 * the substitute text is spoken as a single TTS utterance.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.action;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.service.source.SpeechFileSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechResourceSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechTextSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeechElementCreator {

    /**
     * The resource lookup comes first; the name is treated as a file path only when `locate`
     * returns null. Null means neither was found.
     */
    private SpeechSource createSpeechElementFromResourceOrFile(ResourceProvider resourceProvider, String resourceId) {
        ResourceLocation resource = resourceProvider.locate(resourceId);

        if (resource != null) {
            return new SpeechResourceElementImpl(resource);

        } else {
            File file = new File(resourceId);

            if (file.exists()) {
                return new SpeechFileElementImpl(resourceId);
            }
        }

        return null;
    }

    /**
     * A null substitute gives an empty list, so nothing is spoken.
     */
    private List<SpeechSource> createSpeechElementsFromSubstituteText(String text) {
        List<SpeechSource> speechSourceList = new ArrayList<>();

        if (text != null) {
            speechSourceList.add(new SpeechTtsElementImpl(text));
        }

        return speechSourceList;
    }

    // Text inside [brackets] names a resource or file; everything else is spoken as TTS.
    private List<SpeechSource> createSpeechElementsFromText(ResourceProvider resourceProvider, String text) {
        // Example: "Hi [chime] there" gives TTS "Hi ", the source for "chime", then TTS " there".
        // Null text throws `NullPointerException` at `length()`. "" gives an empty list rather
        // than null, so the substitute is not used.
        List<SpeechSource> speechSourceList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();

        // Bracket depth; it may only be 0 or 1, so nesting is rejected.
        int processed = 0;
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);

            switch (c) {
                case '[':
                    processed++;

                    // A second '[' before a ']' is malformed and throws.
                    if (processed != 1) {
                        throw new IllegalArgumentException(text);
                    }

                    // Text gathered before the bracket is flushed as its own utterance, so the
                    // builder then holds only the name.
                    if (stringBuilder.length() > 0) {
                        speechSourceList.add(new SpeechTtsElementImpl(stringBuilder.toString()));
                        stringBuilder.setLength(0);
                    }
                    break;

                case ']':
                    processed--;

                    // A ']' without an open '[' is malformed and throws.
                    if (processed != 0) {
                        throw new IllegalArgumentException(text);
                    }

                    SpeechSource speechSource = createSpeechElementFromResourceOrFile(resourceProvider, stringBuilder.toString());
                    if (speechSource != null) {
                        speechSourceList.add(speechSource);
                        stringBuilder.setLength(0);

                    } else {
                        // One unresolvable name discards everything parsed so far, making the
                        // caller fall back to the substitute text.
                        return null;
                    }
                    break;

                default:
                    stringBuilder.append(c);
                    break;
            }
        }

        // An unclosed '[' throws, even though its name was never looked up.
        if (processed > 0) {
            throw new IllegalArgumentException(text);
        }

        // Flushes trailing text after the last bracket, or all of the text when there are no
        // brackets.
        if (stringBuilder.length() > 0) {
            speechSourceList.add(new SpeechTtsElementImpl(stringBuilder.toString()));
            stringBuilder.setLength(0);
        }

        return speechSourceList;
    }

    /**
     * Bracket errors are not caught here, so they propagate instead of triggering the fallback. An
     * empty `text` yields an empty list, so the substitute is ignored.
     */
    public List<SpeechSource> createSpeechElements(ResourceProvider resourceProvider, String text, String substituteText) {
        List<SpeechSource> speechSources = createSpeechElementsFromText(resourceProvider, text);
        return (speechSources != null) ? speechSources : createSpeechElementsFromSubstituteText(substituteText);
    }


    /**
     * Wraps a plain utterance for text-to-speech.
     */
    private static final class SpeechTtsElementImpl implements SpeechTextSource {

        private final String mUtterance;

        private SpeechTtsElementImpl(String utterance) {
            mUtterance = utterance;
        }

        @Override
        public String getUtterance() {
            return mUtterance;
        }

        @Override
        public String toString() {
            return "SpeechTtsElementImpl{" +
                    "mUtterance='" + mUtterance + '\'' +
                    '}';
        }
    }

    /**
     * Wraps a file path that existed when the source was created.
     */
    private static final class SpeechFileElementImpl implements SpeechFileSource {

        private final String mFilePath;

        private SpeechFileElementImpl(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public String getFilePath() {
            return mFilePath;
        }

        @Override
        public String toString() {
            return "SpeechFileElementImpl{" +
                    "mFilePath=" + mFilePath +
                    '}';
        }
    }

    /**
     * Wraps a resource that `ResourceProvider` resolved.
     */
    private static final class SpeechResourceElementImpl implements SpeechResourceSource {

        private final ResourceLocation mResource;

        private SpeechResourceElementImpl(ResourceLocation resource) {
            mResource = resource;
        }

        @Override
        public ResourceLocation getResource() {
            return mResource;
        }

        @Override
        public String toString() {
            return "SpeechResourceElementImpl{" +
                    "mResource=" + mResource +
                    '}';
        }
    }

}
