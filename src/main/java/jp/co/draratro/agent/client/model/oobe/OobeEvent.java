/*
 * Model event with a single type, posted by OobeModel whenever the OOBE flag is set, to tell
 * listeners the flag changed.
 */
package jp.co.draratro.agent.client.model.oobe;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * Oobeイベントを表すモデルクラス。
 */
public class OobeEvent implements ModelEventObject {

    /** イベント種別 */
    private OobeEventType mEventType;

    /** イベント種別 */
    public static enum OobeEventType {
        /** isOobeが更新されたイベント */
        REQUEST_UPDATE_IS_OOBE
    }
    /** コンストラクタ */
    public OobeEvent(final OobeEventType eventType) {
        mEventType = eventType;
    }
    /** イベント種別を取得する */
    public OobeEventType getEventType() {
        return mEventType;
    }
}
