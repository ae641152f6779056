/*
 * Presents a notification Presentation. When the presentation refers to a stored notification
 * whose package maps to NEWS_SUITE, it queues a summary sound and first acquires headset audio,
 * reporting an error and stopping if that fails. Every other presentation goes on with an empty
 * work list. The notification model and the headset controller both come from the PresenterParam
 * given at construction.
 */
package jp.co.draratro.agent.client.model.recipe.notification;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterSoundWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationPresenterItem extends BasePresenterItem {
    private final Logger mLogger = LoggerFactory.getLogger(NotificationPresenterItem.class);

    private final NotificationModel mNotificationModel;

    private final HeadsetAudioController mBtManager;

    public NotificationPresenterItem(final PresenterParam pp) {
        super(pp);
        mBtManager = pp.getBtManager();
        // The NOTIFICATION model must be a NotificationModel or the cast throws;
        // isNewsSuiteNotification looks up notifications in it by event id.
        mNotificationModel = (NotificationModel) pp.getModel(ModelType.NOTIFICATION);
    }

    /**
     * Returns false when the presentation is not a NotificationPresentation, when no notification
     * is stored under its event id, or when the package maps to any type other than NEWS_SUITE.
     */
    private boolean isNewsSuiteNotification(Presentation presentation){
        NotificationMessageAnalyzer.MsgType msgType = null;

        if (presentation instanceof NotificationPresentation) {
            NotificationPresentation notificationPresentation = (NotificationPresentation)presentation;
            String id = notificationPresentation.getEventId();

            // The cast assumes NOTIFICATION entries in the model are StatusBarNotificationObject
            // instances.
            StatusBarNotificationObject statusBarNotificationObject
                    = (StatusBarNotificationObject)mNotificationModel.getNotificationObject(NotificationType.NOTIFICATION, id);

            if (statusBarNotificationObject != null) {
                // A fresh analyzer is used only for its package-to-type mapping, which keeps no
                // state.
                msgType = new NotificationMessageAnalyzer().getMsgType(statusBarNotificationObject.getPackageName());
            }
        }

        return (msgType == NotificationMessageAnalyzer.MsgType.NEWS_SUITE);
    }

    @Override
    public void runPresentation(Presentation pres, PresentationContext ctx, PresenterItemListener presenterItemListener)
            throws InterruptedException {
        List<PresenterWorkItem> workItems = new ArrayList<PresenterWorkItem>();

        if(isNewsSuiteNotification(pres)){//NewsSuiteの実行時のみ以下の処理を行う

            // The sound is only queued at this point; nothing plays until doPresenterWorkItems
            // runs.
            workItems.add(new PresenterSoundWorkItem(AppResource.SoundResource.sagent_summaryinfo));

            // On failure the listener receives the disconnected-headset error code, and the return
            // skips the queued sound entirely.
            if(!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)){
                presenterItemListener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
                return;
            }
        }

        // Reached with an empty list for every non-NEWS_SUITE presentation, and with the single
        // sound item once audio has been acquired.
        doPresenterWorkItems(ctx, workItems, presenterItemListener);
    }
}
