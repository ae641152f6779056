/*
 * Audio source kinds: voice recognition or a call.
 */
package com.velnenor.device;

public enum AudioSource2 {

    VoiceRecognition,
    Call;
}
