package com.velnenor.anytimetalk.voice.group.data;

/**
 * A talk group the user has joined: its ID and its name.
 */
public class Group {

    private final String mId;

    private final String mName;

    /**
     * Creates a group.
     *
     * @param id the group ID
     * @param name the group name, may be null while unknown
     */
    public Group(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Returns the group ID.
     *
     * @return the ID
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the group name.
     *
     * @return the name, or null
     */
    public String getName() {
        return mName;
    }
}
