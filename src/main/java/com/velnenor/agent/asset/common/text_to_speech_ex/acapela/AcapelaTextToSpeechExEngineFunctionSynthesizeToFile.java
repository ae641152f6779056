/*
 * Runs one synthesis as an abortable task. call() loads the voice, registers an event callback
 * through the injected TtsEventCallbackRegistration, asks the engine to write the sentence to the
 * output file, then blocks on a latch until the callback sees event type 1. After that it rewrites
 * the RIFF and data size fields of the 44-byte WAV header so they match the real file length. The
 * callback is unregistered in a finally block, whether call() returns or throws. abort() stops the
 * engine before handing over to the base class.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.acapela;

import android.content.Context;

import com.acapelagroup.android.tts.acattsandroid;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.AbstractAbortableTask;
import com.velnenor.agent.asset.common.text_to_speech_ex.VoiceDescriptor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AcapelaTextToSpeechExEngine.synthesizeToFile()
 */
public final class AcapelaTextToSpeechExEngineFunctionSynthesizeToFile extends AbstractAbortableTask {

    private final Logger mLogger;

    private final Context mContext;

    private final VoiceDescriptor mVoice;

    private final String mSentence;

    private final String mOutputFilePath;

    private final acattsandroid mTextToSpeech;

    private final TtsEventCallbackRegistration mTtsEventCallbackRegistration;

    /**
     * Raised when the header lacks an expected tag or has a fmt length other than 16;
     * fixWaveFileHeader catches it, so the file is left as it is.
     */
    private static final class WavHeaderException extends Exception {

        WavHeaderException(final String message) {
            super(message);
        }
    }

