/*
 * Provides one shared DialogConductor per process. The first call builds a
 * SimpleDialogConductorImpl from its arguments and stores it in a static field, and every later
 * call returns that stored instance.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import jp.co.draratro.agent.client.apps.MessageManagerHolder;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.ModelProvider;

/**
 * DialogConductorの生成クラス。
 *
 */
public final class DialogConductorFactory {

    /**
     * Set on the first call and never cleared anywhere in this class.
     */
    private static DialogConductor sInstance = null;

    private DialogConductorFactory() {
    }

    /**
     * DialogConductorのインスタンス化。
     * @param context Applicationのコンテキスト
     * @param messageManagerHolder MessageManagerHolder
     * @param modelProvider ModelProvider
     * @param headsetAudioController HeadsetAudioController
     * @param dialogConductListener DialogConductListener
     * @return DialogConductor
     */
    public static DialogConductor createDialogConductor(final Context context,
                                                   final MessageManagerHolder messageManagerHolder,
                                                   final ModelProvider modelProvider,
                                                   final HeadsetAudioController headsetAudioController,
                                                   final DialogConductListener dialogConductListener) {
        // The arguments matter only on the first call; for example, a second call with a different
        // listener gets back the conductor built with the first listener.
        if (sInstance == null) {
            sInstance = new SimpleDialogConductorImpl(context, messageManagerHolder, modelProvider, headsetAudioController, dialogConductListener);
        }
        return sInstance;
    }

}
