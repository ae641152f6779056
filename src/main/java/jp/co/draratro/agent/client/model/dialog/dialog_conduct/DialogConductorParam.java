/*
 * Supplies the settings a dialog conductor manager is built from: client app and service info,
 * locale, listeners, server, headset-audio and model providers, and flags.
 * DialogConductorManagerMainSync receives one in its constructor and passes it unchanged to
 * DialogConductorManager.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import java.util.Locale;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;

/**
 * The base class for param of DialogConductor.
 */
public interface DialogConductorParam {
    ClientAppInfo getClientAppInfo();

    ClientServiceInfo getClientServiceInfo();

    Locale getLocale();

    InteractionListener getInteractionListener();

    ReverseInvokerHelper getReverseInvokerHelper();

    SpeechRecognitionListener getSpeechRecognitionListener();

    ServerUrlProvider getServerAccessInfo();

    HeadsetAudioController getBtManager();

    /**
     * Returned as a plain int; this interface sets no range or meaning for the level.
     */
    int getLogLevel();

    boolean isSpeechRecognitionStartingVoiceEnabled();

    ModelProvider getModelProvider();
}
