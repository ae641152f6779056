/*
 * Shows a contact list for a communication step in the timeline. Each row gives a name, a labeled
 * phone number, an optional message body and a missed-call age. The constructor takes the UI doc
 * from the presentation and hides the whole block when the type is missing, a call or SMS is in
 * progress, or the list is empty. Otherwise it binds a ContactAdapter and sizes the list to at
 * most three rows. The adapter's getView puts the row's ViewHolder in the shared holder field,
 * which updateViewItem then fills by communication type. Contact images come from an async cache
 * helper whose tasks are cancelled on detach.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunctionState;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentation;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDoc;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.misc.AsyncCacheHelper;
import jp.co.draratro.agent.kizi.misc.TimeAgoFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Communication用Widget
 */
public class CommunicationView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(CommunicationView.class);

    private final CommunicationType communicationType;
    private final CommunicationUiDoc communicationUiDoc;
    private AsyncCacheHelper mAsyncCacheHelper;
    private Context mContext;
    /**
     * Shared by getView and updateViewItem. getView sets it for the current row immediately before
     * updateViewItem reads it, so the two calls must stay in that order.
     */
    private ViewHolder holder;

    private DialogModel mDialogModel;

    /**
     * The reference time for missed-call ages. It comes from the caller, so ages are measured
     * against it rather than against the time a row is bound.
     */
    private final long mTimeStamp;

    private VoiceModel mVoiceModel;

    /**
     * 各セルのView
     */
    private class ViewHolder {
        ImageView icon;
        TextView dispName;
        TextView phoneNumber;
        TextView messageBody;
        TextView timeAgo;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
            dispName = (TextView)convertView.findViewById(R.id.textview_dispname);
            phoneNumber = (TextView)convertView.findViewById(R.id.textview_phonenumber);
            messageBody = (TextView)convertView.findViewById(R.id.textview_messagebody);
            timeAgo = (TextView)convertView.findViewById(R.id.textview_timeago);
        }
    }

    /**
     * @param context
     * @param communicationPresentation
     * @param isSummary
     * @param timeStamp
     */
    public CommunicationView(Context context, CommunicationPresentation communicationPresentation, boolean isSummary, long timeStamp) {
        super(context, null);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(communicationPresentation);
        mLogger.debug("CommunicationView");

        mContext = context;
        mTimeStamp = timeStamp;

        // The context must be both a ClientActivity and an SAgentActivity, as the casts here and
        // below require; otherwise ClassCastException is thrown.
        mVoiceModel = (VoiceModel) ((ClientActivity) mContext).getModel(ModelType.VOICE);

        LayoutInflater.from(context).inflate(R.layout.sagent_communication_list, this);

        mDialogModel  = (DialogModel) ClientActivity.class.cast(context).getModel(ModelType.DIALOG);

        mAsyncCacheHelper = SAgentActivity.class.cast(context).getAsyncCacheHelperInstance();

        communicationUiDoc = communicationPresentation.getCommunicationUiDoc();
        communicationType = communicationUiDoc.getCommunicationType();

        // A null type cannot be switched on in updateViewItem, so the block is hidden here and no
        // adapter is ever set.
        if (communicationType == null) {
            mLogger.debug("CommunicationView : CommunicationType is null");
            findViewById(R.id.timeline_communication).setVisibility(View.GONE);
            return;
        }

        // Calls and SMS sending hide the list; every other state builds it.
        CommunicationFunctionState communicationFunctionState = CommunicationFunctionState.class.cast(communicationPresentation.getRecipeFunctionState());
        switch (communicationFunctionState) {
            case CALLING:
                findViewById(R.id.timeline_communication).setVisibility(View.GONE);
                break;

            case SENDING_SMS:
                findViewById(R.id.timeline_communication).setVisibility(View.GONE);
                break;

            default:
                // 以外の場合
            {
                // 交際リストアイテム取得
                List<ContactItem> contactItemList = communicationUiDoc.getContactItems();

                mLogger.debug("contactItemList.size():" + contactItemList.size());

                // listViewインスタンス取得
                ContactAdapter contactAdapter = new ContactAdapter(mContext, contactItemList);
                // The adapter's getItem returns the list's entries in order, so the row order
                // matches the UI doc's contact order.
                ListView listView = (ListView) findViewById(R.id.communication_list);
                listView.setAdapter(contactAdapter);

                // リスト表示
                if (listView.getCount() > 0) {
                    // 最大3件分の高さに調整
                    int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
                    // Only the first row is built and measured, with unspecified specs, and every
                    // row is assumed to be that tall. For example, with 8 px padding top and
                    // bottom and a 60 px row, 5 contacts give 16 + 60*3 = 196 px and 2 contacts
                    // give 16 + 60*2 = 136 px.
                    View item = listView.getAdapter().getView(0,null,listView);
                    item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
                    int visibleElementNum = 3;
                    int itemHeight = item.getMeasuredHeight();
                    if (listView.getCount() <= 3)
                    {
                    	visibleElementNum = listView.getCount();
                    }

                    totalHeight = totalHeight + itemHeight * visibleElementNum;

                    // The height is a fixed pixel value and the width matches the parent, so rows
                    // beyond the third are reached only by scrolling.
                    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight));

                    /*
                    * listviewにスクロールをつける為onTouchListenerをセットする
                    * */
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                ListView listView = (ListView) view;
                                // On touch down, the parent is asked not to intercept when the
                                // list has more than three items or the dialog context is not
                                // done, so drags reach the list. Returning the list's own
                                // onTouchEvent result keeps its normal scroll handling.
                                if (listView.getCount() > 3 || DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState())
                                {
                                    listView.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        return view.onTouchEvent(event);
                        }
                    });
                } else {
                    // リストアイテムが無い場合は「ListView」の表示非表示制御は非表示にする
                    findViewById(R.id.timeline_communication).setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Adapter
     */
    public class ContactAdapter extends ArrayAdapter<ContactItem> {

        private LayoutInflater mLayoutInflater;

        public ContactAdapter(Context context, List<ContactItem> list) {
            // Resource id 0 is passed because getView always inflates its own row layout instead
            // of relying on the adapter's default view.
            super(context, 0, list);
            mLayoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactItem contactItem = this.getItem(position);

            // できるだけ再利用
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view; otherwise the holder
                // stored in the tag is reused.
                convertView = mLayoutInflater.inflate(R.layout.sagent_communication_item,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            updateViewItem(contactItem);

            // The icon is tagged with the row's contact id before the async image request, so the
            // tag follows the current contact when a row view is reused.
            holder.icon.setTag(contactItem.getContactId());
            if (mAsyncCacheHelper != null) {
                mAsyncCacheHelper.setImage(holder.icon, contactItem);
            }

            return convertView;
        }
    }

    /**
     * Phone types show the number, and the name only when some number carries a label. Message
     * types do the same and add the message body when it is non-empty. Any other type shows the
     * type's name and the fixed text "DEBUG". The missed-call age appears only when its time is
     * positive.
     */
    private void updateViewItem(ContactItem contactItem) {

        mLogger.debug("updateViewItem mCommType:" + communicationType);

        // communicationType is never null here, because the constructor returns before creating an
        // adapter when it is null.
        switch (communicationType) {
            case CALL_PHONE:
            case CONFIRM_PHONE:
            case SELECT_PHONENUMBER:
                holder.phoneNumber.setText(getPhoneNumberText(contactItem));
                if (hasLabeledNumber(contactItem)) {
                    holder.dispName.setText(getDisplayName(contactItem));
                    holder.dispName.setVisibility(VISIBLE);
                } else {
                    holder.dispName.setVisibility(GONE);
                }
                holder.messageBody.setVisibility(GONE);
                break;


            case SEND_MESSAGE:
            case CONFIRM_MESSAGE:
                holder.phoneNumber.setText(getPhoneNumberText(contactItem));
                if (hasLabeledNumber(contactItem)) {
                    holder.dispName.setText(getDisplayName(contactItem));
                    holder.dispName.setVisibility(VISIBLE);
                } else {
                    holder.dispName.setVisibility(GONE);
                }

                if (communicationUiDoc.getMessageBody() != null && !communicationUiDoc.getMessageBody().isEmpty()) {
                    holder.messageBody.setVisibility(VISIBLE);
                    holder.messageBody.setText(communicationUiDoc.getMessageBody());
                } else {
                    holder.messageBody.setVisibility(GONE);
                }

                break;

            default:
                holder.dispName.setText(communicationType.name());
                holder.phoneNumber.setText("DEBUG");
                holder.messageBody.setVisibility(GONE);
                break;
        }

        // update timeAgo
        if (contactItem.getMissedCallTime() > 0) {
            // The age is formatted relative to mTimeStamp in the voice model's locale.
            holder.timeAgo.setText(
                    TimeAgoFormatter.getTimeAgo(
                            mContext,
                            mVoiceModel.getCurrentLocale(),
                            contactItem.getMissedCallTime(),
                            mTimeStamp));
            holder.timeAgo.setVisibility(VISIBLE);
        } else {
            holder.timeAgo.setVisibility(GONE);
        }
    }

    /**
     * @description get if any phone number has a label
     * @param contactItem
     * @return true if any phone number has both a number and a label
     */
    private boolean hasLabeledNumber(ContactItem contactItem) {
        // Returns true at the first entry whose number and label are both non-blank. A null item
        // or an empty number list gives false.
        if (contactItem == null) {
            mLogger.error("isLabel() contactItem is null");
            return false;
        } else if (!contactItem.getPhoneNumbers().isEmpty()) {
            for (PhoneNumberItem phoneNumber : contactItem.getPhoneNumbers()) {
                if (StringUtils.isNotBlank(phoneNumber.getNumber()) && StringUtils.isNotBlank(phoneNumber.getLabel())) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * @description get dispName
     * @param contactItem
     * @return dispName
     */
    private String getDisplayName(ContactItem contactItem) {
        // Starts as "" so a blank display name yields "" rather than whitespace.
        String dispName = "";

        if (contactItem == null) {
            mLogger.error("getDispName() contactItem is null");
            return "";
        } else if (StringUtils.isNotBlank(contactItem.getDispName())) {
            dispName = contactItem.getDispName();
        }

        mLogger.debug("dispName:" + dispName);
        return dispName;
    }

    /**
     * @description get phoneNumber
     * @param contactItem
     * @return Label + ": " + phoneNumber
     */
    private String getPhoneNumberText(ContactItem contactItem) {
        // Uses the first entry with a non-blank number. The label must be non-null, since isEmpty
        // is called on it. For example, label "Mobile" and number "0123" give "Mobile: 0123", and
        // an empty label gives "0123". With no non-blank number the result is "".
        if (contactItem == null) {
            mLogger.error("getPhoneNumber() contactItem is null");
            return "";
        }

        for (PhoneNumberItem phoneNumberItem : contactItem.getPhoneNumbers()) {
            if (StringUtils.isNotBlank(phoneNumberItem.getNumber())) {
                String displayLabel = phoneNumberItem.getLabel();
                return displayLabel + (displayLabel.isEmpty()? "" : ": ") + phoneNumberItem.getNumber();
            }
        }
        return "";
    }

    /********************************* Base Handle ***********************************/

    /**
     * Window attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mLogger.debug("onAttachedToWindow");
    }

    /**
     * Window detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        // cancel AsyncCacheHelper tasks
        if (mAsyncCacheHelper != null) {
            // Pending image loads are cancelled so they do not keep running for rows that are no
            // longer on screen.
            mAsyncCacheHelper.cancelAllTasks();
        }
        super.onDetachedFromWindow();
    }


    /**
     * Layout finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }
}
