/*
 * Writes PCM audio to a single WAV file. setSaveDirectory must come before start, which validates
 * the format, opens the file and writes a 44-byte zero placeholder for the header. Each
 * writeAudioData call appends bytes through either the file channel (ByteBuffer) or the buffered
 * stream (array) and adds them to mAudioDataSize. stop closes both outputs. If at least 500 ms of
 * audio arrived, it overwrites the placeholder with a real header via RandomAccessFile and returns
 * the file; otherwise it deletes the file. All public operations are synchronized.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

import android.media.AudioFormat;
import android.text.TextUtils;

import com.velnenor.anytimetalk.voice.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves audio data to file. (only for WAV)
 */
class SaveAudioData {
    private static final String LOG_TAG = "SaveAudioData";
    /**
     * With this false, logv does nothing, so per-write logging is silent.
     */
    private static final boolean VERBOSE = false;
    private static void logd(String msg) {
        Log.d(LOG_TAG, msg);
    }
    private static void logw(String msg) {
        Log.w(LOG_TAG, msg);
    }
    private static void logv(String msg) {
        if (VERBOSE) {
            Log.v(LOG_TAG, msg);
        }
    }
    private static void logw(String msg, Throwable tr) {
        Log.w(LOG_TAG, msg, tr);
    }

    static final String EXTENSION_WAV = ".wav";

    private static final String DEFAULT_FILE_NAME_PREFIX = "Audio";
    private static final String DATE_PATTERN = "yyyyMMdd_kkmmss";

    /**
     * Header sizes in bytes: a chunk id plus its size field is 8, the RIFF type is 4 and the fmt
     * body is 16. start adds 8+4+8+16+8 to get the 44-byte placeholder.
     */
    private static final int CHUNK_ID_SIZE_SIZE = 8;
    private static final int RIFF_TYPE_SIZE = 4;
    private static final int CHUNK_FMT_SIZE = 16;

    /**
     * In stop, the byte threshold is rate * blockAlign * 500 / 1000. For example, 16000 Hz mono
     * 16-bit needs 16000 bytes.
     */
    private static final int MIN_SAVE_AUDIO_LENGTH_MSEC = 500;

    /**
     * Held weakly, so a listener with no other strong reference may be collected, and it is then
     * just not called.
     */
    private WeakReference<SaveAudioDataListener> mSaveAudioDataListener
            = new WeakReference<SaveAudioDataListener>(null);

    private File mSaveDirectory;
    /**
     * Opened on the same file as mOutputStream. ByteBuffer writes go straight to the channel,
     * while array writes go through the stream's buffer.
     */
    private FileChannel mOutputChannel;
    private OutputStream mOutputStream;
    /**
     * PCM bytes written since start. It sets the data chunk size and decides whether stop keeps
     * the file.
     */
    private long mAudioDataSize;

    private int mSampleRateInHz;
    private int mChannels;
    private int mAudioFormat;
    /**
     * Bytes per sample frame. For example, 16-bit stereo gives 2 * 2 = 4.
     */
    private int mBlockAlign;
    /**
     * Non-null from start until stop. getCurrentRecordingFile exposes it so folder listings can
     * skip the file being written.
     */
    private File mFile;

