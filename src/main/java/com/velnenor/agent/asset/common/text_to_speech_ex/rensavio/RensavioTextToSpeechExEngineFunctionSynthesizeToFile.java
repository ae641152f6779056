package com.velnenor.agent.asset.common.text_to_speech_ex.rensavio;

import com.rensavio.cerevoice_eng.SWIGTYPE_p_CPRCEN_engine;
import com.rensavio.cerevoice_eng.cerevoice_eng;
import com.velnenor.agent.asset.common.text_to_speech_ex.AbstractAbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;

import java.io.File;
import java.io.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synthesize sentence to file.
 */
public final class RensavioTextToSpeechExEngineFunctionSynthesizeToFile
        extends AbstractAbortableTask {
    private final Logger mLogger = LoggerFactory.getLogger(
            RensavioTextToSpeechExEngineFunctionSynthesizeToFile.class.getSimpleName());

    private final File mDataDir;

    private final String mSentence;

    private final String mOutputFilePath;

    private SWIGTYPE_p_CPRCEN_engine mTextToSpeech;

    /**
     * Simple constructor.
     *
     * @param dataDir dir of data to be initialized
     * @param sentence sentence to be synthesized
     * @param outputFilePath file path of synthesized sentence
     */
    public RensavioTextToSpeechExEngineFunctionSynthesizeToFile(
            final File dataDir, final String sentence, final String outputFilePath) {
        super();

        mLogger.trace("<{}>ctor(dataDir:\"{}\", sentence:\"{}\", outputFilePath:\"{}\") enter"
                    , Integer.toHexString(hashCode()), dataDir, sentence, outputFilePath);

        mDataDir = dataDir;
        mSentence = sentence;
        mOutputFilePath = outputFilePath;

        mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Find data files with specified file extension under specified dir.
     *
     * @param dataDir dir of data files to be found
     * @param fileExtension file extension to be filtered
     * @return data files under specified directory
     */
    private File[] findDataFiles(final File dataDir, final String fileExtension) {
        mLogger.trace("<{}>findDataFiles(dataDir:\"{}\", fileExtension:\"{}\")"
                    , Integer.toHexString(hashCode()), dataDir, fileExtension);

        final File[] result = dataDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(final File pathname) {
                        // Only regular files whose names end with the extension count, so a
                        // directory named like "x.voice" is skipped.
                        return pathname.isFile() && pathname.getName().endsWith(fileExtension);
                    }
                });
        // listFiles returns null when dataDir is not a readable directory; callers treat null the
        // same as a wrong count.
        return result;
    }

    @Override
    public void abort() {
        mLogger.trace("<{}>abort() enter", Integer.toHexString(hashCode()));

        // The native engine is not interrupted here; only the task itself is aborted.
        if (mTextToSpeech != null) {
            mLogger.trace(
                    "<{}>abort() skipped to avoid native crash", Integer.toHexString(hashCode()));
        }
        super.abort();

        mLogger.trace("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public Void call() throws TextToSpeechExLanguageDataMissingException {
        try {
            mLogger.trace("<{}>call() enter", Integer.toHexString(hashCode()));

            // Exactly one .lic file and one .voice file are expected in the data dir
            final File[] cerevoiceEngLicFiles = findDataFiles(mDataDir, ".lic");
            final File[] cerevoiceEngLanguageDataFiles = findDataFiles(mDataDir, ".voice");

            // Zero or several license files both fail, since the engine loads exactly one; this
            // check runs before any native call.
            if (cerevoiceEngLicFiles == null || cerevoiceEngLicFiles.length != 1) {
                throw new TextToSpeechExLanguageDataMissingException(".lic files != 1");
            }

            if (cerevoiceEngLanguageDataFiles == null
                    || cerevoiceEngLanguageDataFiles.length != 1) {
                throw new TextToSpeechExLanguageDataMissingException(".voice files != 1");
            }

            // The handle is kept in a field so abort() can see that a native call is in progress.
            mTextToSpeech = cerevoice_eng.CPRCEN_engine_load(cerevoiceEngLicFiles[0]
                    .getAbsolutePath(), cerevoiceEngLanguageDataFiles[0]
                    .getAbsolutePath());

            // A null handle is reported as missing language data, not as a synthesis error.
            if (mTextToSpeech == null) {
                throw new TextToSpeechExLanguageDataMissingException(
                        "cerevoice_eng.CPRCEN_engine_load");
            }

            // Use TTS object to synthesize sentence into the output file.
            cerevoice_eng.CPRCEN_engine_speak_to_file(mTextToSpeech, mSentence, mOutputFilePath);

            // The engine is deleted only after a successful speak; an exception thrown before this
            // line skips the delete.
            cerevoice_eng.CPRCEN_engine_delete(mTextToSpeech);
        } catch (final TextToSpeechExException e) {
            mLogger.debug(
                    "<{}>call() error thrown:{}", Integer.toHexString(hashCode())
                    , e.getClass()
                        .getSimpleName());
            throw e;
        } finally {
            mLogger.trace("<{}>call() leave", Integer.toHexString(hashCode()));
        }
        // The result type is Void, so completion is signalled only by returning normally.
        return null;
    }
}
