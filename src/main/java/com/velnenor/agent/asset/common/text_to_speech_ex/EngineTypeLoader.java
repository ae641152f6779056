/*
 * Decides which speech engine a voice uses by reading the "engine" property from an entry inside a
 * zip archive in the voice's data directory. Both the archive and the entry in it are named
 * tts-factory, and the given password is applied first if the archive is encrypted. The property
 * value is matched case-insensitively against the EngineType constant names. A zip or I/O failure,
 * a missing key or an unknown label each becomes TextToSpeechExUnsupportedEngineTypeException.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EngineTypeLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(EngineTypeLoader.class.getSimpleName());

    private EngineTypeLoader() {
    }

    static EngineType loadEngineType(final Context context, final String dataRootDirName, final String voiceName, final String password) throws TextToSpeechExUnsupportedEngineTypeException {
        LOGGER.trace("loadEngineType({}) enter", voiceName);
        // Every path that returns assigns this from the label, so the GOOGLE start value appears
        // only in the leave log when an exception is thrown.
        EngineType engineType = EngineType.GOOGLE;
        final File languageDataDir = DataDirType.TTS.resolveDirectory(context, dataRootDirName, voiceName);
        final File engineTypeFile = new File(languageDataDir, "tts-factory");
        try {
            try {
                final Properties properties = new Properties();
                final net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(engineTypeFile);
                // The password is set only for an encrypted archive; a plain archive is read
                // without it.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password);
                }
                try (final InputStream is = zipFile.getInputStream(zipFile.getFileHeader("tts-factory"))) {
                    properties.load(is);
                }

                final String engineLabel = properties.getProperty("engine");
                if (engineLabel == null) {
                    LOGGER.trace("loadEngineType() {} syntax error key:{} value:null", engineTypeFile, "engine");
                    throw new TextToSpeechExUnsupportedEngineTypeException();
                } else {
                    // The comparison ignores case, so a label of "toshiba" or "Toshiba" both
                    // select TOSHIBA.
                    if (EngineType.GOOGLE.toString().equalsIgnoreCase(engineLabel)) {
                        engineType = EngineType.GOOGLE;
                    } else if (EngineType.TOSHIBA.toString().equalsIgnoreCase(engineLabel)) {
                        engineType = EngineType.TOSHIBA;
                    } else if (EngineType.RENSAVIO.toString().equalsIgnoreCase(engineLabel)) {
                        engineType = EngineType.RENSAVIO;
                    } else if (EngineType.ACAPELA.toString().equalsIgnoreCase(engineLabel)) {
                        engineType = EngineType.ACAPELA;
                    } else {
                        // A label that matches none of the five names, for example "acapela2", is
                        // rejected here.
                        if (!EngineType.TOSHIBA_GX2.toString().equalsIgnoreCase(engineLabel)) {
                            LOGGER.trace("loadEngineType() {} invalid engine:{}", engineTypeFile, engineLabel);
                            throw new TextToSpeechExUnsupportedEngineTypeException();
                        }

                        engineType = EngineType.TOSHIBA_GX2;
                    }
                }
            } catch (ZipException | IOException e) {
                LOGGER.debug("loadEngineType() load error {}", engineTypeFile);
                // The zip or I/O error is not attached as a cause, so callers see only an
                // unsupported engine type.
                throw new TextToSpeechExUnsupportedEngineTypeException();
            }
            return engineType;
        } finally {
            LOGGER.trace("loadEngineType() leave {}", engineType);
        }
    }
}
