package jp.co.draratro.agent.kizi.model.history.item;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.logger.UserUtteranceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kizi DialogItem implementation.
 * This class contains UserUtterance and have information about timing.
 *
 */
public class UserDialogItem implements Serializable, DialogItem, UserUtteranceLog {
    @SuppressWarnings("unused")
    private final transient Logger mLogger = LoggerFactory.getLogger(UserDialogItem.class);

    /**
     * Instances are Serializable, so changing this ID makes previously stored items unreadable.
     */
    private static final long serialVersionUID = -1l;

    /** User's timestamp */
    private final long mTimeStamp;

    /** User's utterance */
    private final String mUtterance;

    /**
     * Constructor to log user utterance. Timestamp is automatically created and set to a member variable
     *
     * @param iUtterance user's utterance that is logged
     */
    public UserDialogItem(final String iUtterance) {
        // Both constructors reject a null utterance with a NullPointerException, so getUtterance()
        // never returns null.
        Preconditions.checkNotNull(iUtterance);

        this.mUtterance = iUtterance;
        // Generate timestamp
        final Calendar cal = Calendar.getInstance();
        // The timestamp is wall-clock milliseconds since the epoch, taken at construction, not at
        // the time of the utterance.
        this.mTimeStamp = cal.getTimeInMillis();
    }

    /**
     * Constructor to log user utterance. Timestamp is passed in as an argument.
     *
     * @param iUtterance user's utterance that is logged
     * @param iTimeStamp user's timestamp
     */
    public UserDialogItem(final String iUtterance, final long iTimeStamp) {
        Preconditions.checkNotNull(iUtterance);

        this.mUtterance = iUtterance;
        this.mTimeStamp = iTimeStamp;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public String getUtterance() {
        return mUtterance;
    }

}
