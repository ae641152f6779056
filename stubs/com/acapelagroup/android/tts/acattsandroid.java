package com.acapelagroup.android.tts;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Acapela TTS for Android SDK class {@code acattsandroid}, which no registry
 * serves. It holds only the members the project's Acapela engine calls. It has no speech voice:
 * a voice is any sub-directory of a directory passed to {@link #getVoicesList(String[])}, and
 * {@link #synthesizeToFile(String, String)} writes a valid 16-bit mono WAVE file of silence whose
 * length follows the text, then reports the end of synthesis (event 1) from its own thread.
 */
public class acattsandroid {

    /**
     * Receives engine events: type 1 is the end of a synthesis.
     */
    public interface iTTSEventsCallback {
        /**
         * Called for each engine event.
         */
        void ttsevents(long nEvent, long wParam, long lParam, long pUsrVar, long nCallbackTimeStamp);
    }

    private static final int SAMPLE_RATE = 22050;
    private static final int MILLIS_PER_CHAR = 80;

    private final iTTSEventsCallback mCallback;
    private final Map<String, String> mVoiceDirs = new HashMap<>();
    private String mLoadedVoice;
    private volatile boolean mStopped;

    /**
     * Creates the engine; events go to the given callback.
     */
    public acattsandroid(final Context context, final iTTSEventsCallback callback, final String path) {
        mCallback = callback;
    }

    /**
     * Enables or disables the engine log; the stand-in keeps no log.
     */
    public void setLog(final boolean enabled) {
    }

    /**
     * Sets the licence. No licence can be had here, so the stand-in always refuses (-1).
     */
    public int setLicense(final long user, final long password, final String key) {
        return -1;
    }

    /**
     * Returns the engine version text.
     */
    public String getVersion() {
        return "stand-in";
    }

    /**
     * Lists the voices found under the given directories: one per sub-directory.
     */
    public String[] getVoicesList(final String[] dirs) {
        final List<String> voices = new ArrayList<>();
        for (final String dir : dirs) {
            final File[] children = new File(dir).listFiles();
            if (children == null) {
                continue;
            }
            for (final File child : children) {
                if (child.isDirectory()) {
                    mVoiceDirs.put(child.getName(), child.getAbsolutePath());
                    voices.add(child.getName());
                }
            }
        }
        return voices.toArray(new String[0]);
    }

    /**
     * Returns the attributes of a listed voice, or null for an unknown one.
     */
    public Map<String, String> getVoiceInfo(final String voice) {
        final String dir = mVoiceDirs.get(voice);
        if (dir == null) {
            return null;
        }
        final Map<String, String> info = new HashMap<>();
        info.put("name", voice);
        info.put("path", dir);
        return info;
    }

    /**
     * Loads a listed voice; returns 0 on success, -1 for an unknown voice.
     */
    public int load(final String voice, final String options) {
        if (!mVoiceDirs.containsKey(voice)) {
            return -1;
        }
        mLoadedVoice = voice;
        return 0;
    }

    /**
     * Writes the speech of the text to a WAVE file and reports event 1 when done; returns 0 when
     * the synthesis started, -1 without a loaded voice or text, -2 when the file can't be written.
     */
    public int synthesizeToFile(final String text, final String filePath) {
        if (mLoadedVoice == null || text == null) {
            return -1;
        }
        mStopped = false;
        final int samples = SAMPLE_RATE / 1000 * MILLIS_PER_CHAR * text.length();
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(waveHeader(samples * 2));
            out.write(new byte[samples * 2]);
        } catch (IOException e) {
            return -2;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.ttsevents(1, mStopped ? 1 : 0, 0, 0, System.currentTimeMillis());
                }
            }
        }, "acattsandroid-events").start();
        return 0;
    }

    /**
     * Stops the current synthesis; returns 0.
     */
    public int stop() {
        mStopped = true;
        return 0;
    }

    /**
     * Releases the engine; returns 0.
     */
    public int shutdown() {
        mLoadedVoice = null;
        mVoiceDirs.clear();
        return 0;
    }

    private static byte[] waveHeader(final int dataBytes) {
        final java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + dataBytes);
        b.put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);
        b.putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(dataBytes);
        return b.array();
    }
}
