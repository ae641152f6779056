/*
 * Holds which speech recognizer type is selected and whether the choice is forced, sent as a
 * ServiceInfo. The no-argument constructor gives DEFAULT with the flag false, and the setters can
 * change either value later.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Selected speech recognizer type and whether the selection is to be forced.
 */

public class RecognizerSelectSetting extends ServiceInfo {

    /**
     * Recognizer types tagged with integer IDs 0 to 3. convertType maps an ID back to its
     * constant.
     */
    public static enum RecognizerType implements Transportable {
        DEFAULT(0), GOOGLE(1), NUANCE(2), SONY(3);

        public static RecognizerType convertType(final int id) {
            // Any unmatched ID, such as 7 or -1, gives DEFAULT, so the result is never null.
            final RecognizerType defaultRet = DEFAULT;
            for (final RecognizerType type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return defaultRet;
        }

        private final int mId;

        private RecognizerType(final int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    };

    private RecognizerType mSelectedType;

    private boolean mForceChange;

    public RecognizerSelectSetting() {
        // mForceChange keeps Java's default value, false.
        mSelectedType = RecognizerType.DEFAULT;
    }

    /**
     * Pass a non-null type, because toString calls name() on it and would otherwise throw
     * NullPointerException.
     */
    public RecognizerSelectSetting(final RecognizerType type, final boolean forceChange) {
        mSelectedType = type;
        mForceChange = forceChange;
    }

    public RecognizerType getSelectedType() {
        return mSelectedType;
    }

    public boolean isForceChange() {
        return mForceChange;
    }

    public void setForceChange(final boolean forceChange) {
        mForceChange = forceChange;
    }

    /**
     * The same non-null rule as the constructor applies here, for the sake of toString.
     */
    public void setSelectedType(final RecognizerType type) {
        mSelectedType = type;
    }

    @Override
    public String toString() {
        // Output looks like {mSelectedType:GOOGLE,mForceChange:true}.
        final StringBuilder builder = new StringBuilder();
        builder.append("{mSelectedType:");
        builder.append(mSelectedType.name());
        builder.append(",mForceChange:");
        builder.append(mForceChange);
        builder.append("}");
        return builder.toString();
    }
};
