package com.velnenor.agent.tts.b.c;

import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;

/**
 * A utility class for WAV file.
 */
public final class WavUtil {

    /**
     * Writes a silence wave data to {@code outputFile}.
     *
     * @param outputFile The output file.
     * @param durationMs Duration of the silence in millisecond.
     * @param sampleRate Sampling rate of the output file.
     * @param channels   Channel count of the output file.
     * @param format     Bits per sample.
     */
    @SuppressWarnings("ThrowFromFinallyBlock")
    public static void writeSilence(File outputFile, int sampleRate, int format, int channels, int durationMs) {
        // The writer is closed even when open or writing fails. Every IOException, including one
        // from close, is dropped, so a partly written file may remain and the caller is not told.
        try (final WavWriter writer = new WavWriter()) {

            writer.open(outputFile, sampleRate, format, channels);

            final ShortBuffer silenceBuffer = createSilenceBuffer(sampleRate, format, channels, durationMs);
            writer.writeSamples(silenceBuffer.array(), silenceBuffer.capacity());
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Creates a silence audio buffer.
     *
     * @param sampleRate Sampling rate of the output file.
     * @param format     Bits per sample.
     * @param channels   Channel count of the output file.
     * @param durationMs Duration of the silence in millisecond.
     * @return The created silence buffer.
     */
    private static ShortBuffer createSilenceBuffer(int sampleRate, int format, int channels, int durationMs) {
        // Example: 44100 Hz, 100 ms, 16-bit, mono gives 44100 * 100 * 2 * 1 / 1000 = 8820 bytes.
        // The product is computed in long, so long durations do not overflow before the division.
        final int byteCount = (int) (((long) sampleRate * durationMs * (format / 8) * channels) / 1000);

        // Halved into 16-bit samples: 8820 bytes become 4410 samples. New Java arrays are
        // zero-filled, which gives silence.
        final short[] wavData = new short[byteCount / 2];
        return ShortBuffer.wrap(wavData);
    }

    /**
     * Check WAV file size.
     *
     * @param file Input WAV file.
     * @return {@code true} if WAV file has any audio data,
     * {@code false} if the WAV file does not have any audio data.
     */
    public static boolean hasAudioData(File file) {
        // 44 is the header size written by WavWriter. Anything longer holds at least one data
        // byte.
        return 44L < file.length();
    }
}
