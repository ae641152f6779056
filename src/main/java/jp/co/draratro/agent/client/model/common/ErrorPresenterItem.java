/*
 * Presents a single ErrorPresentation through the headset. Headset audio output is acquired first,
 * and if that fails the listener gets SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED and nothing
 * plays. Otherwise the presentation is turned into TTS work items. When there are none, the
 * "Error" sound plays, an audio release is scheduled and NO_ERROR is reported here. When there are
 * some, the items and the listener go to doPresenterWorkItems.
 */
package jp.co.draratro.agent.client.model.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.sound.SoundScheduler;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.ErrorPresentation;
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
 * ErrorPresentationに対する処理を表すPresenterItem
 */
public final class ErrorPresenterItem extends BasePresenterItem {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final HeadsetAudioController mBtManager;

    private final SoundScheduler mSoundPlayManager;

    /**
     * コンストラクタ
     */
    public ErrorPresenterItem(PresenterParam param) {
        super(param);
        this.mBtManager = param.getBtManager();
        this.mSoundPlayManager = param.getSoundPlayManager();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext presentationContext,
            PresenterItemListener presenterItemListener) throws InterruptedException {
        // Guava throws IllegalArgumentException for any other presentation type before audio is
        // acquired, so the cast below cannot fail.
        Preconditions.checkArgument(presentation instanceof ErrorPresentation);

        // The disconnect code is not NO_ERROR, so PresenterImpl stops running the later
        // presentations in the same set.
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }
        ErrorPresentation errorPresentation = (ErrorPresentation) presentation;
        mLogger.debug("error :{}", errorPresentation.getError());
        List<PresenterWorkItem> presenterWorkItems = createPresenterTtsWorkItem(Collections.singletonList(presentation));
        // Only this path releases, within this method, the audio acquired above; the work-item
        // path passes the listener on and returns.
        if (presenterWorkItems.isEmpty()) {
            // エラー音を流して処理を完了する.
            mSoundPlayManager.playSound("Error", mBtManager.getDeviceState(), 0, 0L, 300L, 0L);
            mBtManager.releaseAudioDelayed(true);
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            return;
        }
        doPresenterWorkItems(presentationContext, presenterWorkItems, presenterItemListener);
    }
}
