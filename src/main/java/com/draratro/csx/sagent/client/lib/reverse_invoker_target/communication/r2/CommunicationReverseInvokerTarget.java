package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2.sms.SmsHistoryFilter;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.MessageReadHistoryItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.CheckReplyLatestSocialMessageReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.CheckReplyLatestSocialMessageReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageReadReverseInvokerInput;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageReadReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 逆呼び出しターゲットに設定されたクラス。
 */
public class CommunicationReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * 一日のミリ秒
     */
    private static final long TIME_RANGE_GET_HISTORY = 24L * 60 * 60 * 1000;
    private final static Logger mLogger = LoggerFactory.getLogger(CommunicationReverseInvokerTarget.class);

    private MessageContactInvoker mHelper;

    /**
     * 不在着信履歴からContactItemを作成する
     * @return 1番頭のContactItemを持ったMessageContactReverseInvokerOutput
     */
    private MessageContactReverseInvokerOutput createOutputForMissedCall() {

        final MessageContactReverseInvokerOutput output = new MessageContactReverseInvokerOutput(
                loadCommunicationHistoryItem());

        List<ContactItem> allContacts =
                mHelper.getContactItems(MessageContactInvoker.CallListType.MISSED, TIME_RANGE_GET_HISTORY, "", "");

        if (allContacts.isEmpty()) {
            return output;
        }

        final List<PhoneCallHistoryItem> missedCalls =
                loadPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType.MISSED, TIME_RANGE_GET_HISTORY);

        final List<ContactItem> matchedContacts = mHelper.filterContactsByCalls(allContacts, missedCalls);

        if (matchedContacts.isEmpty()) {
            return output;
        }
        output.setMissedCallContactItem(matchedContacts.get(0));
        output.setMissedCallContactItemCount(matchedContacts.size());

        return output;
    }

    private MessageContactReverseInvokerOutput createOutputFromHistory(MessageContactInvoker.CallListType type,
            String condition, String positionType) {
        final List<ContactItem> list = mHelper.getContactItems(type, TIME_RANGE_GET_HISTORY, condition, positionType);
        return new MessageContactReverseInvokerOutput(loadCommunicationHistoryItem(), list);
    }
    
    /**
     * キーワード検索で連絡先を絞り込む
     * @param input
     * @return キーワードで検索して絞り込んだ連絡先のMessageContactReverseInvokerOutput
     */
    private MessageContactReverseInvokerOutput createOutputFromKeyword(
            final MessageContactReverseInvokerInput input) {
        List<ContactItem> list = mHelper.findContactsByKeyword(input);
        final ArrayList<ContactItem> filteredList = new ArrayList<ContactItem>();
        List<MessageContactReverseInvokerInput.HistoryType> typeList = input.getHistoryTypeList();
        boolean onlyOneCandidate = false;
        if (!typeList.isEmpty()) {
            MessageContactReverseInvokerInput.HistoryType firstInputType = typeList.get(0);
            switch (firstInputType) {
                case OUTGOING_CALL:
                    onlyOneCandidate = mHelper
                            .matchOneOutgoingCall(
                                    list,
                                    filteredList,
                                    loadPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType.OUTGOING, null));
                    break;
                case OUTGOING_SMS:
                    onlyOneCandidate = mHelper.matchOneOutgoingSms(list, filteredList);
                    break;
                default:
                    break;
            }
            list = filteredList;
        }

        final MessageContactReverseInvokerOutput targetOutput =
                new MessageContactReverseInvokerOutput(loadCommunicationHistoryItem(), list);
        targetOutput.setOnlyOneCandidate(onlyOneCandidate);
        targetOutput.setSearchCacheOnly(mHelper.isSearchCacheOnly());

        return targetOutput;
    }
    
    /**
     * 電話番号から連絡先を詳しく調べる
     * @param inConditionStr 電話番号
     * @return 電話番号で検索した連絡先のMessageContactReverseInvokerOutput
     */
    private MessageContactReverseInvokerOutput createOutputFromPhoneNumber(final String inConditionStr) {
        final List<ContactItem> list = mHelper.findContactsByPhoneNumber(inConditionStr);
        return new MessageContactReverseInvokerOutput(loadCommunicationHistoryItem(), list);
    }

    /**
     * 通知メッセージアイテムを送信用アイテムに変換
     *
     * @param msgitem
     *           変換前アイテム
     * @return 変換後アイテム
     */
    private NotifiedMsgItem getSendItem(NotifiedMsgItem msgitem) {
        return new NotifiedMsgItem("0", msgitem.getDate(), msgitem.getName(), msgitem.getBody(), msgitem.getProvider(),
                msgitem.getProviderName(), msgitem.isRead());
    }

    /**
     * 受信ソーシャルメッセージ情報の一覧を取得する
     *
     * @return 受信ソーシャルメッセージ情報の一覧
     */
    private List<NotifiedMsgItem> getSocialMessageList() {
        List<NotifiedMsgItem> socialMessageList = new ArrayList<NotifiedMsgItem>();
        ReverseInvokerHelper helper = getHelper();
        if (helper != null) {
            try {
                socialMessageList = helper.getNotifiedMsgList();
            } catch (InterruptedException e) {
            }
        }
        return socialMessageList;
    }

    /**
     * 最新のソーシャルメッセージが直近に受信されたものかを確認する
     *
     * @param context
     *           コンテキスト
     * @param input
     *           入力情報
     * @return レスポンス
     */
    private CheckReplyLatestSocialMessageReverseInvokerOutput invokeCheckReplyLatestSocialMessage(Context context,
            CheckReplyLatestSocialMessageReverseInvokerInput input) {
        CheckReplyLatestSocialMessageReverseInvokerOutput output =
                new CheckReplyLatestSocialMessageReverseInvokerOutput(
                        loadCommunicationHistoryItem(), null, false, null);

        final List<NotifiedMsgItem> socialMessageList = getSocialMessageList();
        if (socialMessageList.isEmpty() == false) {
            final NotifiedMsgItem socialMessageItem = socialMessageList.get(0);
            if (socialMessageItem != null) {
                long recentlyTimeMilliSec = input.getRecentlyTime() * 1000;

                long socialMessageTime = socialMessageItem.getDate();
                long currentTime = new Date().getTime();

                if (socialMessageTime > (currentTime - recentlyTimeMilliSec)) {
                    output =
                            new CheckReplyLatestSocialMessageReverseInvokerOutput(loadCommunicationHistoryItem(),
                                    socialMessageItem,
                                    true, socialMessageItem.getId());
                }
            }
        }

        return output;
    }

    private Object invokeCommunication(final Context context, final Object input, final Locale locale) {
        final Object retOutput;

        if (input instanceof MessageContactReverseInvokerInput) {
            retOutput = invokeContactRequest((MessageContactReverseInvokerInput)input);
        } else if (input instanceof MessageReadReverseInvokerInput) {
            retOutput = invokeReadRequest(context, (MessageReadReverseInvokerInput)input, locale);
        } else if (input instanceof CheckReplyLatestSocialMessageReverseInvokerInput) {
            retOutput =
                    invokeCheckReplyLatestSocialMessage(context, (CheckReplyLatestSocialMessageReverseInvokerInput)input);
        } else {
            retOutput = null;
        }

        mLogger.debug("invoke end");

        return retOutput;
    }

    private Object invokeContactRequest(final MessageContactReverseInvokerInput input) {
        switch (input.getCommandType()) {
            case GET_CONTACT_FROM_USER_NAME:
                return createOutputFromKeyword(input);
            case GET_CONTACT_FROM_MISSED_CALL_HISTORY:
                return createOutputForMissedCall();
            case GET_CONTACT_FROM_USER_PHONE_NUMBER:
                final String inConditionStr = input.getKeyword();
                return createOutputFromPhoneNumber(inConditionStr);
            case GET_CONTACT_FROM_INCOMING_CALL_HISTORY:
                return createOutputFromHistory(MessageContactInvoker.CallListType.INCOMING, input.getKeyword(),
                        input.getPositionType());
            case GET_CONTACT_FROM_OUTGOING_CALL_HISTORY:
                return createOutputFromHistory(MessageContactInvoker.CallListType.OUTGOING, input.getKeyword(),
                        input.getPositionType());
            case GET_CONTACT_FROM_ALL_CALL_HISTORY:
                return createOutputFromHistory(MessageContactInvoker.CallListType.ALL, input.getKeyword(),
                        input.getPositionType());
            default:
                return null;
        }
    }

    private Object invokeReadRequest(final Context context, final MessageReadReverseInvokerInput input,
            final Locale locale) {
        final SmsHistoryFilter messageHistoryFilter = new SmsHistoryFilter(context, locale);
        final List<SmsReadItem> mMessageItems = messageHistoryFilter
                .excludeReadHistory(loadMessageReadHistoryItems(), TIME_RANGE_GET_HISTORY)
                ;
        if (true == mMessageItems.isEmpty()) {
            return new MessageReadReverseInvokerOutput(loadCommunicationHistoryItem(), mMessageItems);
        }

        final String inCondition = input.getCondition();
        final List<SmsReadItem> list = mHelper.filterSmsReadItems(mMessageItems, inCondition);

        return new MessageReadReverseInvokerOutput(loadCommunicationHistoryItem(), list);
    }

    private boolean isValidDate(final Long callTime, final Long timeRange) {
        if (null == callTime) {
            return false;
        }

        return (Calendar.getInstance().getTimeInMillis() - callTime) <= timeRange;
    }

    private CommunicationHistoryItem loadCommunicationHistoryItem() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        final HistoryObject result = loadHistoryOrderByDateDesc(calendar.getTime(), null);
        CommunicationHistoryItem listChild = new CommunicationHistoryItem();
        List<HistoryItem> items = result.getHistoryItemList();
        for (HistoryItem item : items) {
            if (item instanceof CommunicationHistoryItem) {
                listChild = (CommunicationHistoryItem)item;
                break;
            }
        }
        return listChild;
    }

    private List<MessageReadHistoryItem> loadMessageReadHistoryItems() {
        return loadCommunicationHistoryItem().getMessageReadHistoryItems(
                MessageReadHistoryItem.MessageReadHistoryType.SMS);
    }

    private List<PhoneCallHistoryItem> loadPhoneCallHistoryItems(PhoneCallHistoryItem.PhoneCallHistoryType type,
            Long timeRange) {
        final List<PhoneCallHistoryItem> list = new ArrayList<PhoneCallHistoryItem>();

        List<PhoneCallHistoryItem> items = loadCommunicationHistoryItem().getPhoneCallHistoryItems(type);
        for (PhoneCallHistoryItem item : items) {
            if (timeRange == null || isValidDate(item.getTime(), timeRange)) {
                list.add(item);
            }
        }

        return list;
    }

    /*
     * (非 Javadoc)
     *
     * @see com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget#invoke(android.content.Context, java.lang.Object, java.util.Locale)
     */
    @Override
    public Object invoke(final Context context, final Object input, final Locale locale) {
        mLogger.debug("invoke start");

        long time_start = System.currentTimeMillis();

        mHelper = new MessageContactInvoker(context, locale);
        Object targetOutput = invokeCommunication(context, input, locale);

        // 一連の処理時間をGA統計用にセットする
        long time_end = System.currentTimeMillis();
        long diff = time_end - time_start;
        String kpi_id_notification = "time_get_contact_info";
        String diff_notification = Long.toString(diff);
        ReverseInvokerHelper helper = getHelper();
        if (helper != null) {
            try {
                helper.setGAPerformanceValue(kpi_id_notification, diff_notification);
            } catch (InterruptedException e) {
            }
        }
        return targetOutput;
    }
}
