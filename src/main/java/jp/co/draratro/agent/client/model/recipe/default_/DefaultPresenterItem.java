/*
 * Builds and plays a spoken presentation for a DefaultPresentation. It first claims headset audio
 * for output, and if that fails it reports a Bluetooth-disconnected error to the callback and
 * stops. Otherwise it queues an optional error sound followed by one text-to-speech item per
 * message, keeping the message order. The list and the callback then go to the inherited
 * doPresenterWorkItems.
 */
package jp.co.draratro.agent.client.model.recipe.default_;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterSoundWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is for the presentation of the DefaultRecipe feature.
 */
public class DefaultPresenterItem extends BasePresenterItem {

    /** Logger. */
    private final Logger mLogger = LoggerFactory.getLogger(DefaultPresenterItem.class);
    /** BT Manager. */
    private final HeadsetAudioController mBtManager;

    /**
     * Constructor.
     *
     * @param param presenter param
     */
    public DefaultPresenterItem(PresenterParam param) {
        super(param);
        // The audio controller comes from the shared presenter parameters, and runPresentation
        // needs it to claim the output path before it queues anything.
        mBtManager = param.getBtManager();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext recipeContext, PresenterItemListener callback) throws InterruptedException {
        // Guava throws IllegalArgumentException for any other presentation type before audio is
        // touched, so the cast below cannot fail.
        Preconditions.checkArgument(presentation instanceof DefaultPresentation);
        // When acquisition fails, the error is the only thing reported and no work item is built.
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            callback.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        List<PresenterWorkItem> workItemList = new ArrayList<PresenterWorkItem>();
        DefaultPresentation defaultPresentation = (DefaultPresentation) presentation;

        // The sound is added before any speech item, so it plays first.
        if (defaultPresentation.isPreSound()) {
            workItemList.add(new PresenterSoundWorkItem(R.raw.sagent_error));
        }
        List<SpeechPresentationMessage> messageList = defaultPresentation.getMessages();
        // A null message list is accepted, so with no pre-sound and no messages an empty list is
        // passed on.
        if (messageList != null) {
            for (SpeechPresentationMessage message : messageList) {
                workItemList.add(new PresenterTtsWorkItem(message.getSentence()));
            }
        }

        // Execution of the queued items, and the completion call, are left to the base class with
        // the same callback.
        doPresenterWorkItems(recipeContext, workItemList, callback);
    }
}
