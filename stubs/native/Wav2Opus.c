/*
 * Stand-in for libWav2Opus.so, the native converter behind com.velnenor.wav2opus.Wav2Opus, which
 * the tree does not hold and no registry serves. It encodes a 16-bit PCM RIFF WAVE file with
 * libopus (Debian's libopus) into an Ogg Opus file (RFC 7845: an OpusHead page, an OpusTags page,
 * then one audio packet a page), the ".opus" file the caller-name read-out sends to the earphone.
 * The encoder runs at the caller's sample rate, channel count, bit rate and frame size; samples
 * of another rate are resampled linearly to it. Returns 0, or -1 when a file can't be read or
 * written, the WAVE is not 16-bit PCM of the asked channel count, or libopus refuses a setting.
 * Built by tools/native-stand-ins.sh, linked with -lopus.
 */
#include <jni.h>
#include <opus/opus.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PACKET 4000
#define SERIAL 0x57324f50

static uint32_t crc_table[256];

static uint32_t le32(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24;
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

/* Ogg's CRC-32: polynomial 0x04c11db7, not reflected, initial value 0. */
static uint32_t ogg_crc(const unsigned char *p, size_t n, uint32_t crc)
{
    while (n--) {
        crc = (crc << 8) ^ crc_table[((crc >> 24) ^ *p++) & 0xff];
    }
    return crc;
}

/* Writes one packet as one Ogg page. */
static int write_page(FILE *f, int flags, int64_t granule, uint32_t seq,
                      const unsigned char *packet, int len)
{
    unsigned char header[27 + 255];
    int segments = len / 255 + 1, i;
    if (segments > 255) {
        return -1;
    }
    memcpy(header, "OggS", 4);
    header[4] = 0;
    header[5] = flags;
    put32(header + 6, (uint32_t) granule);
    put32(header + 10, (uint32_t) (granule >> 32));
    put32(header + 14, SERIAL);
    put32(header + 18, seq);
    put32(header + 22, 0);
    header[26] = segments;
    for (i = 0; i < segments; i++) {
        header[27 + i] = i < segments - 1 ? 255 : len % 255;
    }
    put32(header + 22, ogg_crc(packet, len, ogg_crc(header, 27 + segments, 0)));
    return fwrite(header, 1, 27 + segments, f) == (size_t) (27 + segments)
            && fwrite(packet, 1, len, f) == (size_t) len ? 0 : -1;
}

/* Reads the WAVE's 16-bit PCM data; sets its channels, rate and frame count. */
static int16_t *read_wav(const char *path, int *channels, int *rate, long *frames)
{
    FILE *f = fopen(path, "rb");
    unsigned char head[12], chunk[8], fmt[16];
    int16_t *data = NULL;
    int have_fmt = 0;
    if (f == NULL) {
        return NULL;
    }
    if (fread(head, 1, 12, f) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4)) {
        fclose(f);
        return NULL;
    }
    while (fread(chunk, 1, 8, f) == 8) {
        uint32_t size = le32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(fmt, 1, 16, f) == 16) {
            have_fmt = fmt[0] == 1 && fmt[1] == 0 && fmt[14] == 16;
            *channels = fmt[2] | fmt[3] << 8;
            *rate = (int) le32(fmt + 4);
            fseek(f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4) && have_fmt && *channels > 0) {
            long i, n = size / 2;
            data = malloc(n * 2 + 2);
            n = data ? (long) fread(data, 2, n, f) : 0;
            for (i = 0; data && i < n; i++) {
                unsigned char *b = (unsigned char *) &data[i];
                data[i] = (int16_t) (b[0] | b[1] << 8);
            }
            *frames = n / *channels;
            break;
        } else {
            fseek(f, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(f);
    return data;
}

static int convert(const char *in, const char *out, int channels, int rate, int bitrate,
                   int frame_size)
{
    int wav_channels = 0, wav_rate = 0, err, lookahead = 0, c, result = -1;
    long wav_frames = 0, frames, pos, i;
    uint32_t seq = 0;
    int64_t granule;
    unsigned char head[19], tags[8 + 4 + 9 + 4], packet[MAX_PACKET];
    int16_t *wav = read_wav(in, &wav_channels, &wav_rate, &wav_frames), *pcm = NULL;
    OpusEncoder *enc = NULL;
    FILE *f = NULL;

    if (wav == NULL || wav_channels != channels || wav_rate <= 0 || frame_size <= 0) {
        goto done;
    }
    enc = opus_encoder_create(rate, channels, OPUS_APPLICATION_VOIP, &err);
    if (err != OPUS_OK || opus_encoder_ctl(enc, OPUS_SET_BITRATE(bitrate)) != OPUS_OK) {
        goto done;
    }
    opus_encoder_ctl(enc, OPUS_GET_LOOKAHEAD(&lookahead));
    /* Resampled to the encoder's rate and padded with silence to whole frames. */
    frames = (long) ((double) wav_frames * rate / wav_rate);
    pcm = calloc((frames / frame_size + 1) * frame_size * channels, sizeof(int16_t));
    if (pcm == NULL || (f = fopen(out, "wb")) == NULL) {
        goto done;
    }
    for (i = 0; i < frames; i++) {
        double at = (double) i * wav_rate / rate;
        long j = (long) at;
        double t = at - j;
        for (c = 0; c < channels; c++) {
            int a = wav[j * channels + c];
            int b = j + 1 < wav_frames ? wav[(j + 1) * channels + c] : a;
            pcm[i * channels + c] = (int16_t) (a + (b - a) * t);
        }
    }

    memcpy(head, "OpusHead", 8);
    head[8] = 1;
    head[9] = channels;
    head[10] = (lookahead * 48000 / rate) & 0xff;
    head[11] = (lookahead * 48000 / rate) >> 8;
    put32(head + 12, rate);
    head[16] = head[17] = head[18] = 0;
    memcpy(tags, "OpusTags", 8);
    put32(tags + 8, 9);
    memcpy(tags + 12, "Wav2Opus ", 9);
    put32(tags + 21, 0);
    if (write_page(f, 2, 0, seq++, head, 19) || write_page(f, 0, 0, seq++, tags, 25)) {
        goto done;
    }
    granule = lookahead * 48000 / rate;
    for (pos = 0; pos < frames || pos == 0; pos += frame_size) {
        int len = opus_encode(enc, pcm + pos * channels, frame_size, packet, MAX_PACKET);
        int last = pos + frame_size >= frames;
        if (len < 0) {
            goto done;
        }
        granule += (int64_t) frame_size * 48000 / rate;
        if (write_page(f, last ? 4 : 0, granule, seq++, packet, len)) {
            goto done;
        }
        if (last) {
            break;
        }
    }
    result = 0;
done:
    if (f != NULL && fclose(f) != 0) {
        result = -1;
    }
    if (enc != NULL) {
        opus_encoder_destroy(enc);
    }
    free(pcm);
    free(wav);
    return result;
}

JNIEXPORT jint JNICALL Java_com_velnenor_wav2opus_Wav2Opus_nativeConvert(JNIEnv *env,
        jobject self, jstring in, jstring out, jint channelNum, jint sampleRate, jint bitRate,
        jint frameSize)
{
    const char *inPath, *outPath;
    jint result;
    uint32_t i, k, r;
    if (in == NULL || out == NULL) {
        return -1;
    }
    for (i = 0; i < 256; i++) {
        for (r = i << 24, k = 0; k < 8; k++) {
            r = r & 0x80000000u ? (r << 1) ^ 0x04c11db7u : r << 1;
        }
        crc_table[i] = r;
    }
    inPath = (*env)->GetStringUTFChars(env, in, NULL);
    outPath = (*env)->GetStringUTFChars(env, out, NULL);
    result = convert(inPath, outPath, channelNum, sampleRate, bitRate, frameSize);
    (*env)->ReleaseStringUTFChars(env, in, inPath);
    (*env)->ReleaseStringUTFChars(env, out, outPath);
    return result;
}
