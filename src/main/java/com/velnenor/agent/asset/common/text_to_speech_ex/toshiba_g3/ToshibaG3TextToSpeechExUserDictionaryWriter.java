/*
 * Edits a user pronunciation dictionary file through a UserLexJaJp writer obtained from an
 * EngineFactory. open loads the file, or starts an empty dictionary when the file did not exist.
 * write, remove and clear change the dictionary in memory, and close saves it back to the same
 * path and releases the writer. Every edit returns false while no writer is open, which includes
 * the state after a failed load.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

import com.google.common.base.Strings;
import com.velnenor.agent.asset.common.text_to_speech_ex.DataStore;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.TvssUserLexJaJpException;
import com.velnenor.agent.asset.common.tts.toshiba.tvss.UserLexJaJp;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToshibaG3TextToSpeechExUserDictionaryWriter implements DataStore {

    private static final Logger mLogger = LoggerFactory.getLogger(ToshibaG3TextToSpeechExUserDictionaryWriter.class);

    private final EngineFactory mCreator;
    private String mDictionaryFilePath;
    private UserLexJaJp mWriter;

    /**
     * Capacity passed to every load, including the empty dictionary that clear creates.
     */
    private static final int MAX_DICTIONARY_ENTRIES = 100;

    public ToshibaG3TextToSpeechExUserDictionaryWriter() {
        this(EngineFactory.DEFAULT);
    }

    ToshibaG3TextToSpeechExUserDictionaryWriter(EngineFactory creator) {
        mCreator = creator;
    }

    /**
     * createNewFile returns true only when it had to create the file. A fresh empty file is
     * therefore loaded as an empty dictionary rather than parsed, while an existing file is loaded
     * from its path. Any load or file error yields null.
     */
    private UserLexJaJp createWriter(String filePath) {
        UserLexJaJp writer = mCreator.createSynthesizer();
        if (null == writer) {
            return null;
        }
        try {
            if (null == filePath) {
                writer.load(MAX_DICTIONARY_ENTRIES, null);
            } else {
                File dictionaryFile = new File(filePath);
                boolean isNewFile = dictionaryFile.createNewFile();
                writer.load(MAX_DICTIONARY_ENTRIES, (isNewFile ? null : filePath));
            }
        } catch (TvssUserLexJaJpException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return writer;
    }

    /**
     * Replaces the writer with an empty one but keeps the stored path, so a later close overwrites
     * the file with the empty dictionary. If the new writer cannot be made, mWriter becomes null
     * and close then saves nothing.
     */
    public boolean clear() {
        if (null == mWriter) {
            return false;
        }
        mWriter.dispose();
        mWriter = createWriter(null);
        return null != mWriter;
    }

    @Override
    public void close() throws IOException {
        if (null == mWriter) {
            return;
        }
        // The writer is disposed and cleared even when saving fails, so open can be called again
        // afterwards.
        try {
            mWriter.save(mDictionaryFilePath);
        } catch (TvssUserLexJaJpException e) {
            mLogger.error("Failed writing dictionary. code: " + e.getError());
            throw new IOException("Failed writing dictionary");
        } finally {
            mWriter.dispose();
            mWriter = null;
        }
    }

    public void open(String filePath) {

        if (Strings.isNullOrEmpty(filePath)) {
            throw new IllegalArgumentException("File path is null or empty!");
        }
        // A second open while a writer is live is ignored, and the first path is kept.
        if (null != mWriter) {
            return;
        }
        mDictionaryFilePath = filePath;
        mWriter = createWriter(filePath);
    }

    public boolean remove(String text) {
        if (null == mWriter) {
            return false;
        }
        String pattern = TextConverter.toFullWidth(text);
        try {
            mWriter.removeWord(pattern);
            return true;
        } catch (TvssUserLexJaJpException e) {
            mLogger.error("Failed removing entry for: " + text + ". code: " + e.getError());
        }
        return false;
    }

    public boolean write(String text, String pron) {
        if (null == mWriter) {
            return false;
        }
        // Text is converted to full width here just as in remove, so remove looks up entries under
        // the same form this method adds them.
        String char_text = TextConverter.toFullWidth(text);
        String char_pron = TextConverter.toHiragana(pron);
        try {
            mWriter.removeWord(char_text);
        } catch (TvssUserLexJaJpException ignored) {
            // The word may not be registered yet
        }
        try {
            mWriter.addWord(char_text, char_pron);
            return true;
        } catch (TvssUserLexJaJpException e) {
            mLogger.error("Failed adding word: " + text + ". code: " + e.getError());
        }
        return false;
    }
}
