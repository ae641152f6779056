/*
 * Carries out a communication presentation: it speaks it through TTS work items and, depending on
 * the recipe function state, sends a reply or SMS or places a phone call. runPresentation first
 * acquires headset audio and reports a disconnected-headset error if that fails. It then records
 * the current function and state from the presentation context. The work item list is TTS items
 * followed, for SENDING_SMS or CALLING, by a custom item whose action runs when
 * doPresenterWorkItems executes the list. Replies go through the message manager to the
 * notification named in the UI document; SMS and calls use the first usable phone number of its
 * contacts.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDoc;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.AudioAcquireMode;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter item for Communication.
 */
public final class CommunicationPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(CommunicationPresenterItem.class);

    /**
     * Function, state and presentation of the latest runPresentation; the custom work items read
     * these fields when they run, not when they are created.
     */
    private CommunicationFunction mCurrentFunction;
    private CommunicationFunctionState mCurrentFunctionState;
    private CommunicationPresentation mCurrentPresentation;
    private Context mContext;
    private SAgentMessageManager mMessageManager;
    private NotificationModel mNotificationModel;
    /**
     * Headset audio controller: audio is acquired before presenting and released with a delay
     * before a call is placed.
     */
    private HeadsetAudioController mBtManager;

    public CommunicationPresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
        mMessageManager = param.getMessageManager();
        mNotificationModel = param.getModel(ModelType.NOTIFICATION);
        mBtManager = param.getBtManager();
    }

    /**
     * Copies the function and state out of the presentation set only when they are communication
     * types; otherwise values from an earlier presentation remain.
     */
    private void analyzePresentation(PresentationContext context) {
        PresentationSet presentationSet = context.getPresentationSet();
        RecipeFunctionInfo functionInfo = presentationSet.getRecipeFunction();
        RecipeFunctionStateInfo stateInfo = presentationSet.getRecipeFunctionStateInfo();

        RecipeFunction function = functionInfo.getRecipeFunction();
        RecipeFunctionState state = stateInfo.getRecipeFunctionState();

        if (function != null && function instanceof CommunicationFunction) {
            mCurrentFunction = (CommunicationFunction) function;
        }

        if (state != null && state instanceof CommunicationFunctionState) {
            mCurrentFunctionState = (CommunicationFunctionState) state;
        }

        mLogger.debug("function {}, state {}", mCurrentFunction, mCurrentFunctionState);
    }

    /**
     * Returns null for non-communication presentations, and runPresentation stores that result as
     * the current presentation.
     */
    private CommunicationPresentation getCommunicationPresentation(Presentation presentation) {
        if (presentation instanceof CommunicationPresentation) {
            return (CommunicationPresentation) presentation;
        }
        return null;
    }

    /**
     * The result is the first non-blank number of the first contact that has one. Null means no
     * usable number.
     */
    private String getPhoneNumber(CommunicationUiDoc doc) {
        for (ContactItem contactItem : doc.getContactItems()) {
            for (PhoneNumberItem phoneNumberItem : contactItem.getPhoneNumbers()) {
                if (StringUtils.isNotBlank(phoneNumberItem.getNumber())) {
                    return phoneNumberItem.getNumber();
                }
            }
        }

        return null;
    }

    /**
     * Releases headset audio first, so it is released even when no call follows because the
     * document or number is missing. ACTION_CALL dials directly with a tel: URI and needs the
     * CALL_PHONE permission; FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is
     * not an Activity.
     */
    private void phoneCall(Context context, CommunicationPresentation presentation) {

        mBtManager.releaseAudioDelayed(false);

        CommunicationUiDoc doc = presentation.getCommunicationUiDoc();
        if (doc == null) {
            return;
        }

        String phoneNumber = getPhoneNumber(doc);

        if (StringUtils.isBlank(phoneNumber)) {
            return;
        }

        mLogger.debug("phoneCall");

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sends the document's message body as a reply to the notification whose id the document
     * carries, looked up in the notification model. Outcomes are only logged, and a notification
     * no longer held by the model counts as a failure.
     */
    private void replyMessage(CommunicationPresentation presentation) {

        CommunicationUiDoc doc = presentation.getCommunicationUiDoc();
        if (doc == null) {
            return;
        }

        String id = doc.getNotificationId();
        StatusBarNotificationObject sbnObject = mNotificationModel.getNotificationObject(
                NotificationType.NOTIFICATION, id);

        boolean result = sbnObject != null;
        if (result) {

            if (mMessageManager.sendMessage(sbnObject.getNotification(), sbnObject.getTitle(),
                    doc.getMessageBody())) {
                mLogger.debug("replyMessage Complete id:{}", id);
            } else {
                mLogger.debug("replyMessage Failed id:{}", id);
            }
        } else {
            mLogger.debug("replyMessage Failed id:{}", id);
        }
    }

    /**
     * Sends the message body as one text to the first usable phone number, with no service centre
     * address and no sent or delivery intents, so the outcome is not reported back here.
     */
    private void sendSMS(CommunicationPresentation presentation) {

        CommunicationUiDoc doc = presentation.getCommunicationUiDoc();
        if (doc == null) {
            return;
        }

        String phoneNumber = getPhoneNumber(doc);

        if (StringUtils.isBlank(phoneNumber)) {
            return;
        }

        SmsManager manager = SmsManager.getDefault();
        if (manager != null) {

            mLogger.debug("sendSMS");

            manager.sendTextMessage(phoneNumber, null, doc.getMessageBody(), null, null);
        }
    }

    @Override
    public void runPresentation(final Presentation presentation, PresentationContext context,
            PresenterItemListener listener)
            throws InterruptedException {

        // Without headset audio nothing is presented: the listener gets the disconnected error and
        // no work items run.
        if (!mBtManager.acquireAudio(AudioAcquireMode.OUT_DEFAULT)) {
            listener.onCompletedPresentation(
                    SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        analyzePresentation(context);

        mCurrentPresentation = getCommunicationPresentation(presentation);
        List<PresenterWorkItem> presenterTtsWorkItems =
                createPresenterTtsWorkItem(Collections.singletonList(presentation));
        List<PresenterWorkItem> list = new ArrayList<>();

        // A null state, meaning no communication state has been seen yet, leaves the list empty,
        // so doPresenterWorkItems receives no items, not even speech.
        if (mCurrentFunctionState != null) {

            switch (mCurrentFunctionState) {

                case SENDING_SMS:
                    // TTS items come first, so the message is spoken before it is sent.
                    list.addAll(presenterTtsWorkItems);

                    PresenterCustomWorkItem customWorkItem;
                    customWorkItem = new PresenterCustomWorkItem(
                            new PresenterCustomWorkItem.PresenterRunnable() {

                                @Override
                                public void run() {

                                    // MESSAGE_CHECK_EVENT and MESSAGE_REPLY answer through the
                                    // original notification; any other function sends a new SMS to
                                    // the contact's number.
                                    if (mCurrentFunction == CommunicationFunction.MESSAGE_CHECK_EVENT
                                            || mCurrentFunction == CommunicationFunction.MESSAGE_REPLY) {

                                        replyMessage(mCurrentPresentation);
                                    } else {
                                        sendSMS(mCurrentPresentation);
                                    }
                                }
                            });
                    list.add(customWorkItem);
                    break;

                case CALLING:
                    // Speech first, then the call.
                    list.addAll(presenterTtsWorkItems);

                    customWorkItem = new PresenterCustomWorkItem(
                            new PresenterCustomWorkItem.PresenterRunnable() {

                                @Override
                                public void run() {

                                    phoneCall(mContext, mCurrentPresentation);
                                }
                            });
                    list.add(customWorkItem);
                    break;

                default:
                    // Other states only speak.
                    list.addAll(presenterTtsWorkItems);
                    break;
            }
        }

        doPresenterWorkItems(context, list, listener);
    }
}
