/*
 * Callback base for listeners of the device named in this class. Every method is abstract, so a
 * subclass must supply handlers for battery and wearing status, incoming dialog items, sentences,
 * dialog start and cancel, events, continued interactions, confirmation responses, client-update
 * checks and the vendor command. Because it implements the Listener marker interface, instances
 * can be held in a ListenerList like the other listener types in this package.
 */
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
     * バッテリー状態を受け取った際に通知する
     *
     * @param batteryStatus バッテリー状態
     */
    public abstract void onNotifyBatteryStatus(BatteryStatus batteryStatus);

    /**
     * 装着状態を受け取った際に通知する
     *
     * @param wearing 装着中か
     */
    public abstract void onNotifyWearingStatus(boolean wearing);

    /**
     * なんらかのメッセージを受け取った際に通知する
     *
     * @param item アシスタントからのメッセージ
     * @param isSpeechInput 音声入力か
     */
    public abstract void onAddExternalDialogItem(DialogItem item, boolean isSpeechInput);

    public abstract void onPutSentence(String sentence);

    public abstract void onStartDialog(boolean silently, boolean keepHeadsetAudioConnection);

    public abstract void onCancelDialog(boolean silently, boolean keepHeadsetAudioConnection);

    public abstract void onStartEvent(Event event);

    public abstract void onContinueInteraction(UUID sessionId);

    public abstract void onRespondToConfirmation(ConfirmResponseCommand response);

    public abstract void onCheckClientUpdate();

    /**
     * The headset's vendor command (the AMURO button) was received.
     */
    public abstract void onVendorCommand();
}
