package jp.co.draratro.agent.client.model.history.item;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.draratro.agent.client.model.logger.UserUtteranceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDialogItem implements Serializable, DialogItem, UserUtteranceLog {
    private static final long serialVersionUID = -2638027325781502764L;
    /**
     * Not transient, so this logger is written when the item is serialized.
     */
    private final Logger mLogger = LoggerFactory.getLogger(UserDialogItem.class);

    /**
     * User utterance <br>
     * User utterance.<br>
     */
    private final String mUtterance;

    /**
     * Time at which this dialog item was created <br>
     * Time stamp.<br>
     */
    private final long mTimeStamp;

    /**
     * Constructor <br>
     *
     * @param utterance
     *            User utterance<br>
     *            User utterance.<br>
     */
    public UserDialogItem(final String utterance) {
        super();
        // A null utterance fails here; an empty string is accepted.
        Preconditions.checkNotNull(utterance);
        mUtterance = utterance;
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Uses the given time instead of now, for items rebuilt from stored data.
     */
    public UserDialogItem(final String utterance, final long timeStamp) {
        super();
        Preconditions.checkNotNull(utterance);
        mUtterance = utterance;
        mTimeStamp = timeStamp;
    }

    /**
     * Get time stamp. <br>
     * Get time stamp.<br>
     */
    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Get User utterance. <br>
     * User utterance.<br>
     *
     * @return User utterance <br>
     *         User utterance.<br>
     */
    @Override
    public String getUtterance() {
        return mUtterance;
    }
}
