/*
 * Handles a FindphonePresentation by releasing the headset audio, launching the Findphone alert
 * screen through FindphoneAlert, and then reporting NO_ERROR to the callback. Completion is
 * reported as soon as the activity start has been requested, without waiting for the alert screen.
 */
package jp.co.draratro.agent.client.model.recipe.findphone;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphonePresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;

/**
 * This class for the presentation of Findphone feature.
 */
public final class FindphonePresenterItem extends BasePresenterItem {

    /** Context. */
    private Context mContext;
    /** BT Manager. */
    private HeadsetAudioController mBtManager;

    /**
     * Constructor.
     *
     * @param param presenter param
     */
    public FindphonePresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
        mBtManager = param.getBtManager();
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext recipeContext, PresenterItemListener callback) {
        // Other presentation types throw IllegalArgumentException before audio is released or the
        // alert is started.
        Preconditions.checkArgument(presentation instanceof FindphonePresentation);

        // Release the headset audio.
        mBtManager.releaseAudioDelayed(false);

        // Findphone start.
        new FindphoneAlert(mContext).startFindphone();

        // This is reported synchronously, whatever later happens on the alert screen.
        callback.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
    }
}
