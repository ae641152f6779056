/*
 * Enumerates the action kinds, each label equal to its constant name; nothing here converts a
 * string back to a constant.
 */
package jp.co.draratro.agent.client.model.media_player.actionInfo;

public enum ActionType {

    WAV("WAV"),

    TTS("TTS"),

    MOTION("MOTION"),

    SILENT_DURATION("SILENT_DURATION");

    private String mLabel;

    ActionType(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
