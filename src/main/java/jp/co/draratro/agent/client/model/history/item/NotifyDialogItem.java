/*
 * Holds one notification entry for the dialog history: a notify ID, a caption that must not be
 * null, and forward text and URL that may be null. All are fixed at construction, with the current
 * time as the timestamp, and the transient logger is left out of Java serialization.
 */
package jp.co.draratro.agent.client.model.history.item;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyDialogItem implements Serializable, DialogItem {
    private static final long serialVersionUID = -99L;
    private transient final Logger mLogger = LoggerFactory.getLogger(NotifyDialogItem.class);

    /**
     * Time at which this dialog item was created. <br>
     * ダイアグログアイテムを作成した日時<br>
     */
    private final long mTimeStamp;
    private final int mNotifyId;
    private final String mCaptionText;
    private final String mForwardText;
    private final String mForwardUrl;

    /**
     * Constructor <br>
     */
    public NotifyDialogItem(final int notifyId, final String captionText,
            final String forwardText, final String forwardUrl) {
        super();

        // Only the caption is null-checked; the other arguments are stored as given.
        Preconditions.checkNotNull(captionText);

        // This gives epoch milliseconds, the same scale as the System.currentTimeMillis() stamps
        // on other items.
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
        mNotifyId = notifyId;
        mCaptionText = captionText;
        mForwardText = forwardText;
        mForwardUrl = forwardUrl;
    }

    public String getCaptionText() {
        return mCaptionText;
    }

    public String getForwardText() {
        return mForwardText;
    }

    public String getForwardUrl() {
        return mForwardUrl;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }
}
