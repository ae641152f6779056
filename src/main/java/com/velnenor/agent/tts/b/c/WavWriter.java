package com.velnenor.agent.tts.b.c;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a wav file.
 */
public class WavWriter implements Closeable {
    private static final byte[] RIFF_ID = {82, 73, 70, 70}; // "RIFF"
    private static final byte[] WAVE_ID = {87, 65, 86, 69}; // "WAVE"
    private static final byte[] FMT_ID = {102, 109, 116, 32}; // "fmt "
    private static final byte[] DATA_ID = {100, 97, 116, 97}; // "data"

    /**
     * 36 is the RIFF size of a bare 44-byte header (44 - 8). dataSize starts at 0. Both are
     * rewritten after every writeSamples call.
     */
    private int riffSize = 36;
    private int dataSize;
    private RandomAccessFile file;

    /**
     * Returns a short bytes {@code value} for wav file header.
     *
     * @param value the short value to write as bytes.
     * @return bytes to write.
     */
    private static byte[] shortToBytes(short value) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(value);
        return bb.array();
    }

    /**
     * Converts a short array {@code data} to bytes array.
     *
     * @param data  samples to convert to bytes.
     * @param count number of samples to convert.
     * @return bytes array.
     */
    private static byte[] samplesToBytes(short[] data, int count) {
        count = Math.min(count, data.length);

        // Two bytes per 16-bit sample, so 100 samples give 200 bytes. count is clamped to
        // data.length first, so it never reads past the array. A negative count throws.
        ByteBuffer bb = ByteBuffer.allocate(count * 16 / 8);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            // Absolute put at byte offset i * 2, so the buffer position never moves. Bytes are
            // little-endian, the order used by WAV.
            bb.putShort(i * 16 / 8, data[i]);
        }
        return bb.array();
    }

    /**
     * Converts an integer {@code value} to bytes array.
     *
     * @param value the integer value to convert to bytes.
     * @return bytes array.
     */
    private static byte[] intToBytes(int value) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(value);
        return bb.array();
    }

    /**
     * Updates the riff header of wav file to be written.
     *
     * @throws IOException
     */
    private void updateRiffSize() throws IOException {
        // The RIFF size covers everything after the first 8 bytes: a 244-byte file gives 236.
        riffSize = (int) (file.length() - 8);
        byte[] sb = intToBytes(riffSize);
        file.seek(4);
        file.write(sb);
    }

    /**
     * Updates the data header of wav file to be written.
     *
     * @throws IOException
     */
    private void updateDataSize() throws IOException {
        // The data size is everything past the 44-byte header: a 244-byte file gives 200. This
        // holds only while nothing follows the data chunk.
        dataSize = (int) (file.length() - 44);
        byte[] sb = intToBytes(dataSize);
        file.seek(40);
        file.write(sb);
    }

    /**
     * Prepare writing a wav file.
     *
     * @param filePath        path of wav file to write.
     * @param sampleRate      audio sample rate.
     * @param bitsPerSample   audio bits per sample.
     * @param numberOfChannel number of channels for audio sample.
     * @throws IOException
     */
    public void open(File filePath, int sampleRate, int bitsPerSample, int numberOfChannel) throws IOException {
        // Bytes per sample frame: 16 bits mono gives 2, and 16 bits stereo gives 4.
        short bytesPerSample = (short) (bitsPerSample * numberOfChannel / 8);
        // For example, 44100 Hz with 2-byte frames gives 88200 bytes per second.
        int byteRate = sampleRate * bytesPerSample;

        // getParentFile is null for a bare file name. In that case no directory is created and the
        // path resolves against the working directory.
        final File targetDir = filePath.getParentFile();
        if (targetDir != null) {
            if (!targetDir.exists() && !targetDir.mkdirs()) {
                throw new IOException("Failed creating parent dir: " + targetDir);
            }
        }

        // An existing file is removed, so the new header starts a fresh file instead of
        // overwriting the start of old content.
        if (filePath.exists() && !filePath.delete()) {
            throw new IOException("Failed deleting existing file: " + filePath);
        }

        // createNewFile returns false if the file exists again by this point, which ends open with
        // an IOException.
        if (!filePath.createNewFile()) {
            throw new IOException("Failed creating file: " + filePath);
        }

        // Fixed 44-byte PCM header layout. updateRiffSize and updateDataSize patch offsets 4 and
        // 40, so field order and sizes must stay as written.
        file = new RandomAccessFile(filePath, "rw");
        file.seek(0);
        file.write(RIFF_ID); // [0 - 3] - RIFF
        file.write(intToBytes(riffSize)); // [4 - 7] - Chunk size
        file.write(WAVE_ID); // [8 - 11] - Format
        file.write(FMT_ID); // [12 - 15] - Subchunk 1 - "fmt "
        file.write(intToBytes(16)); // [16 - 19] - Subchunk 1 size = 16
        file.write(shortToBytes((short) 1)); // [20 - 21] - Audio format = 1
        file.write(shortToBytes((short) numberOfChannel)); // [22 - 23] - No of channels
        file.write(intToBytes(sampleRate)); // [24 - 27] - SAMPLE_RATE
        file.write(intToBytes(byteRate)); // [28 - 31] - Byte rate
        // bytes per sample
        file.write(shortToBytes(bytesPerSample)); // [32 - 33] - Byte Per sample
        file.write(shortToBytes((short) bitsPerSample)); // [34 - 35] - Bits per sample
        file.write(DATA_ID); // [36 - 39] - SubChunk 2 - "data"
        file.write(intToBytes(dataSize)); // [40 - 43] - Subchunk 2 size
    }

    /**
     * Writes audio samples to the wav file.
     *
     * @param data    samples to write.
     * @param samples number of samples to write.
     * @throws IOException
     */
    public void writeSamples(short[] data, int samples) throws IOException {
        // Always appends at the end of the file, then patches both size fields, so the header
        // matches the file after every call. Calling this before open throws NullPointerException.
        file.seek(file.length());

        byte[] byteArray = samplesToBytes(data, samples);
        file.write(byteArray);

        updateRiffSize();
        updateDataSize();
    }

    /**
     * Closes the wav file.
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        // A second close does nothing.
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
