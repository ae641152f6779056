/*
 * Contract for engines that synthesize paired texts into named sound files.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

public interface SoundFileCreator {

    void createSoundFiles(String[] fileName, String[] text);

    boolean isAvailable();

    String name();

    void release();
}