    /**
     * Called by stop after all audio is on disk. It seeks to 0 and overwrites the placeholder, so
     * the file length already includes the data. For example, 1000 audio bytes give a 1044-byte
     * file and a RIFF size of 1044 - 8 = 1036.
     */
    private void writeWaveHeader(RandomAccessFile output) throws IOException {
        long fileLen = output.length();
        output.seek(0);
        ByteBuffer buf2byte = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer buf4byte = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF
        output.write('R');
        output.write('I');
        output.write('F');
        output.write('F');
        // chunk size
        ((Buffer) buf4byte).rewind();
        buf4byte.putInt((int)(fileLen - CHUNK_ID_SIZE_SIZE));
        output.write(buf4byte.array());
        // RIFF Type
        output.write('W');
        output.write('A');
        output.write('V');
        output.write('E');
        // data format chunk "fmt "
        output.write('f');
        output.write('m');
        output.write('t');
        output.write(' ');
        // data size of fmt chunk
        ((Buffer) buf4byte).rewind();
        buf4byte.putInt(CHUNK_FMT_SIZE);
        output.write(buf4byte.array());
        // wFormatTag
        ((Buffer) buf2byte).rewind();
        buf2byte.putShort((short) 0x01); // PCM linear
        output.write(buf2byte.array());
        // wChannels
        ((Buffer) buf2byte).rewind();
        buf2byte.putShort((short) mChannels);
        output.write(buf2byte.array());
        // dwSamplesPerSec
        ((Buffer) buf4byte).rewind();
        buf4byte.putInt(mSampleRateInHz);
        output.write(buf4byte.array());
        // dwAvgBytesPerSec
        ((Buffer) buf4byte).rewind();
        // Byte rate, for example 44100 Hz * block align 4 = 176400.
        buf4byte.putInt(mSampleRateInHz * mBlockAlign);
        output.write(buf4byte.array());
        // wBlockAlign
        ((Buffer) buf2byte).rewind();
        buf2byte.putShort((short) mBlockAlign);
        output.write(buf2byte.array());
        // wBitsPerSample
        // AudioFormat.ENCODING_PCM_16BIT or AudioTrack.ENCODING_PCM_16BIT
        // AudioFormat.ENCODING_PCM_8BIT or AudioTrack.ENCODING_PCM_8BIT
        int bitsPerSample = mAudioFormat == 2 ? 16 : 8;
        ((Buffer) buf2byte).rewind();
        // start lets only two formats through, so anything other than the 16-bit format writes 8
        // bits per sample here.
        buf2byte.putShort((short) bitsPerSample);
        output.write(buf2byte.array());
        // data chunk
        output.write('d');
        output.write('a');
        output.write('t');
        output.write('a');
        // pcm data size
        ((Buffer) buf4byte).rewind();
        buf4byte.putInt((int) mAudioDataSize);
        // Taken from the byte counter, not the file length, and narrowed to the 32-bit header
        // field.
        output.write(buf4byte.array());
    }

    SaveAudioData() {
    }

    /**
     * Returns file that is being recorded. Returns null if there is no file
     * being recorded.
     *
     * @return Current recording file(may be null)
     */
    synchronized File getCurrentRecordingFile() {
        return mFile;
    }

    /**
     * Sets SaveAudioDataListener.
     *
     * @param l Callback listener
     */
    synchronized void setSaveAudioDataListener(SaveAudioDataListener l) {
        mSaveAudioDataListener = new WeakReference<SaveAudioDataListener>(l);
    }

    /**
     * Sets directory to save audio data file.
     *
     * @param directory Destination directory of audio data file.
     */
    synchronized void setSaveDirectory(File directory) {
        mSaveDirectory = directory;
    }

