/*
 * Speaks a presentation only if it produces TTS work items. With none, it completes with NO_ERROR
 * and never touches headset audio. Otherwise it acquires audio output and hands the items and the
 * listener to doPresenterWorkItems.
 */
package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StatePresentationに対する処理を表すPresenterItem
 */
public class StatePresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(StatePresenterItem.class);

    private final HeadsetAudioController mBtManager;

    /**
     * コンストラクタ
     */
    public StatePresenterItem(PresenterParam param) {
        super(param);
        this.mBtManager = param.getBtManager();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext presentationContext,
            PresenterItemListener presenterItemListener) throws InterruptedException {
        // Building the work items before acquiring audio means an empty result needs no audio
        // acquisition and no release.
        List<PresenterWorkItem> presenterWorkItems = createPresenterTtsWorkItem(Collections.singletonList(presentation));
        if (presenterWorkItems.size() == 0) { // 音声合成対象が無ければ何もしない。
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            return;
        }

        // Example: with one work item but acquireAudio returning false, the listener gets
        // SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED and PresenterImpl skips the remaining
        // presentations.
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        doPresenterWorkItems(presentationContext, presenterWorkItems, presenterItemListener);
    }
}
