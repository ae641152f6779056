/*
 * Declares a closeable agent session that hands out two closeable halves: a SessionListener for
 * outcomes and a Controller for commands. The interfaces pair up by name and parameter types:
 * Controller.putSentence, startEvent, sendConfirmResponse, continueInteraction and updateBattery
 * match ListenerCallback's onSentence, onEvent, onConfirm, onContinue and onBattery.
 * ControllerListener repeats SessionListener's onError, onBusy, onMuted and onResponse and adds
 * onReady. Because the session, the listener and the controller each extend Closeable, each has
 * its own close().
 */
package jp.co.draratro.agent.service.accessory;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.Closeable;
import java.util.UUID;

import jp.co.draratro.agent.client.audio.bt.AudioDevice;
import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.client.model.history.item.DialogItem;

public interface AgentSession extends Closeable {
    SessionListener getListener();

    Controller getController();

    /**
     * Takes its two callback targets through the setters below, one for controller-side events and
     * one for disconnect and audio-route changes.
     */
    public interface SessionListener extends Closeable {
        void setDisconnectListener(DisconnectListener disconnectListener);

        void setControllerListener(ListenerCallback listenerCallback);

        void onResponse(String s, boolean b, UUID uuid);

        void onError(SAgentErrorCode sAgentErrorCode);

        void onBusy(boolean b);

        void onMuted(boolean b);

        void onFinished();

        /**
         * Registered through setControllerListener; each method takes the same arguments as the
         * Controller command of matching name.
         */
        public interface ListenerCallback {
            void onReady();

            void onDialogItem(DialogItem dialogItem, boolean b);

            void onSentence(String s);

            void onRecording(boolean b);

            void onEvent(Event event);

            void onConfirm(ConfirmResponseCommand confirmResponseCommand);

            void onContinue(UUID uuid);

            void onFlags(boolean b, boolean b2);

            void onBattery(BatteryStatus batteryStatus);

            void onOtherFlags(boolean b, boolean b2);
        }

        /**
         * Registered through setDisconnectListener; onAudioRoute takes the same AudioDevice and
         * ScoController pair that Controller.connectBluetooth accepts.
         */
        public interface DisconnectListener {
            void onAudioRoute(AudioDevice audioDevice, ScoController scoController);

            void onDisconnected();
        }
    }

    public interface Controller extends Closeable {
        void addExternalDialogItem(DialogItem dialogItem, boolean b);

        void startEvent(Event event);

        void putSentence(String s);

        void sendConfirmResponse(ConfirmResponseCommand confirmResponseCommand);

        void continueInteraction(UUID uuid);

        void setListening(boolean b);

        void reset();

        void setDialogFlags(boolean b, boolean b2);

        void setAudioFlags(boolean b, boolean b2);

        void updateBattery(BatteryStatus batteryStatus);

        void disconnect();

        void setListener(ControllerListener controllerListener);

        /**
         * Installed with setListener; apart from onReady, its signatures are identical to the
         * matching methods on SessionListener.
         */
        public interface ControllerListener {
            void onReady();

            void onError(SAgentErrorCode sAgentErrorCode);

            void onBusy(boolean b);

            void onMuted(boolean b);

            void onResponse(String s, boolean b, UUID uuid);
        }

        void connectBluetooth(AudioDevice audioDevice, ScoController scoController);
    }
}
