/*
 * Stand-in for libacattsandroid.so, the native half of the Acapela TTS for Android SDK, which no
 * registry serves. AcapelaTextToSpeechExEngine only loads it: the SDK's Java class is the
 * stand-in stubs/com/acapelagroup/android/tts/acattsandroid.java, which declares no native
 * methods, so this library holds nothing but JNI_OnLoad. Built by tools/native-stand-ins.sh.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
