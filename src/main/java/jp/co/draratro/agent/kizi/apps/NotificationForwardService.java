/*
 * Queues notification items that arrive by start intents and hands them to the dialog model only
 * when no dialog is running and no summary is being read out. onStartCommand turns the intent
 * extras into a NotifyItem in pendingItems. It flushes at once if the dialog context is already
 * done; otherwise the queue waits for a model event. A DIALOG_STATE_CHANGED event that reaches the
 * done state, or SUMMARY_INFO_FINISHED, triggers the same flush, which posts a delayed drain to
 * the main thread and stops the service.
 */
package jp.co.draratro.agent.kizi.apps;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.misc.NotificationPresenter;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Service of Notification Forward.
 */
public class NotificationForwardService extends Service implements AppComponent, ModelEventObserver {

    private final Logger mLogger = LoggerFactory.getLogger(NotificationForwardService.class);

    private AppController mApplicationController;

    private KiziDialogModel mDialogModel;

    /**
     * Snapshot of NotificationService's static summary flag, taken on each onStartCommand;
     * dialog-state events are ignored while it is true, so the end of a summary has to arrive as a
     * SummaryInfoEvent.
     */
    private boolean summaryInProgress = false;

    private KiziUserSettingModel mUserSettingModel;

    /**
     * Holder for one queued notification; its title is never null because onStartCommand only
     * queues items that have one.
     */
    private class NotifyItem {
        private String mForwardUrl;
        private String mMessage;
        private int mNotifyId;
        private String mTitle;

        private NotifyItem(int notifyId, String title, String message, String forwardUrl) {
            mForwardUrl = null;
            mNotifyId = notifyId;
            mTitle = title;
            mMessage = message;
            mForwardUrl = forwardUrl;
        }

        public String getForwardUrl() {
            return mForwardUrl;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getNotifyId() {
            return mNotifyId;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    private List<NotifyItem> pendingItems;

    /**
     * The lock covers only the posting; the drain itself runs 500 ms later on the main looper,
     * outside that lock, and takes every item queued by then, including ones added after this
     * call.
     */
    public synchronized void addNotifyItems() {
        mLogger.debug("addNotifyItems()");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingItems != null) {
                    // Hands over and removes index 0 each pass, so items reach the dialog model in
                    // arrival order.
                    while (pendingItems.size() > 0) {
                        mDialogModel.addNotifyItem(pendingItems.get(0).getNotifyId(), pendingItems.get(0).getTitle(), pendingItems.get(0).getMessage(), pendingItems.get(0).getForwardUrl());
                        pendingItems.remove(0);
                    }
                }
            }
        }, 500);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mLogger.debug("onCreate()");
        super.onCreate();
        pendingItems = new ArrayList<>();
        // Registration must come first because the models below are fetched from the controller it
        // returns.
        mApplicationController = ((ClientApplication) getApplication()).register(this);
        // The presenter is initialised here because onStartCommand uses it to build titles and
        // messages.
        NotificationPresenter.getInstance().initialize(getApplicationContext(), (VoiceModel) mApplicationController.getModel(ModelType.VOICE));
        mDialogModel = (KiziDialogModel) mApplicationController.getModel(ModelType.DIALOG);
        mUserSettingModel = (KiziUserSettingModel) mApplicationController.getModel(ModelType.USER_SETTING);
        // From here the overloaded onEvent methods receive model events until onDestroy
        // unregisters.
        ModelEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy()");
        super.onDestroy();
        ModelEventBus.unregister(this);
    }

    /**
     * Flushes only when the dialog context is DIALOG_CONTEXT_DONE and no summary was in progress
     * at the last start command; every other event type or state is ignored.
     */
    public void onEvent(DialogEvent dialogEvent) {
        mLogger.debug("onEvent()");
        Preconditions.checkNotNull(dialogEvent);
        switch (dialogEvent.getEventType()) {
            case DIALOG_STATE_CHANGED:
                if (!this.summaryInProgress) {
                    if (this.mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
                        addNotifyItems();
                        stopSelf();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * A finished summary flushes regardless of dialog state; other summary events do nothing.
     */
    public void onEvent(SummaryInfoEvent summaryInfoEvent) {
        Preconditions.checkNotNull(summaryInfoEvent);
        switch (summaryInfoEvent) {
            case SUMMARY_INFO_FINISHED:
                addNotifyItems();
                stopSelf();
                return;
            default:
                return;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("onStartCommand()");
        // Once the EULA and privacy policy are confirmed, every start opens SAgentActivity in a
        // new task before the notification is queued.
        if (this.mUserSettingModel != null && this.mUserSettingModel.getConfirmationOfEulaAndPP()) {
            Intent activityIntent = new Intent();
            activityIntent.setClass(this, SAgentActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
        }
        this.summaryInProgress = NotificationService.getSummaryInProgress();
        Bundle extras = intent.getExtras();
        String title = null;
        int notifyId = 0;
        String message = null;
        String forwardUrl = null;
        if (extras != null) {
            notifyId = extras.getInt("NOTIFY_ID", 0);
            String serverTitle = extras.getString("SERVER_TITLE", null);
            // Server-supplied text takes priority and is localised; otherwise the text is looked
            // up by notifyId. For example, with no SERVER_TITLE and NOTIFY_ID 5 the title is the
            // presenter's update description for 5.
            if (serverTitle != null) {
            	title = NotificationPresenter.getInstance().getUtteranceLocalizedText(serverTitle);
            } else {
                title = NotificationPresenter.getInstance().getTtsUpdateDescription(notifyId);
            }
            String serverMessage = extras.getString("SERVER_MASSAGE", null);
            if (serverMessage != null) {
                message = NotificationPresenter.getInstance().getUtteranceLocalizedText(serverMessage);
            } else {
                message = NotificationPresenter.getInstance().getNotificationDetail(notifyId);
            }
            forwardUrl = extras.getString("FORWARD_URL", null);
        }
        this.mLogger.debug("notifyId:{}", notifyId);
        // Items without a title are logged and dropped, never queued.
        if (title != null) {
            pendingItems.add(new NotifyItem(notifyId, title, message, forwardUrl));
        } else {
            this.mLogger.debug("onStartCommand() : title is null. notifyId={}", notifyId);
        }
        // Example: notifyId 5 with the dialog done and no summary flushes now; notifyId 0 or an
        // active dialog leaves the item queued until an event flushes it.
        if (notifyId != 0 && this.mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE && !this.summaryInProgress) {
            addNotifyItems();
            stopSelf();
        }
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }
}
