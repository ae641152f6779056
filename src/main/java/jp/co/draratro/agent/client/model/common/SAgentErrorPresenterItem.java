/*
 * Presents an SAgentErrorPresentation according to its error code. A headset-disconnected code
 * completes with NO_ERROR at once, without acquiring audio. Otherwise audio output is acquired,
 * and a failure reports the disconnect code. A resource-version mismatch plays the "UpdateTts"
 * sound and schedules the audio release. Any other code becomes TTS work items, with the "Error"
 * sound used when there are none. PresenterImpl stops its presentation loop after this item
 * whatever code it reports.
 */
package jp.co.draratro.agent.client.model.common;

import static com.draratro.csx.sagent.util.common.SAgentErrorCode.NO_ERROR;
import static com.draratro.csx.sagent.util.common.SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.sound.SoundScheduler;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SAgentErrorPresentation;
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
 * SAgentErrorPresentationに対する処理を表すクラス。<br>
 */
public class SAgentErrorPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentErrorPresenterItem.class);

    private final HeadsetAudioController mBtManager;

    private final SoundScheduler mSoundPlayManager;

    /**
     * コンストラクタ
     *
     * @param presenterParam presenterに必要なクラスを保持するparam
     */
    public SAgentErrorPresenterItem(PresenterParam presenterParam) {
        super(presenterParam);
        this.mBtManager = presenterParam.getBtManager();
        this.mSoundPlayManager = presenterParam.getSoundPlayManager();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext presentationContext,
            PresenterItemListener presenterItemListener) throws InterruptedException {
        // Guava rejects any other presentation type with IllegalArgumentException before the cast.
        Preconditions.checkArgument(presentation instanceof SAgentErrorPresentation);
        SAgentErrorPresentation sAgentErrorPresentation = (SAgentErrorPresentation) presentation;

        SAgentErrorCode errorCode = sAgentErrorPresentation.getErrorCode();
        mLogger.debug("ErrorCode: {}", errorCode);
        // Example: for SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED the listener gets NO_ERROR, so
        // PresenterImpl's run ends with NO_ERROR, since it breaks after this item anyway.
        if (errorCode == SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED) { // BT切断時は何も鳴らさずに完了する
            presenterItemListener.onCompletedPresentation(NO_ERROR);
            return;
        }

        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            presenterItemListener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        // Checked after audio is acquired so that the sound can play. This path releases the audio
        // itself and never builds TTS work items.
        if (errorCode == SAgentErrorCode.DOWNLOADED_RESOURCE_VERSION_NOT_MATCH) {
            mSoundPlayManager.playSound("UpdateTts", mBtManager.getDeviceState(), 0, 0L, 300L,
                    0L);
            mBtManager.releaseAudioDelayed(true);
            presenterItemListener.onCompletedPresentation(NO_ERROR);
            return;
        }

        List<PresenterWorkItem> presenterWorkItems = createPresenterTtsWorkItem(Collections
                .<Presentation>singletonList(sAgentErrorPresentation));
        // When the presentation yields no TTS work items, the "Error" sound takes the place of
        // speech and NO_ERROR is reported.
        if (presenterWorkItems.isEmpty()) {
            // エラー音を流して処理を完了する.
            mSoundPlayManager.playSound("Error", mBtManager.getDeviceState(), 0, 0L, 1200L, 0L);
            presenterItemListener.onCompletedPresentation(NO_ERROR);
            return;
        }

        // The listener is handed on with the work items, and this method reports nothing itself on
        // this path.
        doPresenterWorkItems(presentationContext, presenterWorkItems, presenterItemListener);
    }
}
