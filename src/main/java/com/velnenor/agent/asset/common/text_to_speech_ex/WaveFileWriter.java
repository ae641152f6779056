/*
 * Writes 16-bit little-endian PCM samples into a RIFF/WAVE file that has a fixed 44-byte header.
 * create() must run first: it opens the file for random access and writes the header with
 * placeholder sizes. appendSamples and appendSamplesCount then write samples at the end of the
 * file and patch the RIFF size at offset 4 and the data size at offset 40 from the new file
 * length. truncate shrinks the file and patches both sizes the same way, and close releases the
 * file handle.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Wave Format Data for PCM(Pulse Code Modulation): The wave file format is a variant of Resource
 * Interchange File Format standard with a header & data chunk. The whole wave data is stored in a Little
 * Endian manner.
 * 
 */
public class WaveFileWriter implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(WaveFileWriter.class.getSimpleName());

    private final static byte[] riffTag = {'R', 'I', 'F', 'F'};

    private final static byte[] waveTag = {'W', 'A', 'V', 'E'};

    private final static byte[] fmtTag = {'f', 'm', 't', ' '};

    private final static byte[] dataTag = {'d', 'a', 't', 'a'};

    /**
     * Starts at 36, the header's 44 bytes minus the 8 bytes of 'RIFF' tag and size field, which is
     * the correct value while the data chunk is still empty.
     */
    private int riffChunkSize = 36;

    /**
     * Stays 0 until the first append, so create writes an empty data size; dataSize() reports the
     * last value patched in.
     */
    private int dataChunkSize;

    private RandomAccessFile outputFile;

    private File mFile;

    /**
     * The RIFF size counts everything after its own 8-byte prefix, so a 1044-byte file gets 1036
     * at offset 4; the file pointer is left inside the header afterwards.
     */
    private void updateRiffSize() throws IOException {
        riffChunkSize = (int) (outputFile.length() - 8);
        byte[] riffChunkSizeArray = intToLeBytes(riffChunkSize);
        outputFile.seek(4);
        outputFile.write(riffChunkSizeArray);
    }

    /**
     * Everything after the 44-byte header is sample data, so a 1044-byte file gets 1000 at offset
     * 40, the field create wrote after 'data'.
     */
    private void updateDataSize() throws IOException {
        dataChunkSize = (int) (outputFile.length() - 44);
        byte[] dataChunkSizeArray = intToLeBytes(dataChunkSize);
        outputFile.seek(40);
        outputFile.write(dataChunkSizeArray);
    }

    private static byte[] shortToLeBytes(short value) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(value);
        byte[] result = bb.array();
        return result;
    }

    /**
     * Each short takes 2 bytes, written at absolute index i*2 so the buffer position is never
     * used; the value 0x0102 becomes bytes 02 01.
     */
    private static byte[] shortArrayToBytes(short[] bytes) {
        ByteBuffer bb = ByteBuffer.allocate(bytes.length * 16 / 8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < bytes.length; i++) {
            bb.putShort(i * 16 / 8, bytes[i]);
        }
        byte[] result = bb.array();
        return result;
    }

    /**
     * Copies at most count shorts, clamped to the array length, so count 5 on a 3-element array
     * yields 6 bytes; a negative count makes allocate throw IllegalArgumentException.
     */
    private static byte[] leadingShortsToBytes(short[] bytes, int count) {
        final int copyCount = Math.min(count, bytes.length);
        ByteBuffer bb = ByteBuffer.allocate(copyCount * 16 / 8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < copyCount; i++) {
            bb.putShort(i * 16 / 8, bytes[i]);
        }
        byte[] result = bb.array();
        return result;
    }

    private static byte[] intToLeBytes(int value) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(value);
        byte[] result = bb.array();
        return result;
    }

    public void create(String outputPath, int audioSamplingRate, int bitsPerSample, int numChannels)
            throws IOException {
        // Block align is bytes per sample frame: 2 channels at 16 bits give 4, and 16000 Hz then
        // gives a byte rate of 64000.
        short blockAlignValue = (short) (numChannels * bitsPerSample / 8);
        int byteRateValue = audioSamplingRate * blockAlignValue;
        mFile = new File(outputPath);
        File parentDir = mFile.getParentFile();
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                mLogger.debug("create() parentDir.mkdirs() failed");
            }
        } else {
            // An old file is deleted so the new header is not followed by stale data; failures
            // here are only logged, and opening in "rw" mode still creates the file.
            if (mFile.exists()) {
                if (!mFile.delete()) {
                    mLogger.debug("create() mFile.delete() failed");
                }
            }
        }
        if (!mFile.createNewFile()) {
            mLogger.debug("create() mFile.createNewFile() failed");
        }
        outputFile = new RandomAccessFile(mFile, "rw");
        outputFile.seek(0);
        outputFile.write(riffTag);
        outputFile.write(intToLeBytes(riffChunkSize));
        outputFile.write(waveTag);
        outputFile.write(fmtTag);
        // A fmt chunk length of 16 and format code 1 describe plain PCM in the WAV standard.
        outputFile.write(intToLeBytes(16));
        outputFile.write(shortToLeBytes((short) 1));
        outputFile.write(shortToLeBytes((short) numChannels));
        outputFile.write(intToLeBytes(audioSamplingRate));
        outputFile.write(intToLeBytes(byteRateValue));
        outputFile.write(shortToLeBytes(blockAlignValue));
        outputFile.write(shortToLeBytes((short) bitsPerSample));
        outputFile.write(dataTag);
        outputFile.write(intToLeBytes(dataChunkSize));
    }

    public void appendSamples(short[] s) throws IOException {
        // The size updates leave the pointer in the header, so each append must seek back to the
        // end before writing.
        outputFile.seek(outputFile.length());
        outputFile.write(shortArrayToBytes(s));
        updateRiffSize();
        updateDataSize();
    }

    public void appendSamplesCount(short[] s, int len) throws IOException {
        outputFile.seek(outputFile.length());
        outputFile.write(leadingShortsToBytes(s, len));
        updateRiffSize();
        updateDataSize();
    }

    @Override
    public void close() throws IOException {
        if (outputFile != null) {
            outputFile.close();
            outputFile = null;
        }
    }

    public int dataSize() {
        return dataChunkSize;
    }

    /**
     * Removes length bytes from the end of the file; if length exceeds the file size nothing
     * changes and the sizes are not rewritten.
     */
    public void truncate(int length) throws IOException {
        final long newLength = outputFile.length() - length;
        if (0 <= newLength) {
            outputFile.setLength(newLength);
            updateRiffSize();
            updateDataSize();
        }
    }
}
