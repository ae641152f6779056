/*
 * Presents any presentation type by acquiring headset audio output and passing its TTS work items,
 * with the listener, straight to doPresenterWorkItems. If audio cannot be acquired, the listener
 * gets SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED instead.
 */
package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;

import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 単純に処理する{@link PresenterItem}。
 */
public class SimplePresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(SimplePresenterItem.class);

    /**
     * Headset controller taken from the param and used only to acquire audio output.
     */
    private final HeadsetAudioController mBtManager;

    /**
     * コンストラクタ
     *
     * @param presenterParam presenterに必要なクラスを保持するparam
     */
    public SimplePresenterItem(PresenterParam presenterParam) {
        super(presenterParam);
        this.mBtManager = presenterParam.getBtManager();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext presentationContext,
            PresenterItemListener presenterItemListener) throws InterruptedException {

        // There is no type check and no empty check. Audio is acquired before the work items are
        // built, and an empty list is passed on as it is, unlike in StatePresenterItem.
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        doPresenterWorkItems(presentationContext, createPresenterTtsWorkItem(Collections
                .<Presentation>singletonList(presentation)), presenterItemListener);
    }
}