    /**
     * Starts to write audio data.
     *
     * @param sampleRateInHz Sample rate
     * @param channels Channel count
     * @param audioFormat Audio format
     */
    synchronized void start(int sampleRateInHz, int channels, int audioFormat) {
        // The default name joins the Audio prefix, the current local time formatted with
        // DATE_PATTERN in the US locale, and .wav.
        start(sampleRateInHz, channels, audioFormat,
                DEFAULT_FILE_NAME_PREFIX
                + new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date())
                + EXTENSION_WAV);
    }

    /**
     * Starts to write audio data.
     *
     * @param sampleRateInHz Sample rate
     * @param channels Channel count
     * @param audioFormat Audio format
     * @param fileName File name
     */
    synchronized void start(int sampleRateInHz, int channels, int audioFormat, String fileName) {
        logd("start: sampleRate=" + sampleRateInHz + " channels=" + channels
                + " audioFormat=" + audioFormat + " fileName=" + fileName);
        // All checks run before any field changes, so a thrown exception leaves the object as it
        // was.
        if (audioFormat != AudioFormat.ENCODING_PCM_16BIT
                && audioFormat != AudioFormat.ENCODING_PCM_8BIT) {
            throw new IllegalArgumentException("Invalid AudioFormat: " + audioFormat);
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("Invalid file name");
        }
        if (mSaveDirectory == null) {
            throw new IllegalStateException("Call setSaveDirectory");
        }
        mSampleRateInHz = sampleRateInHz;
        mChannels = channels;
        mAudioFormat = audioFormat;
        mBlockAlign = (audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1) * mChannels;
        // The check ignores case, so "take.WAV" is kept while "take" becomes "take.wav".
        if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(EXTENSION_WAV)) {
            fileName += EXTENSION_WAV;
        }
        mFile = new File(mSaveDirectory, fileName);
        // If opening fails, both outputs stay null and every write is ignored. stop then sees too
        // little data and returns null.
        try {
            mOutputStream = new FileOutputStream(mFile);
        } catch (FileNotFoundException fnfe) {
            logw("Failed to open write audio data file", fnfe);
            return;
        }
        // The channel is taken from the raw FileOutputStream before wrapping, because the buffered
        // wrapper has no channel.
        mOutputChannel = ((FileOutputStream) mOutputStream).getChannel();
        mOutputStream = new BufferedOutputStream(mOutputStream);
        try {
            mOutputStream.write(new byte[CHUNK_ID_SIZE_SIZE + RIFF_TYPE_SIZE
                    + CHUNK_ID_SIZE_SIZE + CHUNK_FMT_SIZE
                    + CHUNK_ID_SIZE_SIZE]); // dummy
            // The flush puts the placeholder on disk before any channel write, which bypasses this
            // buffer and would otherwise land ahead of it.
            mOutputStream.flush();
        } catch (IOException ioe) {
            logw("Failed to write dummy wave header", ioe);
        }
        mAudioDataSize = 0;
    }

    /**
     * Stops to write audio data and writes header.
     *
     * @return Saved file(maybe null)
     */
    synchronized File stop() {
        logd("stop: mAudioDataSize=" + mAudioDataSize);
        if (mOutputStream != null) {
            try {
                // Closing the buffered stream flushes pending array writes and closes the
                // underlying FileOutputStream along with its channel. The isOpen check below then
                // skips a second close.
                mOutputStream.close();
            } catch (IOException ioe) {
                logw("Failed to close", ioe);
            }
            mOutputStream = null;
        }
        if (mOutputChannel != null) {
            if (mOutputChannel.isOpen()) {
                try {
                    mOutputChannel.close();
                } catch (IOException ioe) {
                    logw("Failed to close channel", ioe);
                }
            }
            mOutputChannel = null;
        }
        // mFile is null if start never ran or stop already ran, so a repeated stop returns null.
        if (mFile == null) {
            return null;
        }
        if (mAudioDataSize >= mSampleRateInHz * mBlockAlign
                * MIN_SAVE_AUDIO_LENGTH_MSEC / 1000) {
            RandomAccessFile output = null;
            File file = null;
            try {
                output = new RandomAccessFile(mFile, "rw");
                writeWaveHeader(output);
                output.close();
                output = null;
                // Set only after the header is written and the file closed. An IOException leaves
                // it null, so null is returned while the file stays on disk.
                file = mFile;
                SaveAudioDataListener l = mSaveAudioDataListener.get();
                if (l != null) {
                    // The listener hears only about files whose header was written.
                    l.onAudioFileSaved(mFile);
                }
                logd("Audio data file has been saved: " + file);
            } catch (IOException ioe) {
                logw("Failed to write wave header", ioe);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ioe) {
                        logw("Failed to close", ioe);
                    }
                }
            }
            // Cleared on every path, so getCurrentRecordingFile reports nothing after stop.
            mFile = null;
            return file;
        } else {
            if (mFile.exists()) {
                logd("Delete too short audio data file: " + mFile);
                if (!mFile.delete()) {
                    logw("Failed to delete file");
                }
            }
            mFile = null;
            return null;
        }
    }

    /**
     * Writes audio data.
     *
     * @param audioData
     *            Audio data (remaining data will be written)
     */
    synchronized void writeAudioData(ByteBuffer audioData) {
        logv("writeAudioData(ByteBuffer): size=" + audioData.remaining()
                + "; last mAudioDataSize=" + mAudioDataSize);
        if (mOutputChannel == null) {
            logv("mOutputChannel does not exist");
            return;
        }
        try {
            // FileChannel.write may write fewer bytes than remain, so the loop repeats until the
            // buffer is drained, counting each actual amount.
            while (audioData.hasRemaining()) {
                mAudioDataSize += mOutputChannel.write(audioData);
            }
        } catch (IOException ioe) {
           logw("Failed to write audio data", ioe);
        }
    }

    /**
     * Writes audio data.
     *
     * @param audioData Audio data
     */
    synchronized void writeAudioData(byte audioData[], int offsetInBytes, int sizeInBytes) {
        logv("writeAudioData: count=" + sizeInBytes
                + "; last mAudioDataSize=" + mAudioDataSize);
        // Null before start, after a failed open and after stop, and data arriving then is
        // dropped.
        if (mOutputStream == null) {
            logv("mOutputStream does not exist");
            return;
        }
        try {
            mOutputStream.write(audioData, offsetInBytes, sizeInBytes);
            // Counted only once the write returns normally. The bytes may sit in the buffer until
            // stop closes the stream.
            mAudioDataSize += sizeInBytes;
        } catch (IOException ioe) {
            logw("Failed to write audio data", ioe);
        }
    }

    /**
     * Callback listener for SaveAudioData
     */
    static interface SaveAudioDataListener {
        /**
         * Callback while audio data file has saved.
         *
         * @param file Saved file
         */
        void onAudioFileSaved(File file);
    }
}
