/*
 * Handles three named functions for an agent runtime: Speak turns a text parameter into a list of
 * speech sources and hands it to a speech service, SelectVoice switches the speech engine, and
 * GetFiles completes without doing anything. Both services are looked up in initializeModule and
 * cleared in terminateModule, so every function call relies on initialization having run first.
 * Speak works in two phases: the prepare phase parses the text and calls speak, and the execute
 * phase calls stop and writes an analysis log entry. Text in square brackets names a resource or
 * file to play; text outside brackets is synthesized, and a bracketed name that resolves to
 * neither makes the whole text fall back to the substitute text.
 */
package com.velnenor.agent.asset.common.speech.module;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.asset.common.ParameterKey;
import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;
import com.velnenor.agent.asset.common.speech.SpeechErrorType;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.agent.asset.common.speech.service.source.SpeechFileSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechResourceSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechTextSource;
import com.velnenor.agent.egfw.logger.analysis.AnalysisLogger;
import com.velnenor.agent.egfw.logger.analysis.sink.AnalysisLog;
import com.velnenor.agent.egfw.logger.analysis.sink.SystemUtteranceLog2;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentSpeechModule
        extends
            AbstractCancelableModule
{

    private final Logger mLogger;
    private final String mPluginName;
    private ResourceProvider mResourceService;
    private SpeechService mSpeechService;

    public AgentSpeechModule()
    {
        // A null plugin name makes toFullName use DEFAULT_PLUGIN_NAME as the event prefix.
        this(null);
    }

    public AgentSpeechModule(String pluginName)
    {
        mLogger = LoggerFactory.getLogger(AgentSpeechModule.class.getSimpleName());
        mPluginName = pluginName;
    }

    /**
     * These function names are matched exactly in both prepareFunction and executeFunction.
     */
    static final String FUNCTION_SELECT_VOICE = "SelectVoice";
    static final String FUNCTION_SPEAK = "Speak";
    static final String FUNCTION_GET_FILES = "GetFiles";

    static final String SELECT_VOICE_PARAMETER_VOICE_NAME = "voiceName";

    static final String SPEAK_PARAMETER_TEXT = "text";
    static final String SPEAK_PARAMETER_SUBSTITUTE_TEXT = "substituteText";

    static final String DEFAULT_PLUGIN_NAME = "System";

    /**
     * Local event name; toFullName prefixes it with the plugin name, e.g.
     * "System.AgentSpeechModule.Speech.IOError" when no plugin name was given.
     */
    static final String EVENT_TYPE_IO_ERROR = "AgentSpeechModule.Speech.IOError";

    @Override
    protected void initializeModule(final ModuleContext moduleContext)
            throws ModuleException {
        try {
            mLogger.trace("initializeModule() enter");
            mSpeechService = findMandatoryService(SpeechService.class);
            mResourceService = findMandatoryService(ResourceProvider.class);
        } finally {
            mLogger.trace("initializeModule() leave");
        }
    }

    @Override
    protected FunctionResult prepareFunction(final ExecutionContext executionContext,
            final String functionName, final Map<String, Object> parameters)
            throws ModuleException, InterruptedException {
        mLogger.trace("prepareFunction({}) enter", functionName);

        // Only Speak has prepare work; SelectVoice, GetFiles and unknown names do nothing here and
        // still report COMPLETE.
        switch (functionName) {
            case FUNCTION_SPEAK: {
                prepareFunctionSpeak(parameters);
                break;
            }
            case FUNCTION_SELECT_VOICE: {
                break;
            }

            case FUNCTION_GET_FILES: {
                break;
            }
            default: {
                mLogger.debug("prepareFunction() unknown function name {}", functionName);
                break;
            }
        }

        mLogger.trace("prepareFunction() leave");
        return FunctionResult.COMPLETE;
    }

    @Override
    protected FunctionResult executeFunction(final ExecutionContext executionContext,
            final String functionName, final Map<String, Object> parameters)
            throws ModuleException, InterruptedException {
        mLogger.trace("executeFunction({}) enter", functionName);

        FunctionResult result;
        switch (functionName) {
            case FUNCTION_SPEAK: {
                result = executeFunctionSpeak(parameters);
                break;
            }
            case FUNCTION_SELECT_VOICE: {
                executeFunctionSelectVoice(parameters);
                result = FunctionResult.COMPLETE;
                break;
            }
            case FUNCTION_GET_FILES: {
                result = FunctionResult.COMPLETE;
                break;
            }
            // Unknown function names are logged and reported as COMPLETE rather than failing.
            default: {
                mLogger.debug("executeFunction() unknown function name {}", functionName);
                result = FunctionResult.COMPLETE;
                break;
            }
        }

        mLogger.trace("executeFunction() leave {}", result);
        return result;
    }

    @Override
    protected void terminateModule(final ModuleContext moduleContext) {
        mLogger.trace("terminateModule() enter");
        // After this, any function call would hit null services until initializeModule runs again.
        mSpeechService = null;
        mResourceService = null;
        mLogger.trace("terminateModule() leave");
    }

    private void prepareFunctionSpeak(final Map<String, Object> parameters)
            throws ModuleException, InterruptedException {
        try {
            mLogger.trace("prepareFunctionSpeak() enter");
            final List<SpeechSource> speechElements;

            // The bracket parser below throws IllegalArgumentException for malformed brackets; it
            // is not caught here, so it reaches the caller unwrapped instead of as a
            // ModuleException.
            final String speechText = getNonNullParameter(parameters, SPEAK_PARAMETER_TEXT);

            final List<SpeechSource> ttsSpeechElements = createSpeechElementsFromText(speechText);
            // A null list means some bracketed name could not be resolved, not that the text was
            // empty; an empty text gives an empty list and no fallback.
            if (ttsSpeechElements != null) {
                speechElements = ttsSpeechElements;
            } else {
                // If substituteText is absent, an empty list is passed to speak.
                speechElements = createSpeechElementsFromSubstituteText(
                        getParameter(parameters,
                                ParameterKey.of(SPEAK_PARAMETER_SUBSTITUTE_TEXT, String.class)));
            }

            mSpeechService.speak(speechElements);

        } catch (final InterruptedException e) {
            mLogger.debug("prepareFunctionSpeak() {}", e);
            throw e;
        } catch (final SpeechServiceException e) {
            // Only IO-caused failures also broadcast the IO error event, with an empty payload,
            // before being rethrown as a ModuleException.
            if (SpeechErrorType.IO.isCausedBy(e)) {
                fireBroadcastEvent(toFullName(EVENT_TYPE_IO_ERROR), Collections.emptyMap());
            }
            mLogger.debug("prepareFunctionSpeak() {}({})", e, e.getCause());
            throw new ModuleException(e);
        } finally {
            mLogger.trace("prepareFunctionSpeak() leave");
        }
    }

    private FunctionResult executeFunctionSpeak(final Map<String, Object> parameters)
            throws ModuleException, InterruptedException {
        FunctionResult result;
        try {
            mLogger.trace("executeFunctionSpeak() enter");
            // A SpeechServiceException caused by CancellationException is reported as CANCEL; any
            // other cause becomes a ModuleException.
            mSpeechService.stop();
            // Both values are cast, not converted: a non-String parameter throws
            // ClassCastException, while a missing one is logged as null.
            writeAnalysisLog(SystemUtteranceLog2.builder()
                    .setText(String.class.cast(parameters.get(SPEAK_PARAMETER_TEXT)))
                    .setSubstituteText(String.class
                            .cast(parameters.get(SPEAK_PARAMETER_SUBSTITUTE_TEXT)))
                    .build());
            result = FunctionResult.COMPLETE;
        } catch (final InterruptedException e) {
            mLogger.debug("executeFunctionSpeak() {}", e);
            throw e;
        } catch (final SpeechServiceException e) {
            final Throwable cause = e.getCause();
            mLogger.debug("executeFunctionSpeak() {}({})", e, cause);
            if (cause instanceof CancellationException) {
                result = FunctionResult.CANCEL;
            } else {
                throw new ModuleException(e);
            }
        } finally {
            mLogger.trace("executeFunctionSpeak() leave");
        }
        return result;
    }

    /**
     * Protected so a subclass can redirect or capture the analysis log instead of sending it to
     * AnalysisLogger.
     */
    protected void writeAnalysisLog(AnalysisLog log) {
        AnalysisLogger.log(log);
    }

    private void executeFunctionSelectVoice(final Map<String, Object> parameters)
            throws ModuleException, InterruptedException {
        try {
            mLogger.trace("executeFunctionSelectVoice() enter");

            // The voice name is passed to setEngine as given, without checks in this module.
            final String voiceName = getParameter(parameters,
                    ParameterKey.of(SELECT_VOICE_PARAMETER_VOICE_NAME, String.class));

            mSpeechService.setEngine(voiceName);

        } catch (final InterruptedException e) {
            mLogger.debug("executeFunctionSelectVoice() {}", e);
            throw e;
        } catch (final SpeechServiceException e) {
            mLogger.debug("executeFunctionSelectVoice() {}({})", e, e.getCause());
            throw new ModuleException(e);
        } finally {
            mLogger.trace("executeFunctionSelectVoice() leave");
        }
    }

    /**
     * A location known to the resource provider wins over a file of the same path; null is
     * returned when neither the provider nor the file system knows the location.
     */
    private SpeechSource createSpeechElementFromResourceOrFile(final String location) {
        final ResourceLocation resourceLocation = mResourceService.locate(location);
        if (resourceLocation != null) {
            return new SpeechResourceElementImpl(resourceLocation);
        }

        if (new File(location).exists()) {
            return new SpeechFileElementImpl(location);
        }

        return null;
    }

    /**
     * Splits the text at square brackets: plain runs become synthesized text and each bracketed
     * run becomes a resource or file source, keeping their order and whitespace. For "Hi [chime]
     * there" the result is text "Hi ", the source for "chime", then text " there". A nested '[', a
     * ']' without an opening '[', or a '[' left open at the end throws IllegalArgumentException;
     * an unresolved bracketed name returns null at once.
     */
    private List<SpeechSource> createSpeechElementsFromText(final String speechText) {
        final List<SpeechSource> speechElements = new ArrayList<>();
        // Bracket depth; it only ever legally holds 0 or 1.
        int inSpokenText = 0;
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < speechText.length(); ++i) {
            final char c = speechText.charAt(i);
            switch (c) {
                case '[':
                    // Post-increment: the test sees the depth before this '[', so a second '['
                    // inside brackets fails it and throws.
                    if (inSpokenText++ == 0) {
                        if (builder.length() > 0) {
                            speechElements.add(new SpeechTtsElementImpl(builder.toString()));
                            builder.setLength(0);
                        }
                    } else {
                        throw new IllegalArgumentException(speechText);
                    }
                    break;

                case ']':
                    // Pre-decrement: a stray ']' takes the depth from 0 to -1, which is not 0 and
                    // throws.
                    if (--inSpokenText == 0) {
                        final SpeechSource element =
                                createSpeechElementFromResourceOrFile(builder.toString());
                        // One unresolvable name discards every element parsed so far, so the
                        // caller falls back to the substitute text.
                        if (element == null) {
                            return null;
                        }
                        speechElements.add(element);
                        builder.setLength(0);
                    } else {
                        throw new IllegalArgumentException(speechText);
                    }
                    break;

                default:
                    builder.append(c);
                    break;
            }
        }
        if (inSpokenText > 0) {
            throw new IllegalArgumentException(speechText);
        }
        // Flushes trailing plain text after the last bracket, or the whole text when no brackets
        // appear.
        if (builder.length() > 0) {
            speechElements.add(new SpeechTtsElementImpl(builder.toString()));
            builder.setLength(0);
        }

        return speechElements;
    }

    /**
     * A null substitute text yields an empty list rather than null.
     */
    private List<SpeechSource> createSpeechElementsFromSubstituteText(final String speechText) {
        final List<SpeechSource> speechElements = new ArrayList<>();
        if (speechText != null) {
            speechElements.add(new SpeechTtsElementImpl(speechText));
        }
        return speechElements;
    }

    private String toFullName(final String localName) {
        return (mPluginName != null ? mPluginName : DEFAULT_PLUGIN_NAME) + "." + localName;
    }

    /**
     * Immutable holder for a file path that was seen to exist when the Speak text was parsed.
     */
    private static final class SpeechFileElementImpl
            implements
                SpeechFileSource
    {

        private final String mFilePath;

        private SpeechFileElementImpl(final String filePath)
        {
            mFilePath = filePath;
        }

        @Override
        public String getFilePath()
        {
            return mFilePath;
        }

        @Override
        public String toString()
        {
            return "SpeechFileElementImpl{" +
                    "mFilePath=" + mFilePath +
                    '}';
        }

    }

    /**
     * Immutable holder for a location the resource provider resolved from a bracketed name.
     */
    private static final class SpeechResourceElementImpl
            implements
                SpeechResourceSource
    {

        private final ResourceLocation mResource;

        private SpeechResourceElementImpl(final ResourceLocation resource)
        {
            mResource = resource;
        }

        @Override
        public ResourceLocation getResource()
        {
            return mResource;
        }

        @Override
        public String toString()
        {
            return "SpeechResourceElementImpl{" +
                    "mResource=" + mResource +
                    '}';
        }

    }

    /**
     * Immutable holder for a run of plain text to be synthesized, either from outside brackets or
     * from the substitute text.
     */
    private static final class SpeechTtsElementImpl
            implements
                SpeechTextSource
    {

        private final String mUtterance;

        private SpeechTtsElementImpl(final String utterance)
        {
            mUtterance = utterance;
        }

        @Override
        public String getUtterance()
        {
            return mUtterance;
        }

        @Override
        public String toString()
        {
            return "SpeechTtsElementImpl{" +
                    "mUtterance='" + mUtterance + '\'' +
                    '}';
        }

    }

}
