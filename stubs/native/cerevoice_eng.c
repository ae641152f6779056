/*
 * Stand-in for libcerevoice_eng.so, the vendor's native CereVoice engine that the SWIG binding
 * com.rensavio.cerevoice_eng (cerevoice_engJNI, TtsEngineCallback) calls into; no registry serves
 * it. It has no voice and reads neither the licence nor the voice file: engines (one channel
 * each), audio buffers, WAVE records and transcriptions are small heap records, and speaking a
 * text gives an audio buffer of silence, 16-bit mono at 22050 Hz, 80 ms a character (markup
 * between < and > not counted), written as a RIFF WAVE file where a file is asked for. Buffers
 * carry no transcription. Calls that report success return 1 (TRUE); voice information queries
 * return "stand-in". Built by tools/native-stand-ins.sh.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(name) Java_com_rensavio_cerevoice_1eng_cerevoice_1engJNI_##name
#define RATE 22050
#define MS_PER_CHAR 80
#define STANDIN "stand-in"
#define P(x) ((void *)(intptr_t)(x))
#define H(x) ((jlong)(intptr_t)(x))
#define ENG ((engine *)P(jarg1))
#define AB ((abuf *)P(jarg1))
#define FB ((fixedbuf *)P(jarg1))
#define WV ((wav *)P(jarg1))
#define TR ((trans *)P(jarg1))

typedef struct { jlong buffer; jint size; } fixedbuf;
typedef struct { jlong wavdata; jint size, sample_rate; } wav;
typedef struct { char *name, *phone; jint type; jfloat start, end; jlong dsp; } trans;
typedef struct { short *wav; jint sz; } abuf;
typedef struct {
    abuf *last;                        /* audio of the last speak, owned by the engine */
    wav out;                           /* what CPRCEN_engine_speak returns */
    char *file;                        /* the channel's output file, or NULL */
    int append;
    void (*fn)(abuf *, void *);        /* C callback and its user data */
    void *userdata;
    jobject cb;                        /* TtsEngineCallback */
} engine;

static abuf *abuf_new(jint sz)
{
    abuf *b = malloc(sizeof(abuf));
    b->wav = calloc(sz + 1, sizeof(short));
    b->sz = sz;
    return b;
}

static void abuf_free(abuf *b)
{
    if (b) {
        free(b->wav);
        free(b);
    }
}

static void engine_free(JNIEnv *env, engine *e)
{
    abuf_free(e->last);
    free(e->file);
    if (e->cb) (*env)->DeleteGlobalRef(env, e->cb);
    free(e);
}

