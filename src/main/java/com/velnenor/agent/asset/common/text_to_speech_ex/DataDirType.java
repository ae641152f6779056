/*
 * Names the per-voice data subdirectories and resolves each one under the app's files directory as
 * root/voice/sub, or as voice/sub when the root name is null.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;

import java.io.File;

/**
 * Asset data directory type enum
 */
public enum DataDirType {

    TTS("tts"),

    TTS_USER("tts-user"),

    LOCAL("local");

    private final String subDirectory;

    DataDirType(String subDirectory) {
        this.subDirectory = subDirectory;
    }


    public File resolveDirectory(Context context, String rootDirectoryName, String voiceName) {
        StringBuilder filePath = new StringBuilder();
        if (rootDirectoryName != null) {
            filePath.append(rootDirectoryName);
            filePath.append(File.separator);
        }
        // Example: root a, voice v and TTS resolve to filesDir/a/v/tts.
        filePath.append(voiceName).append(File.separator).append(subDirectory);
        return new File(context.getFilesDir(), filePath.toString());
    }
}
