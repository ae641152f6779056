package jp.co.draratro.agent.client.audio.bt;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.util.UUID;

import jp.co.draratro.agent.client.model.history.item.DialogItem;

/**
 * SmartEarの状態変化を受け取るリスナー
 */
public abstract class SmartEarListener implements Listener {
    /**
     * Implementations must provide every abstract callback; only setSpeakerphoneOn has a body
     * here.
     */
    public abstract void onConnected();

    public abstract void onDisconnected();

    /**
     * 現在SmartEarで利用しているMicがミュートかどうかが返ってくる
     *
     * @param isMicMuted trueの場合はミュート、そうでない場合はミュートでない
     */
    public abstract void setMicMuted(boolean isMicMuted);

    /**
     * 出力先を要求する
     *
     * @param speakerphone 出力先の指定
     */
    public abstract void requestAudioRoute(boolean speakerphone, boolean screenOn);

    /**
     * Shorthand for applyAudioRoute with screenOn always false.
     */
    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        applyAudioRoute(speakerphoneOn, false);
    }

    /**
     * Abstract, so each subclass decides how a route is applied; setSpeakerphoneOn funnels into
     * here.
     */
    public abstract void applyAudioRoute(boolean speakerphone, boolean screenOn);

    public abstract void onMessage(String message);

    public abstract void onBatteryStatus(BatteryStatus batteryStatus);

    public abstract void onEvent(Event event);

    public abstract void onConfirmResponse(ConfirmResponseCommand response);

    /**
     * なんらかのメッセージを受け取った際に通知する
     *
     * @param item アシスタントからのメッセージ
     * @param isSpeechInput 音声入力か
     */
    public abstract void onDialogItem(DialogItem item, boolean isSpeechInput);

    public abstract void onUuidReceived(UUID modelId);
}
