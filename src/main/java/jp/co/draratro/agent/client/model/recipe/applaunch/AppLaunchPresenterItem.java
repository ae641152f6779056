/*
 * Turns an app-launch presentation into a spoken reply followed by the actual app launch.
 * runPresentation first claims headset audio. It then builds a TTS work item whose text depends on
 * whether the requested name maps to a package and whether that package has a launch intent. A
 * custom work item that starts the app comes after it, and both go to doPresenterWorkItems in that
 * order. Name-to-package resolution goes through AppLunchUtil twice: once when choosing the
 * message and again when launching.
 */
package jp.co.draratro.agent.client.model.recipe.applaunch;

import android.content.Context;
import android.content.Intent;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.LinkedList;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;

/**
 * This item is in charge of presenting application's launch related TTS;
 */

public class AppLaunchPresenterItem extends BasePresenterItem {
    private HeadsetAudioController mBtManager;
    private Context mContext;
    /**
     * Assigned in runPresentation before the work items are built; both
     * createPresenterTtsWorkItems and the deferred startAppLaunch read it, so it must stay set
     * until the custom work item has run.
     */
    private AppLaunchPresentation mAppLaunchPresentation;
    private AppLunchUtil mAppLunchUtil;

    /**
     * constructor
     */
    public AppLaunchPresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
        mAppLunchUtil = new AppLunchUtil(param);
        mBtManager = param.getBtManager();
    }

    /**
     * create PresenterTtsWorkItems
     *
     * @return list
     */
    private LinkedList<PresenterWorkItem> createPresenterTtsWorkItems() {
        LinkedList<PresenterWorkItem> workItemsList = new LinkedList<PresenterWorkItem>();

        String appError = null;
        String appName = mAppLaunchPresentation.getAppName();
        // A null package means neither a stored user utterance nor an installed launcher label
        // matched the spoken name, which selects the not-found texts.
        String targetPackage = mAppLunchUtil.convertAppName2Package(appName, mContext);
        if (targetPackage == null) {
            appError = mAppLaunchPresentation.getNotFoundAppMessage();
            appName = mAppLaunchPresentation.getNotFoundAppMessageDisp();
        } else if (mContext.getPackageManager().getLaunchIntentForPackage(targetPackage) == null) {
            // The package resolved but has no launchable activity, so the start-error texts are
            // used instead of the found texts.
            appError = mAppLaunchPresentation.getAppStartErrorMessage();
            appName = mAppLaunchPresentation.getAppStartErrorMessageDisp();
        } else {
            appError = mAppLaunchPresentation.getFoundAppMessage();
            appName = mAppLaunchPresentation.getFoundAppMessageDisp();
        }

        // append sentences
        PresenterTtsWorkItem presenterTtsWorkItem = new PresenterTtsWorkItem(appError);
        workItemsList.add(presenterTtsWorkItem);

        // The same spoken text is also recorded on the presentation, with the display variant
        // chosen above (stored back into appName) as its display text.
        SpeechPresentationMessage speechMessages = new SpeechPresentationMessage(appError);
        speechMessages.setDispText(appName, null);
        mAppLaunchPresentation.addMessage(speechMessages);
        return workItemsList;
    }

    /**
     * cast from presentation
     *
     * @param presentation source
     * @return cast result
     */
    private AppLaunchPresentation getAppLaunchPresentation(Presentation presentation) {
        if (presentation instanceof AppLaunchPresentation) {
            return (AppLaunchPresentation) presentation;
        } else {
            return null;
        }
    }

    /**
     * start application
     */
    private void startAppLaunch() {
        // Gives back the audio that runPresentation acquired before it tries to start the other
        // app.
        mBtManager.releaseAudioDelayed(false);
        String appName = mAppLaunchPresentation.getAppName();
        // The name is resolved again here rather than reused, so the launch follows the user
        // settings as they stand when this item runs; a null package or a null launch intent ends
        // the method without starting anything, matching the error text already chosen.
        String targetPackage = mAppLunchUtil.convertAppName2Package(appName, mContext);
        if (targetPackage == null) {
            return;
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(targetPackage);
        if (intent == null) {
            return;
        }
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any exception from startActivity is caught here, so a failed launch does not
            // propagate out of the work item.
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext context,
            PresenterItemListener listener) throws InterruptedException {

        // Without headset audio, the listener gets the disconnected error and neither the message
        // nor the launch is run.
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        mAppLaunchPresentation = getAppLaunchPresentation(presentation);
        List<PresenterWorkItem> workItems = createPresenterTtsWorkItems();
        // The launch is wrapped as a custom work item so that it sits after the TTS item in the
        // same list passed to doPresenterWorkItems.
        workItems.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {
            @Override
            public void run() {
                startAppLaunch();
            }
        }));

        doPresenterWorkItems(context, workItems, listener);
    }
}