/* The silence for a text: MS_PER_CHAR for each character outside <...> markup. */
static abuf *silence(JNIEnv *env, jstring text)
{
    jint len = text ? (*env)->GetStringLength(env, text) : 0, chars = 0, tag = 0;
    const jchar *s = text ? (*env)->GetStringChars(env, text, NULL) : NULL;
    for (jint i = 0; i < len; i++) {
        if (s[i] == '<') tag = 1;
        else if (s[i] == '>') tag = 0;
        else if (!tag) chars++;
    }
    if (s) (*env)->ReleaseStringChars(env, text, s);
    return abuf_new((jint)((int64_t)RATE * MS_PER_CHAR * chars / 1000));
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

/* Writes the buffer as a WAVE file, or appends it to the WAVE file already there. */
static int riff_write(abuf *b, const char *path, int append)
{
    unsigned char h[44];
    jint old = 0;
    FILE *f = append ? fopen(path, "r+b") : NULL;
    if (f && fread(h, 1, 44, f) == 44) {
        old = (jint)((h[40] | h[41] << 8 | h[42] << 16 | (uint32_t)h[43] << 24) / 2);
    } else if (f) {
        fclose(f);
        f = NULL;
    }
    if (!f && !(f = fopen(path, "wb"))) return 0;
    riff_header(h, old + b->sz);
    fseek(f, 0, SEEK_SET);
    fwrite(h, 1, 44, f);
    fseek(f, 44 + old * 2, SEEK_SET);
    fwrite(b->wav, sizeof(short), b->sz, f);
    return fclose(f) == 0;
}

static char *cstr(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *c = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return c;
}

static void set_str(JNIEnv *env, char **field, jstring s)
{
    free(*field);
    *field = cstr(env, s);
}

static int riff_file(JNIEnv *env, abuf *b, jstring path, int append)
{
    char *p = cstr(env, path);
    int ok = p && riff_write(b, p, append);
    free(p);
    return ok;
}

/* Creates an empty file (a transcription file of a buffer that carries none). */
static int touch(JNIEnv *env, jstring path)
{
    char *p = cstr(env, path);
    FILE *f = p ? fopen(p, "w") : NULL;
    free(p);
    return f && fclose(f) == 0;
}

static jint to_file(JNIEnv *env, engine *e, jstring path, int append)
{
    set_str(env, &e->file, path);
    e->append = append;
    return 1;
}

/* Speaks on the engine's channel: the audio goes to its file and callbacks, the engine keeps it. */
static abuf *speak(JNIEnv *env, engine *e, jstring text)
{
    abuf_free(e->last);
    abuf *b = e->last = silence(env, text);
    if (e->file) riff_write(b, e->file, e->append);
    if (e->fn) e->fn(b, e->userdata);
    if (e->cb) {
        jclass c = (*env)->GetObjectClass(env, e->cb);
        jmethodID m = (*env)->GetMethodID(env, c, "CallbackPrivate", "(J)V");
        (*env)->CallVoidMethod(env, e->cb, m, H(b));
    }
    return b;
}

JNIEXPORT void JNICALL Java_com_rensavio_cerevoice_1eng_TtsEngineCallback_setcallback(JNIEnv *env,
        jobject self, jlong ecptr, jint chan)
{
    engine *e = P(ecptr);
    if (e->cb) (*env)->DeleteGlobalRef(env, e->cb);
    e->cb = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT void JNICALL Java_com_rensavio_cerevoice_1eng_TtsEngineCallback_clearcallback(JNIEnv *env,
        jobject self, jlong ecptr, jint chan)
{
    engine *e = P(ecptr);
    if (e->cb) (*env)->DeleteGlobalRef(env, e->cb);
    e->cb = NULL;
}

/* cerevoice_engJNI, in the order the class declares them. */
JNIEXPORT void JNICALL J(delete_1CPTP_1fixedbuf)(JNIEnv *env, jclass cls, jlong jarg1)
{ free(FB); }
JNIEXPORT jlong JNICALL J(new_1CPTP_1fixedbuf)(JNIEnv *env, jclass cls)
{ return H(calloc(1, sizeof(fixedbuf))); }
JNIEXPORT void JNICALL J(CPTP_1fixedbuf_1_1buffer_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jlong jarg2)
{ FB->buffer = jarg2; }
JNIEXPORT jlong JNICALL J(CPTP_1fixedbuf_1_1buffer_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return FB->buffer; }
JNIEXPORT void JNICALL J(CPTP_1fixedbuf_1_1size_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ FB->size = jarg2; }
JNIEXPORT jint JNICALL J(CPTP_1fixedbuf_1_1size_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return FB->size; }
JNIEXPORT void JNICALL J(CPTP_1fixedbuf_1delete)(JNIEnv *env, jclass cls, jlong jarg1)
{
    free(P(FB->buffer));
    free(FB);
}
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1channel_1reset)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ return 1; }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1new)(JNIEnv *env, jclass cls)
{ return H(calloc(1, sizeof(engine))); }
JNIEXPORT void JNICALL J(CPRCEN_1engine_1delete)(JNIEnv *env, jclass cls, jlong jarg1)
{ engine_free(env, ENG); }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1unload_1voice)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1user_1lexicon)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jstring jarg3)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1user_1abbreviations)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1channel_1lexicon)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3, jstring jarg4)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1channel_1pls)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jstring jarg3, jstring jarg4)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1channel_1abbreviation)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3, jstring jarg4)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1channel_1pbreak)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3)
{ return 1; }
JNIEXPORT jstring JNICALL J(CPRCEN_1engine_1chan_1get_1last_1spurt)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2)
{ return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL J(CPRCEN_1engine_1get_1voice_1info)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jstring jarg3)
{ return (*env)->NewStringUTF(env, STANDIN); }
/* The loads below take a voice licence, which no one can check here: they always refuse. */
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1load)(JNIEnv *env, jclass cls, jstring jarg1,
        jstring jarg2)
{ return 0; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1get_1voice_1count)(JNIEnv *env, jclass cls, jlong jarg1)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1voice)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2, jstring jarg3, jstring jarg4, jint jarg5)
{ return 0; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1load_1voice_1licensestr)(JNIEnv *env, jclass cls,
        jlong jarg1, jstring jarg2, jstring jarg3, jstring jarg4, jstring jarg5, jint jarg6)
{ return 0; }
JNIEXPORT jstring JNICALL J(CPRCEN_1engine_1get_1voice_1file_1info)(JNIEnv *env, jclass cls,
        jstring jarg1, jstring jarg2)
{ return (*env)->NewStringUTF(env, STANDIN); }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1open_1channel)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2, jstring jarg3, jstring jarg4, jstring jarg5)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1open_1default_1channel)(JNIEnv *env, jclass cls,
        jlong jarg1)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1channel_1set_1phone_1min_1max)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jint jarg3, jint jarg4)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1channel_1close)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ return 1; }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1load_1config)(JNIEnv *env, jclass cls, jstring jarg1,
        jstring jarg2, jstring jarg3)
{ return 0; }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1cptr)(JNIEnv *env, jclass cls, jlong jarg1)
{ return jarg1; }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1cptr2abuf)(JNIEnv *env, jclass cls, jlong jarg1)
{ return jarg1; }
JNIEXPORT jlong JNICALL J(new_1CPRCEN_1wav)(JNIEnv *env, jclass cls)
{ return H(calloc(1, sizeof(wav))); }
JNIEXPORT void JNICALL J(delete_1CPRCEN_1wav)(JNIEnv *env, jclass cls, jlong jarg1)
{ free(WV); }
JNIEXPORT void JNICALL J(CPRCEN_1wav_1wavdata_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jlong jarg2)
{ WV->wavdata = jarg2; }
JNIEXPORT jlong JNICALL J(CPRCEN_1wav_1wavdata_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return WV->wavdata; }
JNIEXPORT void JNICALL J(CPRCEN_1wav_1size_1set)(JNIEnv *env, jclass cls, jlong jarg1, jint jarg2)
{ WV->size = jarg2; }
JNIEXPORT jint JNICALL J(CPRCEN_1wav_1size_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return WV->size; }
JNIEXPORT void JNICALL J(CPRCEN_1wav_1sample_1rate_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ WV->sample_rate = jarg2; }
JNIEXPORT jint JNICALL J(CPRCEN_1wav_1sample_1rate_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return WV->sample_rate; }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1speak)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2)
{
    abuf *b = speak(env, ENG, jarg2);
    ENG->out.wavdata = H(b->wav);
    ENG->out.size = b->sz;
    ENG->out.sample_rate = RATE;
    return H(&ENG->out);
}
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1clear_1callback)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{
    ENG->fn = NULL;
    return 1;
}
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1clear)(JNIEnv *env, jclass cls, jlong jarg1)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1set_1callback)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jlong jarg3, jlong jarg4)
{
    ENG->userdata = P(jarg3);
    ENG->fn = P(jarg4);
    return 1;
}
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1get_1channel_1userdata)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2)
{ return H(ENG->userdata); }
JNIEXPORT jstring JNICALL J(CPRCEN_1channel_1get_1voice_1info)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3)
{ return (*env)->NewStringUTF(env, STANDIN); }
JNIEXPORT jint JNICALL J(CPRCEN_1channel_1synth_1type_1hts)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ return 0; }
JNIEXPORT jint JNICALL J(CPRCEN_1channel_1synth_1type_1usel)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ return 1; }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1speak_1to_1file)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2, jstring jarg3)
{
    abuf *b = silence(env, jarg2);
    int ok = riff_file(env, b, jarg3, 0);
    abuf_free(b);
    return ok;
}
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1channel_1to_1file)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jstring jarg3, jint jarg4)
{ return to_file(env, ENG, jarg3, 0); }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1channel_1no_1file)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ return to_file(env, ENG, NULL, 0); }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1channel_1append_1to_1file)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3, jint jarg4)
{ return to_file(env, ENG, jarg3, 1); }
JNIEXPORT jint JNICALL J(CPRCEN_1engine_1channel_1force_1append_1to_1file)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3, jint jarg4)
{ return to_file(env, ENG, jarg3, 1); }
JNIEXPORT void JNICALL J(CPRC_1abuf_1delete)(JNIEnv *env, jclass cls, jlong jarg1)
{ abuf_free(AB); }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1to_1bytearray)(JNIEnv *env, jclass cls, jlong jarg1,
        jbyteArray jarg2, jint jarg3)
{
    jint n = AB->sz * 2 < jarg3 ? AB->sz * 2 : jarg3;
    (*env)->SetByteArrayRegion(env, jarg2, 0, n, (jbyte *)AB->wav);
    return n;
}
JNIEXPORT jlong JNICALL J(CPRC_1abuf_1copy)(JNIEnv *env, jclass cls, jlong jarg1)
{
    abuf *c = abuf_new(AB->sz);
    memcpy(c->wav, AB->wav, AB->sz * sizeof(short));
    return H(c);
}
JNIEXPORT jlong JNICALL J(CPRC_1abuf_1get_1trans)(JNIEnv *env, jclass cls, jlong jarg1, jint jarg2)
{ return 0; }
JNIEXPORT jlong JNICALL J(CPRC_1abuf_1append)(JNIEnv *env, jclass cls, jlong jarg1, jlong jarg2)
{
    abuf *b = P(jarg2);
    AB->wav = realloc(AB->wav, (AB->sz + b->sz + 1) * sizeof(short));
    memcpy(AB->wav + AB->sz, b->wav, b->sz * sizeof(short));
    AB->sz += b->sz;
    return jarg1;
}
JNIEXPORT jint JNICALL J(CPRC_1riff_1append)(JNIEnv *env, jclass cls, jlong jarg1, jstring jarg2)
{ return riff_file(env, AB, jarg2, 1); }
JNIEXPORT jshort JNICALL J(CPRC_1abuf_1wav)(JNIEnv *env, jclass cls, jlong jarg1, jint jarg2)
{ return AB->wav[jarg2]; }
JNIEXPORT jlong JNICALL J(CPRC_1abuf_1wav_1data)(JNIEnv *env, jclass cls, jlong jarg1)
{ return H(AB->wav); }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1wav_1sz)(JNIEnv *env, jclass cls, jlong jarg1)
{ return AB->sz; }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1wav_1srate)(JNIEnv *env, jclass cls, jlong jarg1)
{ return RATE; }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1wav_1mk)(JNIEnv *env, jclass cls, jlong jarg1)
{ return 0; }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1wav_1done)(JNIEnv *env, jclass cls, jlong jarg1)
{ return AB->sz; }
JNIEXPORT jlong JNICALL J(new_1CPRC_1abuf_1trans)(JNIEnv *env, jclass cls)
{ return H(calloc(1, sizeof(trans))); }
JNIEXPORT void JNICALL J(delete_1CPRC_1abuf_1trans)(JNIEnv *env, jclass cls, jlong jarg1)
{
    free(TR->name);
    free(TR->phone);
    free(TR);
}
JNIEXPORT void JNICALL J(CPRC_1abuf_1trans_1name_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2)
{ set_str(env, &TR->name, jarg2); }
JNIEXPORT jstring JNICALL J(CPRC_1abuf_1trans_1name_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->name ? (*env)->NewStringUTF(env, TR->name) : NULL; }
JNIEXPORT void JNICALL J(CPRC_1abuf_1trans_1phone_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2)
{ set_str(env, &TR->phone, jarg2); }
JNIEXPORT jstring JNICALL J(CPRC_1abuf_1trans_1phone_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->phone ? (*env)->NewStringUTF(env, TR->phone) : NULL; }
JNIEXPORT void JNICALL J(CPRC_1abuf_1trans_1type_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2)
{ TR->type = jarg2; }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1trans_1type_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->type; }
JNIEXPORT void JNICALL J(CPRC_1abuf_1trans_1start_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jfloat jarg2)
{ TR->start = jarg2; }
JNIEXPORT jfloat JNICALL J(CPRC_1abuf_1trans_1start_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->start; }
JNIEXPORT void JNICALL J(CPRC_1abuf_1trans_1end_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jfloat jarg2)
{ TR->end = jarg2; }
JNIEXPORT jfloat JNICALL J(CPRC_1abuf_1trans_1end_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->end; }
JNIEXPORT void JNICALL J(CPRC_1abuf_1trans_1dsp_1set)(JNIEnv *env, jclass cls, jlong jarg1,
        jlong jarg2)
{ TR->dsp = jarg2; }
JNIEXPORT jlong JNICALL J(CPRC_1abuf_1trans_1dsp_1get)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->dsp; }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1trans_1sz)(JNIEnv *env, jclass cls, jlong jarg1)
{ return 0; }
JNIEXPORT jfloat JNICALL J(CPRC_1abuf_1trans_1start)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->start; }
JNIEXPORT jfloat JNICALL J(CPRC_1abuf_1trans_1end)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->end; }
JNIEXPORT jstring JNICALL J(CPRC_1abuf_1trans_1name)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->name ? (*env)->NewStringUTF(env, TR->name) : NULL; }
JNIEXPORT jint JNICALL J(CPRC_1abuf_1trans_1type)(JNIEnv *env, jclass cls, jlong jarg1)
{ return TR->type; }
JNIEXPORT jint JNICALL J(CPRC_1riff_1save)(JNIEnv *env, jclass cls, jlong jarg1, jstring jarg2)
{ return riff_file(env, AB, jarg2, 0); }
JNIEXPORT jlong JNICALL J(CPRC_1riff_1buffer)(JNIEnv *env, jclass cls, jlong jarg1)
{
    fixedbuf *f = malloc(sizeof(fixedbuf));
    unsigned char *r = calloc(1, 44 + AB->sz * 2);
    riff_header(r, AB->sz);
    memcpy(r + 44, AB->wav, AB->sz * 2);
    f->buffer = H(r);
    f->size = 44 + AB->sz * 2;
    return H(f);
}
JNIEXPORT jint JNICALL J(CPRC_1riff_1save_1trans)(JNIEnv *env, jclass cls, jlong jarg1,
        jstring jarg2)
{ return touch(env, jarg2); }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1channel_1interrupt)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jstring jarg3, jint jarg4, jfloat jarg5, jint jarg6, jint jarg7)
{ return H(speak(env, ENG, jarg3)); }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1channel_1interrupt_1legacy)(JNIEnv *env, jclass cls,
        jlong jarg1, jint jarg2, jstring jarg3, jint jarg4, jfloat jarg5, jint jarg6, jint jarg7,
        jint jarg8)
{ return H(speak(env, ENG, jarg3)); }
JNIEXPORT jlong JNICALL J(CPRCEN_1engine_1channel_1speak)(JNIEnv *env, jclass cls, jlong jarg1,
        jint jarg2, jstring jarg3, jint jarg4, jint jarg5)
{ return H(speak(env, ENG, jarg3)); }
