/*
 * Directory names for the installed data, with the root directory and its legacy, system-resource
 * and speech-synthesis subfolders.
 */
package jp.co.draratro.agent.client.model.config;

public enum ConfigConstant {
    INSTANCE;

    public static final String DATA_LEGACY_DIR_NAME = "legacy";
    public static final String DATA_ROOT_DIR_NAME = "eg";
    public static final String DATA_SYSRES_DIR_NAME = "legacy";
    public static final String DATA_TTS_DIR_NAME = "tts";
}