    private static String dumpByteArray(final byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("", b));
        }
        return sb.toString();
    }

    /**
     * Reads the first 44 bytes and writes them back only when fixWaveHeader reports a change. A
     * shorter file, an I/O error or a bad header is only logged, so call() still returns normally.
     */
    private void fixWaveFileHeader(final String path) {
        mLogger.trace("<{}>fixWaveFileHeader({}) enter", Integer.toHexString(hashCode()), path);
        try {
            try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
                raf.seek(0);
                byte[] waveHeader = new byte[44];
                final int waveHeaderLength = raf.read(waveHeader);
                if (waveHeaderLength != waveHeader.length) {
                    mLogger.debug("<{}>fixWaveFileHeader() error waveHeaderLength:{}",
                            Integer.toHexString(hashCode()), waveHeaderLength);
                    return;
                }

                // Rewinds to offset 0 so the write replaces the header in place instead of
                // appending after it.
                raf.seek(0);
                if (fixWaveHeader(waveHeader, raf.length())) {
                    mLogger.trace("<{}>fixWaveFileHeader() fixed then save",
                            Integer.toHexString(hashCode()));
                    raf.write(waveHeader);
                } else {
                    mLogger.trace("<{}>fixWaveFileHeader() not fixed then skip save",
                            Integer.toHexString(hashCode()));
                }
            }
        } catch (IOException | WavHeaderException e) {
            mLogger.debug("<{}>fixWaveFileHeader() error {}", Integer.toHexString(hashCode()),
                    e.getClass().getSimpleName());
        } finally {
            mLogger.trace("<{}>fixWaveFileHeader() leave", Integer.toHexString(hashCode()));
        }
    }

    /**
     * Checks the 'RIFF', 'WAVE' and 'fmt ' tags and the fmt length, then compares both size fields
     * against the real file length and patches any mismatch in the array. It returns true if
     * either field changed; for a 32044-byte file the expected values are 32036 at offset 4 and
     * 32000 at offset 40.
     */
    private boolean fixWaveHeader(final byte[] data, final long waveFileLength)
            throws WavHeaderException {
        try {
            mLogger.trace("<{}>fixWaveHeader(waveFileLength:{}) enter", Integer.toHexString(hashCode()),
                    waveFileLength);
            mLogger.trace("<{}>fixWaveHeader() before : {}", Integer.toHexString(hashCode()),
                    dumpByteArray(data));
            boolean result = false;

            // check head block
            if (!ByteBuffer.wrap(data, 0, 4).equals(ByteBuffer.wrap(new byte[] {'R', 'I', 'F', 'F'}))) {
                mLogger.debug("<{}>fixWaveHeader() error: missing 'RIFF'",
                        Integer.toHexString(hashCode()));
                throw new WavHeaderException("missing 'RIFF'");
            }
            if (!ByteBuffer.wrap(data, 8, 4).equals(ByteBuffer.wrap(new byte[] {'W', 'A', 'V', 'E'}))) {
                mLogger.debug("<{}>fixWaveHeader() error: missing 'WAVE'",
                        Integer.toHexString(hashCode()));
                throw new WavHeaderException("missing 'WAVE'");
            }
            if (!ByteBuffer.wrap(data, 12, 4).equals(ByteBuffer.wrap(new byte[] {'f', 'm', 't', ' '}))) {
                mLogger.debug("<{}>fixWaveHeader() error: missing 'fmt '",
                        Integer.toHexString(hashCode()));
                throw new WavHeaderException("missing 'fmt '");
            }

            // Only a 16-byte fmt chunk puts the data size at offset 40; a longer chunk would move
            // that field, so patching it there would corrupt the file.
            if (getLe4bytes(data, 16) != 16) {
                mLogger.debug("<{}>fixWaveHeader() error non linear PCM format",
                        Integer.toHexString(hashCode()));
                throw new WavHeaderException("non linear PCM format");
            }

            // getLe4bytes yields the stored int widened to long, so a stored value with its high
            // bit set reads as negative and never matches a positive length.
            if (getLe4bytes(data, 4) != waveFileLength - 8) {
                putLe4bytes(data, 4, waveFileLength - 8);
                result = true;
            }

            // data.length is the 44-byte header size, so everything after it counts as sample
            // data.
            final long dataSize = waveFileLength - data.length;
            if (getLe4bytes(data, 40) != dataSize) {
                putLe4bytes(data, 40, dataSize);
                result = true;
            }

            return result;

        } finally {
            mLogger.trace("<{}>fixWaveHeader()  after : {}", Integer.toHexString(hashCode()),
                    dumpByteArray(data));
            mLogger.trace("<{}>fixWaveHeader() leave", Integer.toHexString(hashCode()));
        }
    }

    /**
     * Reads at an absolute index without moving a position; the index must leave 4 bytes in the
     * array, or an IndexOutOfBoundsException is thrown.
     */
    private static long getLe4bytes(final byte[] bytes, final int index) {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt(index);
    }

    private static void putLe4bytes(final byte[] bytes, final int index, final long value) {
        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The cast keeps only the low 32 bits, so a value above Integer.MAX_VALUE is stored
        // wrapped.
        byteBuffer.putInt(index, (int) value);
    }

    /**
     * Lets the owner decide how engine events reach the callback; call() registers once and
     * unregisters in its finally block.
     */
    public interface TtsEventCallbackRegistration {

        void register(acattsandroid.iTTSEventsCallback callback);

        void unregister(acattsandroid.iTTSEventsCallback callback);
    }

    public AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(final Context context,
            final VoiceDescriptor voice, final String sentence, final String outputFilePath,
            final acattsandroid textToSpeech,
            final TtsEventCallbackRegistration ttsEventCallbackRegistration) {

        // The logger is named after the runtime class's simple name, and every message carries the
        // hex hash code to tell instances apart.
        mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

        mLogger.trace("<{}>ctor(voice:{}, sentence:\"{}\", "
                + "outputFilePath:\"{}\") enter", Integer.toHexString(hashCode()), voice, sentence,
                outputFilePath);

        mContext = context;
        mVoice = voice;
        mSentence = sentence;
        mOutputFilePath = outputFilePath;
        mTextToSpeech = textToSpeech;
        mTtsEventCallbackRegistration = ttsEventCallbackRegistration;

        mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    /**
     * The engine is stopped before the base class abort runs; a nonzero stop result is only logged
     * and does not prevent the base abort.
     */
    @Override
    public void abort() {
        final int stopResult = mTextToSpeech.stop();
        if (stopResult != 0) {
            mLogger.debug("", Integer.toHexString(hashCode()), stopResult);
        }
        super.abort();
    }

    @Override
    public Void call() throws TextToSpeechExLanguageDataMissingException,
            TextToSpeechExSynthesisException, InterruptedException {

        // A count of 1 means the first type-1 event releases the wait; later type-1 events leave
        // the count at zero.
        final CountDownLatch latch = new CountDownLatch(1);
        final acattsandroid.iTTSEventsCallback callback = new acattsandroid.iTTSEventsCallback() {

            @Override
            public void ttsevents(long nEvent, long w_param, long l_param, long pUsrVar,
                    long nCallbackTimeStamp) {
                mLogger.trace(
                        "<{}>ttsevents(type:{}, param1:{}, param2:{}, param3:{}, "
                                + "param4:{}) enter",
                        Integer.toHexString(hashCode()), nEvent, w_param, l_param, pUsrVar,
                        nCallbackTimeStamp);
                // All other event types are only traced and leave call() waiting.
                if (nEvent == 1) {
                    latch.countDown();
                }
                mLogger.trace("<{}>ttsevents() leave", Integer.toHexString(hashCode()));
            }
        };

        try {
            mLogger.trace("<{}>call() enter", Integer.toHexString(hashCode()));

            // 言語データのロード
            final int loadResult = mTextToSpeech.load(mVoice.getId(), "");
            // A nonzero load result becomes a language-data exception before any callback is
            // registered; the finally block still calls unregister for it.
            if (loadResult != 0) {
                mLogger.debug("", Integer.toHexString(hashCode()), loadResult);
                throw new TextToSpeechExLanguageDataMissingException("error:" + loadResult);
            }

            // 登録
            mTtsEventCallbackRegistration.register(callback);

            // 合成
            final int synthesizeToFileResult = mTextToSpeech.synthesizeToFile(mSentence,
                    mOutputFilePath);

            // A nonzero result throws before the wait. On success the thread waits on the latch
            // with no timeout, so only the type-1 event or an interrupt ends it.
            if (synthesizeToFileResult != 0) {
                mLogger.debug("", Integer.toHexString(hashCode()), synthesizeToFileResult);
                throw new TextToSpeechExSynthesisException("error:" + synthesizeToFileResult);
            }

            // 合成結果の受け取りを待つ
            latch.await();

            // WAVEファイルのヘッダを補正
            fixWaveFileHeader(mOutputFilePath);

            return null;

        } catch (InterruptedException e) {
            // Rethrown after logging so the caller sees the interrupt; the header fix is skipped
            // in that case.
            mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()), e.getClass()
                    .getSimpleName());
            throw e;

        } finally {
            mTtsEventCallbackRegistration.unregister(callback);
            mLogger.trace("<{}>call() leave", Integer.toHexString(hashCode()));
        }
    }
}
