/*
 * Enumerates when an action runs relative to others, each constant carrying a string id and a
 * label.
 */
package jp.co.draratro.agent.client.model.media_player.actionInfo;

public enum ActionTiming {

    SAME("1", "SAME"),

    AFTER("2", "AFTER"),

    RANDOM("3", "RANDOM"),

    NOT_SET("0","NOT_SET");

    private String mId;

    private String mLabel;

    ActionTiming(String id, String label) {
        mId = id;
        mLabel = label;
    }

    /**
     * Scans the constants in declaration order for an equal id, so parse("3") gives RANDOM while
     * an unknown id or null gives NOT_SET instead of throwing.
     */
    public static ActionTiming parse(String id) {

        for (ActionTiming type : ActionTiming.values()) {
            if (type.getId().equals(id)) {
                return type;
            }
        }
        return NOT_SET;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }
}
