/*
 * Stand-in for libtoshiba_gx2.so, the vendor's native Toshiba GX2 speech synthesizer behind
 * com.velnenor.agent.tts.toshiba_gx2.NativeToshibaGX2Engine; no registry serves it. It has no
 * voice and reads none of the engine's data or dictionary files: an engine is a small heap record
 * of its pitch, depth, volume and speed, and a synthesis gives silence, 16-bit mono at 44100 Hz,
 * 80 ms a character of text (markup between < and > not counted) divided by the speed, written as
 * a RIFF WAVE file or into the caller's direct buffer; the callback then hears result 0
 * (success) before the call returns. Every other call returns 0 (success). Built by
 * tools/native-stand-ins.sh.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(name) Java_com_velnenor_agent_tts_toshiba_1gx2_NativeToshibaGX2Engine_##name
#define RATE 44100
#define MS_PER_CHAR 80
#define P(x) ((void *)(intptr_t)(x))
#define H(x) ((jlong)(intptr_t)(x))
#define ENG ((engine *)P(ptr))

typedef struct { jfloat pitch, depth, volume, speed; } engine;

/* Samples of silence for a text: MS_PER_CHAR for each character outside <...> markup. */
static jint samples(JNIEnv *env, engine *e, jstring text, jint *chars)
{
    jint len = (*env)->GetStringLength(env, text), tag = 0;
    const jchar *s = (*env)->GetStringChars(env, text, NULL);
    *chars = 0;
    for (jint i = 0; i < len; i++) {
        if (s[i] == '<') tag = 1;
        else if (s[i] == '>') tag = 0;
        else if (!tag) (*chars)++;
    }
    (*env)->ReleaseStringChars(env, text, s);
    return (jint)((double)RATE * MS_PER_CHAR / 1000 * *chars / e->speed);
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

/* The 44-byte RIFF WAVE header for the given count of 16-bit mono samples. */
static void riff_header(unsigned char *h, jint samples)
{
    memcpy(h, "RIFF\0\0\0\0WAVEfmt \20\0\0\0\1\0\1\0", 24);
    put32(h + 4, 36 + samples * 2);
    put32(h + 24, RATE);
    put32(h + 28, RATE * 2);
    memcpy(h + 32, "\2\0\20\0data", 8);
    put32(h + 40, samples * 2);
}

JNIEXPORT jlong JNICALL J(nativeInit)(JNIEnv *env, jobject self)
{
    engine *e = calloc(1, sizeof(engine));
    e->depth = e->volume = e->speed = 1.0f;
    return H(e);
}

JNIEXPORT void JNICALL J(nativeDestroy)(JNIEnv *env, jobject self, jlong ptr)
{ free(ENG); }

JNIEXPORT jint JNICALL J(nativePrepareTts)(JNIEnv *env, jobject self, jlong ptr, jstring tFile,
        jstring dFile)
{ return 0; }

JNIEXPORT jint JNICALL J(nativeSetUserDictionaries)(JNIEnv *env, jobject self, jlong ptr,
        jobjectArray userDic)
{ return 0; }

JNIEXPORT jint JNICALL J(nativeSetTtsPitch)(JNIEnv *env, jobject self, jlong ptr, jfloat v)
{ ENG->pitch = v; return 0; }

JNIEXPORT jint JNICALL J(nativeSetTtsDepth)(JNIEnv *env, jobject self, jlong ptr, jfloat v)
{ ENG->depth = v; return 0; }

JNIEXPORT jint JNICALL J(nativeSetTtsVolume)(JNIEnv *env, jobject self, jlong ptr, jfloat v)
{ ENG->volume = v; return 0; }

JNIEXPORT jint JNICALL J(nativeSetTtsSpeed)(JNIEnv *env, jobject self, jlong ptr, jfloat v)
{ ENG->speed = v; return 0; }

/* Writes the WAVE image into the direct buffer as far as it fits, then reports its size. */
JNIEXPORT jint JNICALL J(nativeSynthesizeToBuffer)(JNIEnv *env, jobject self, jlong ptr,
        jobject buffer, jstring text, jint option, jobject callback)
{
    jint chars, n = samples(env, ENG, text, &chars);
    unsigned char *dst = (*env)->GetDirectBufferAddress(env, buffer);
    jlong size = 44 + (jlong)n * 2, cap = dst ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    if (size > cap) size = cap < 44 ? 0 : 44 + (cap - 44) / 2 * 2;
    if (size) {
        riff_header(dst, (jint)((size - 44) / 2));
        memset(dst + 44, 0, size - 44);
    }
    jclass c = (*env)->GetObjectClass(env, callback);
    jmethodID m = (*env)->GetMethodID(env, c, "onSynthesizeProgress", "(ILjava/nio/ByteBuffer;J)V");
    (*env)->CallVoidMethod(env, callback, m, chars, buffer, size);
    return 0;
}

JNIEXPORT jint JNICALL J(nativeSynthesizeToFile)(JNIEnv *env, jobject self, jlong ptr,
        jstring filePath, jstring text, jint option, jobject callback)
{
    static const short zeros[1024];
    unsigned char h[44];
    jint chars, n = samples(env, ENG, text, &chars), result = -1;
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    FILE *f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (f) {
        riff_header(h, n);
        fwrite(h, 1, 44, f);
        for (jint left = n; left > 0; left -= 1024) fwrite(zeros, 2, left < 1024 ? left : 1024, f);
        result = fclose(f) == 0 ? 0 : -1;
    }
    jclass c = (*env)->GetObjectClass(env, callback);
    jmethodID m = (*env)->GetMethodID(env, c, "onExecutionFinish", "(I)V");
    (*env)->CallVoidMethod(env, callback, m, result);
    return result;
}

/* A synthesis ends before its call returns, so there is none to stop. */
JNIEXPORT jint JNICALL J(nativeStopSynthesizing)(JNIEnv *env, jobject self, jlong ptr)
{ return 0; }
