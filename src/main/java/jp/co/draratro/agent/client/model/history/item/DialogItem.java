package jp.co.draratro.agent.client.model.history.item;

/**
 * Interface for the item of dialog flow. <br>
 * DialogFlow上のアイテムのインタフェースです。<br>
 */
public interface DialogItem {
    /**
     * Get time stamp. <br>
     * 作成日時を取得します。<br>
     *
     * @return time stamp <br>
     *         作成日時<br>
     */
    long getTimeStamp();
}
