/*
 * Stand-in for libTvss.so, the vendor's native Toshiba G3 (TVSS) speech synthesizer and Japanese
 * user dictionary behind TvssTtsJni and TvssUserLexJaJpJni in
 * com.velnenor.agent.asset.common.tts.toshiba.tvss; no registry serves it. It has no voice and
 * reads no dictionary. A synthesizer keeps a small heap record in TvssJni.mNativeObjectPointer:
 * SetText gives the text silence, 80 ms a character at 22050 Hz (markup between < and > not
 * counted), which GenerateSpeechWave hands out in chunks of at most the caller's buffer,
 * TVSS_CONTINUE while more follows and TVSS_DONE with the last. The user dictionary keeps no
 * words: adding and removing succeed, a lookup finds nothing and Save writes an empty file. Every
 * other call returns 0 (success); GetAbi names the ABI the library was built for. Built by
 * tools/native-stand-ins.sh.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define PKG(name) Java_com_velnenor_agent_asset_common_tts_toshiba_tvss_##name
#define RATE 22050
#define MS_PER_CHAR 80
#define TVSS_SUCCESS 0
#define TVSS_DONE 0
#define TVSS_CONTINUE 1
#define TVSSUDIC_FILE_CREATE_FAILED (-1003)

typedef struct { jint left; } synth;

static jfieldID pointer(JNIEnv *env, jobject self)
{
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mNativeObjectPointer", "J");
}

/* The synthesizer's record, made on first use. */
static synth *state(JNIEnv *env, jobject self)
{
    synth *s = (synth *)(intptr_t)(*env)->GetLongField(env, self, pointer(env, self));
    if (!s) {
        s = calloc(1, sizeof(synth));
        (*env)->SetLongField(env, self, pointer(env, self), (jlong)(intptr_t)s);
    }
    return s;
}

JNIEXPORT jstring JNICALL PKG(TvssJni_GetAbi)(JNIEnv *env, jclass cls)
{
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#else
    return (*env)->NewStringUTF(env, "stand-in");
#endif
}

JNIEXPORT jint JNICALL PKG(TvssTtsJni_Prepare)(JNIEnv *env, jobject self, jobjectArray keys,
        jobjectArray values, jintArray dicindex, jobjectArray userDictionaries,
        jobjectArray userTags, jstring reserved)
{
    state(env, self)->left = 0;
    return TVSS_SUCCESS;
}

JNIEXPORT void JNICALL PKG(TvssTtsJni_Dispose)(JNIEnv *env, jobject self)
{
    free(state(env, self));
    (*env)->SetLongField(env, self, pointer(env, self), 0);
}

JNIEXPORT jint JNICALL PKG(TvssTtsJni_GenerateSpeechWave)(JNIEnv *env, jobject self,
        jshortArray address, jintArray outentry)
{
    synth *s = state(env, self);
    jint n, len = (*env)->GetArrayLength(env, address);
    (*env)->GetIntArrayRegion(env, outentry, 0, 1, &n);
    if (n > len) n = len;
    if (n > s->left) n = s->left;
    jshort *zeros = calloc(n + 1, sizeof(jshort));
    (*env)->SetShortArrayRegion(env, address, 0, n, zeros);
    free(zeros);
    s->left -= n;
    (*env)->SetIntArrayRegion(env, outentry, 0, 1, &n);
    return s->left > 0 ? TVSS_CONTINUE : TVSS_DONE;
}

JNIEXPORT jint JNICALL PKG(TvssTtsJni_SetPitch)(JNIEnv *env, jobject self, jint pitch)
{ return TVSS_SUCCESS; }

/* The silence for a text: MS_PER_CHAR for each character outside <...> markup. */
JNIEXPORT jint JNICALL PKG(TvssTtsJni_SetText)(JNIEnv *env, jobject self, jstring text)
{
    jint len = (*env)->GetStringLength(env, text), chars = 0, tag = 0;
    const jchar *s = (*env)->GetStringChars(env, text, NULL);
    for (jint i = 0; i < len; i++) {
        if (s[i] == '<') tag = 1;
        else if (s[i] == '>') tag = 0;
        else if (!tag) chars++;
    }
    (*env)->ReleaseStringChars(env, text, s);
    state(env, self)->left = (jint)((int64_t)RATE * MS_PER_CHAR * chars / 1000);
    return TVSS_SUCCESS;
}

JNIEXPORT jint JNICALL PKG(TvssTtsJni_SetVolume)(JNIEnv *env, jobject self, jint volume)
{ return TVSS_SUCCESS; }

JNIEXPORT jint JNICALL PKG(TvssUserLexJaJpJni_AddWord)(JNIEnv *env, jobject self, jbyteArray word,
        jbyteArray reading, jintArray moveindex, jintArray wordIndex)
{ return TVSS_SUCCESS; }

JNIEXPORT void JNICALL PKG(TvssUserLexJaJpJni_Dispose)(JNIEnv *env, jobject self)
{ }

JNIEXPORT jint JNICALL PKG(TvssUserLexJaJpJni_FindWord)(JNIEnv *env, jobject self,
        jbyteArray index, jbyteArray keyword, jbyteArray x, jint keysize, jintArray strindex,
        jintArray y, jintArray exist)
{
    jint none = 0;
    (*env)->SetIntArrayRegion(env, exist, 0, 1, &none);
    return TVSS_SUCCESS;
}

JNIEXPORT jint JNICALL PKG(TvssUserLexJaJpJni_Load)(JNIEnv *env, jobject self, jint arraysize,
        jstring path)
{ return TVSS_SUCCESS; }

JNIEXPORT jint JNICALL PKG(TvssUserLexJaJpJni_RemoveWord)(JNIEnv *env, jobject self,
        jbyteArray word, jintArray wordIndex, jintArray readingIndex)
{ return TVSS_SUCCESS; }

JNIEXPORT jint JNICALL PKG(TvssUserLexJaJpJni_Save)(JNIEnv *env, jobject self, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    return f && fclose(f) == 0 ? TVSS_SUCCESS : TVSSUDIC_FILE_CREATE_FAILED;
}
