package jp.co.draratro.agent.client.model.history.item;

import java.io.Serializable;

/**
 * Holds a caption, icon resource ID and message; none of them is checked, so caption and message
 * may be null.
 */
public class MessageIconDialogItem implements Serializable, DialogItem {
    private static final long serialVersionUID = -3099757175222066728L;

    /**
     * Time at which this dialog item was created. <br>
     * ダイアグログアイテムを作成した日時<br>
     */
    private final long mTimeStamp;

    private final int mIconResourceId;
    private final String mMessage;
    private final String mCaption;

    /**
     * Constructor <br>
     *
     * @param caption
     *            caption<br>
     *            キャプション<br>
     * @param iconId
     *            Icon resource ID<br>
     *            アイコンのリソースID<br>
     * @param message
     *            message<br>
     *            メッセージ<br>
     */
    public MessageIconDialogItem(final String caption, final int iconId, final String message) {
        super();

        mIconResourceId = iconId;
        mMessage = message;
        mCaption = caption;
        // Wall-clock time in milliseconds at creation.
        mTimeStamp = System.currentTimeMillis();
    }

    /**
     * caption. <br>
     * caption.<br>
     */
    public String getCaption() {
        return mCaption;
    }

    /**
     * Get icon resource ID. <br>
     * Get icon resource ID.<br>
     */
    public int getIconResourceId() {
        return mIconResourceId;
    }

    /**
     * Get message. <br>
     * Get message.<br>
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Get time stamp. <br>
     * Get time stamp.<br>
     */
    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }
}
