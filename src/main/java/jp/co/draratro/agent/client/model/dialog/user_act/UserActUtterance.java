package jp.co.draratro.agent.client.model.dialog.user_act;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;

/**
 * Act of User's utterance. <br>
 * ユーザのユーザ発話によるアクション<br>
 */
public class UserActUtterance implements UserAct {
    /**
     * User's utterance.<br>
     * ユーザ発話<br>
     */
    private final String mUtterance;

    /**
     * Set only by the two-argument constructor; the one-argument form leaves it false.
     */
    private final boolean mHidden;

    /**
     * Constructor<br>
     *
     * @param utterance
     *            User's utterance.<br>
     *            ユーザ発話<br>
     */
    public UserActUtterance(final String utterance) {
        // Same as passing hidden as false.
        this(utterance, false);
    }

    /**
     * Constructor<br>
     *
     * @param utterance
     *            User's utterance.<br>
     *            ユーザ発話<br>
     */
    public UserActUtterance(final String utterance, final boolean hidden) {
        // A null utterance fails here; an empty string is accepted as is.
        mUtterance = Preconditions.checkNotNull(utterance);
        mHidden = hidden;
    }

    /**
     * Get User's utterance.<br>
     *
     * @return User's utterance. <br>
     *         ユーザ発話<br>
     */
    public String getUtterance() {
        return mUtterance;
    }

    /**
     * Only reports the flag given at construction; nothing in this class acts on it.
     */
    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(UserActUtterance.class).add("mUtterance", mUtterance).add("mHidden", mHidden) // NOPMD
                .toString();
    }
}
