/*
 * Runs a music-player presentation as an ordered list of work items handed to
 * doPresenterWorkItems. The presentation's speech items come first, then a custom step that acts
 * on the player. For TELL_MUSIC_INFO, an optional music-stream speech item and a final audio
 * release follow. Player control therefore starts only after the spoken reply. Each action builds
 * a fresh MplayerControl on the application context.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerType;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerPresentation;
import com.draratro.csx.sagent.recipe.mplayer.presentation.p4.MplayerUiDoc;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mplayerのuidocを実行する為、再生、停止などの制御を実行する処理を記載する
 */
public class MplyerPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(MplyerPresenterItem.class);

    private Context mContext;
    /**
     * releaseAudioDelayed(false) is called on it before each player action and after the
     * music-info speech.
     */
    private HeadsetAudioController mBtManager;

    public MplyerPresenterItem(final PresenterParam param) {
        super(param);

        mContext = param.getContext();
        mBtManager = param.getBtManager();
    }

    @Override
    public void runPresentation(final Presentation presentation, final PresentationContext presentationContext, final PresenterItemListener listener) throws InterruptedException {
        // The result code is always NO_ERROR; a presentation of another type completes at once
        // without speaking.
        final SAgentErrorCode returnValue = SAgentErrorCode.NO_ERROR;
        MplayerPresentation mplayerPresentation = getMplayerPresentation(presentation);
        if (mplayerPresentation == null) {
            listener.onCompletedPresentation(returnValue);
            return;
        }
        final MplayerUiDoc mplayerUiDoc = mplayerPresentation.getMplayerUiDoc();
        // Read here to decide the extra items, and read again inside the runnable when the step
        // runs.
        final MplayerType mplayerType = mplayerUiDoc.getMplayerType();

        mLogger.debug("MplayerType {}", mplayerType);

        List<PresenterWorkItem> workItem = createPresenterTtsWorkItem(Collections.singletonList(presentation));

        workItem.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {

            @Override
            public void run() {
                MplayerType mplayerType = mplayerUiDoc.getMplayerType();
                // A null type makes the step a no-op; a switch on a null enum would throw
                // NullPointerException.
                if (mplayerType == null) {
                    return;
                }
                switch (mplayerType) {
                    case PLAY_MUSIC:
                        mBtManager.releaseAudioDelayed(false);
                        playMusicbyName(mplayerUiDoc);
                        break;
                    case TELL_MUSIC_INFO:
                        // TTS処理は前で実行されている｡
                        break;
                    // All other types go to controlMplayer, which ignores types it does not list.
                    default:
                        mBtManager.releaseAudioDelayed(false);
                        controlMusicPlayer(mplayerUiDoc, mplayerType);
                        break;
                }
            }
        }));

        // The stream speech is queued only for a non-blank URL, and the audio release comes after
        // it, so the release waits for that speech.
        if(mplayerType == MplayerType.TELL_MUSIC_INFO) {
            final String url = mplayerPresentation.getTTSMusicStream();
            if (StringUtils.isNotBlank(url)) {
                workItem.add(new PresenterTtsWorkItem(url));
            }
            workItem.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {
                @Override
                public void run() {
                    mBtManager.releaseAudioDelayed(false);
                }
            }));
        }

        doPresenterWorkItems(presentationContext, workItem, listener);
    }

    /**
     * mpalyerのuidocのMplayerTypeから再生、停止、スキップなどの処理を実行する
     * @param mplayerUiDoc
     * @param mplayerType
     */
    private void controlMusicPlayer(final MplayerUiDoc mplayerUiDoc, final MplayerType mplayerType) {
        int walkmanLimitVersion = mplayerUiDoc.getWalkmanLimitVersion();
        final MplayerControl mplayerControl = new MplayerControl(mContext.getApplicationContext());
        mplayerControl.controlMplayer(mplayerType, walkmanLimitVersion);
    }

    /**
     * 音楽タイトルから音楽を再生させる
     * @param mplayerUiDoc
     */
    private void playMusicbyName(final MplayerUiDoc mplayerUiDoc) {
        List<MplayerContainerItem> mplayerContainerItemList = mplayerUiDoc.getMplayerContainerItemList();
        // Only the first item is played; a null or empty list, or a null first item, does nothing.
        if (mplayerContainerItemList == null || mplayerContainerItemList.size() <= 0) {
            return;
        }
        MplayerContainerItem mplayerContainerItem = mplayerContainerItemList.get(0);
        int walkmanLimitVersion = mplayerUiDoc.getWalkmanLimitVersion();
        if (mplayerContainerItem != null) {
            final MplayerControl mplayerControl = new MplayerControl(mContext.getApplicationContext());
            mplayerControl.execMplayer(mplayerContainerItem, walkmanLimitVersion);
        }
    }

    /**
     * Any other Presentation type yields null, which runPresentation treats as done.
     */
    private MplayerPresentation getMplayerPresentation(final Presentation presentation) {
        if (presentation instanceof MplayerPresentation) {
            return (MplayerPresentation) presentation;
        } else {
            return null;
        }
    }
}
