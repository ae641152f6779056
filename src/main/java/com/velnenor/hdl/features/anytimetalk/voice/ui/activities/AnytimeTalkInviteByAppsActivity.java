/*
 * Invites a picked contact by SMS. The contact result is queried for a display name and all of its
 * phone numbers, and then either a number-choice dialog or a send-confirm dialog is shown.
 * createMessagingUrl shows a waiting dialog and asks the controller for per-package invitation
 * links, using the group and guest ids stored earlier by showAppChooserDialog. On success it
 * builds three messages and sends each one as its own SMS with an index-tagged PendingIntent. The
 * receiver registered in onCreate records each per-message result in the static SmsResult. Once no
 * message is still pending, it shows a success toast, or it resends only the failed messages once
 * and shows a failure toast if that retry also fails.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkAppChooseDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkInviteByAppsFragment;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkPhoneNumberChooseDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSimpleDialogBase;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkSmsSendConfirmDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnytimeTalkInviteByAppsActivity extends AppCompatActivity implements
        AnytimeTalkSimpleDialogBase.Callback {

    private static final Class<AnytimeTalkInviteByAppsActivity> LOG_TAG
            = AnytimeTalkInviteByAppsActivity.class;

    /**
     * Action of the sent-status broadcasts. The receiver filters on it, and createPendingIntent
     * limits these intents to this app's package.
     */
    public static final String SMS_SEND_RESULT_ACTION = "sms_send_result_action";
    /**
     * Tells the receiver which slot in SmsResult a status belongs to. A missing value is read as
     * 0.
     */
    public static final String MESSAGE_INDEX_KEY = "message_index_key";
    public static final String PHONE_NUMBER_KEY = "phone_number_key";
    /**
     * Marks the broadcasts of a resend, so a second failure ends with a toast instead of another
     * resend.
     */
    private static final String IS_RETRY_KEY = "is_retry_key";

    /**
     * onActivityResult parses contact data only for this request code together with RESULT_OK;
     * every other result only shows the not-found toast.
     */
    public static final int REQUEST_CODE = 0;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    private Dialog mWaitingMessageDialog;

    /**
     * This field and mRequestGuestId are stored by showAppChooserDialog and read by
     * createMessagingUrl. Until then they hold null and 0.
     */
    private String mGroupId;
    private int mRequestGuestId;

    /**
     * Set only by createSmsMessage and not by a resend. It maps failed indices of the first send
     * back to the text of those messages.
     */
    private ArrayList<String> mMessageList;

    /**
     * Null until the first send. While it is null, the receiver ignores every broadcast.
     */
    private String mSmsPhoneNumber;

    private BroadcastReceiver mSmsSendResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Also returns when no tracking list exists yet, which keeps checkResult from reading
            // a null list.
            if (mSmsPhoneNumber == null || SmsResult.getResult() == null) {
                return;
            }
            // Any result code other than RESULT_OK, including every error code, is counted as
            // RESULT_NG.
            SmsResult.setResult(intent.getIntExtra(MESSAGE_INDEX_KEY, 0),
                    getResultCode() == RESULT_OK ? SmsResult.RESULT_OK : SmsResult.RESULT_NG);
            // Example: three messages with results [OK, NG, pending] give NOT_COMPLETE, so nothing
            // happens. After the third result arrives as OK, the list [OK, NG, OK] gives NG, and
            // only message 1 is resent.
            switch (SmsResult.checkResult()) {
                case SmsResult.RESULT_NG:
                    // A failure during a resend is final: the user gets a toast and no further
                    // attempt is made.
                    if (intent.getBooleanExtra(IS_RETRY_KEY, false)) {
                        Toast.makeText(context, getAppString(
                                R.string.strings_att_invitation_sent_failed_txt),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    String phoneNumber = mSmsPhoneNumber;
                    ArrayList<String> resendMessage = new ArrayList<>();
                    ArrayList<Integer> result = SmsResult.getResult();
                    // Bounded by both lists, so a tracking list longer than mMessageList cannot
                    // index past the end of the texts.
                    for (int i = 0; i < result.size() && i < mMessageList.size(); i++) {
                        if (result.get(i) == SmsResult.RESULT_NG) {
                            resendMessage.add(mMessageList.get(i));
                        }
                    }
                    // Starts a fresh round. SmsResult is reset to the size of the resend list, and
                    // isRetry is set to true.
                    sendSmsTextMessage(phoneNumber, resendMessage, true);
                    break;
                case SmsResult.RESULT_OK:
                    Toast.makeText(context, getAppString(
                            R.string.strings_att_invitation_sent_success_txt),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The index doubles as the PendingIntent request code, so each message gets a distinct intent.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same index, so a
     * resend's intents carry isRetry true.
     */
    private PendingIntent createPendingIntent(String phoneNumber, int index, boolean isRetry) {
        Intent intent = new Intent(SMS_SEND_RESULT_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra(MESSAGE_INDEX_KEY, index);
        intent.putExtra(PHONE_NUMBER_KEY, phoneNumber);
        intent.putExtra(IS_RETRY_KEY, isRetry);
        return PendingIntent.getBroadcast(this, index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a short invitation text and then two link messages, each made of a label, a line
     * separator and the link stored in uriMap under a package-name key. String.valueOf turns a
     * missing key into the text "null". It also stores the list in mMessageList for a later
     * resend.
     */
    private ArrayList<String> createSmsMessage(Map<String, Uri> uriMap) {
        ArrayList<String> messageList = new ArrayList<>();
        messageList.add(
                getAppString(R.string.strings_att_invitation_message_short_txt));
        messageList.add(
                getAppString(R.string.strings_att_invitation_link_per_device_txt,
                        getString(R.string.invitation_app_xperia_ear_duo))
                        + System.lineSeparator()
                        + String.valueOf(
                        uriMap.get(getString(R.string.package_xea20))));
        messageList.add(
                getAppString(R.string.strings_att_invitation_link_per_device_txt,
                        getString(R.string.invitation_app_xperia_ear))
                        + System.lineSeparator()
                        + String.valueOf(
                        uriMap.get(getString(R.string.package_xea10))));
        mMessageList = messageList;
        return messageList;
    }

    private String getAppString(int key, Object... args) {
        return mAnytimeTalkVoiceController.getString(getString(key), args);
    }

    private CharSequence getAppText(int key) {
        return mAnytimeTalkVoiceController.getText(getString(key));
    }

    /**
     * Sends one SMS per entry with only a sent-status intent and no delivery-status intent. It
     * then resets tracking to one NOT_COMPLETE slot per message; an empty list yields an empty
     * tracking list and sends nothing.
     */
    private void sendSmsTextMessage(String phoneNumber, ArrayList<String> messageList,
            boolean isRetry) {
        mSmsPhoneNumber = phoneNumber;
        SmsManager smsManager = SmsManager.getDefault();
        for (int i = 0; i < messageList.size(); i++) {
            PendingIntent sentPendingIntent = createPendingIntent(phoneNumber, i, isRetry);
            String message = messageList.get(i);
            smsManager.sendTextMessage(phoneNumber, null, message, sentPendingIntent, null);
        }
        SmsResult.initializeSmsResult(messageList.size());
    }

    private void showPhoneNumberNotFoundToast() {
        Toast.makeText(this,
                getAppString(R.string.strings_att_invitation_phone_num_not_found_txt),
                Toast.LENGTH_LONG).show();
    }

    /**
     * More than one number opens the chooser, and exactly one opens the confirm dialog with a null
     * message. An empty list does nothing here, because the caller already shows a toast in that
     * case.
     */
    private void showSmsDialog(String name, ArrayList<String> phoneNumberList) {
        if (phoneNumberList.size() > 1) {
            showPhoneNumberChooseDialog(name, phoneNumberList);
        } else if (phoneNumberList.size() == 1) {
            showSmsSendDialog(null, name, phoneNumberList.get(0));
        }
    }

    /**
     * Refreshes the fragment in the fragment_settings container only when it is an
     * AnytimeTalkInviteByAppsFragment; the instanceof test already excludes null.
     */
    private void updateListFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_settings);
            if (fragment != null && fragment instanceof AnytimeTalkInviteByAppsFragment) {
                ((AnytimeTalkInviteByAppsFragment) fragment).updateGuestItemsAndSummary();
            }
        }
    }

    /**
     * The number parameter is the SMS recipient. The waiting dialog stays up until one of the
     * callbacks dismisses it.
     */
    public void createMessagingUrl(final String number) {
        String appId = getAppString(R.string.anytime_talk_att_oobe_dynamic_link_domain);
        String senderNumber = BarcodeUtil.getQueryKeyValue(this, mAnytimeTalkVoiceController);

        mWaitingMessageDialog = WaitingMessageDialogCreator.create(this,
                getAppString(R.string.strings_att_preparings_intitation_txt));
        mWaitingMessageDialog.show();

        UrlEventCallback callback = new UrlEventCallback() {
            @Override
            public void onSuccess(UrlEventCallback.ResultType resultType, Uri uri) {
                // A single-Uri success only dismisses the dialog; no SMS is sent on this path.
                mWaitingMessageDialog.dismiss();
            }

            @Override
            public void onSuccess(UrlEventCallback.ResultType resultType,
                    Map<String, Uri> uriMap) {
                mWaitingMessageDialog.dismiss();
                updateListFragment();
                // Message building and sending are moved onto the UI thread, whatever thread
                // delivers this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendSmsTextMessage(number, createSmsMessage(uriMap), false);
                    }
                });
            }

            @Override
            public void onError(UrlEventCallback.ResultType resultType) {
                mWaitingMessageDialog.dismiss();
                Toast.makeText(getApplicationContext(), getAppString(
                        R.string.strings_att_oobe_invitation_url_error_txt), Toast.LENGTH_LONG)
                        .show();
            }
        };

        List<String> packageNameList = Arrays.asList(getResources()
                .getStringArray(R.array.invitation_supported_package_names));

        // The product 3 * 24 * 60 * 60 * 1000L is 259,200,000, the number of milliseconds in three
        // days. The long suffix keeps the multiplication in long arithmetic.
        mAnytimeTalkVoiceController.createMessagingUrl(appId, senderNumber, mGroupId, mRequestGuestId,
                packageNameList, 3 * 24 * 60 * 60 * 1000L, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Uri contactData = data.getData();
            // Takes _ID and DISPLAY_NAME from the first row of the picked contact, then collects
            // every number from the phone table whose CONTACT_ID matches that id.
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

            if (cursor == null) {
                showPhoneNumberNotFoundToast();
                return;
            }

            String name = null;
            ArrayList<String> phoneNumberList = new ArrayList<String>();
            try {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.Contacts._ID));
                    name = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    Cursor phonesCursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[] {id},
                            null);
                    if (phonesCursor != null) {
                        try {
                            if (phonesCursor.moveToFirst()) {
                                do {
                                    String phoneNumber = phonesCursor.getString(phonesCursor
                                            .getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    phoneNumberList.add(phoneNumber);
                                } while (phonesCursor.moveToNext());
                            }

                        } finally {
                            phonesCursor.close();
                        }
                    } else {
                        showPhoneNumberNotFoundToast();
                        // The finally block below still closes the contact cursor on this early
                        // return.
                        return;
                    }
                }
            } finally {
                cursor.close();
            }

            // Also covers a contact cursor with no rows, which leaves the list empty and the name
            // null.
            if (phoneNumberList.size() > 0) {
                showSmsDialog(name, phoneNumberList);
            } else {
                showPhoneNumberNotFoundToast();
            }
        } else {
            showPhoneNumberNotFoundToast();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(SMS_SEND_RESULT_ACTION);
        // Registered before the layout is set, and unregistered in onDestroy. The receiver
        // therefore lives exactly as long as the activity.
        registerReceiver(mSmsSendResultBroadcastReceiver, intentFilter);
        setContentView(R.layout.activity_anytime_talk_invite_by_apps);
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature
                .get("hdl_feature_anytime_talk_voice", this);

        Toolbar toolbar = (Toolbar) findViewById(com.velnenor.hdl.uicomponents.R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is set only when an action bar exists.
            setTitle(getAppText(R.string.strings_att_btn_share_txt));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSmsSendResultBroadcastReceiver);
    }

    @Override
    public void onDialogCancel(String tag) {
        // Do nothing
    }

    @Override
    public void onDialogOk(String tag) {
        // Do nothing
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes any earlier dialog with the same tag in the same transaction, so only one is shown
     * at a time, and adds it to the back stack. The ids are stored for createMessagingUrl;
     * expireTimeMillis goes only to the dialog.
     */
    public void showAppChooserDialog(String groupId, int requestGuestId, long expireTimeMillis) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(
                "invite_by_apps_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        // Create and show the dialog
        AnytimeTalkAppChooseDialog.newInstance(groupId,
                requestGuestId, expireTimeMillis).show(transaction, "invite_by_apps_dialog");
        mGroupId = groupId;
        mRequestGuestId = requestGuestId;
    }

    public void showPhoneNumberChooseDialog(String name, ArrayList<String> phoneNumberList) {
        AnytimeTalkPhoneNumberChooseDialog.newInstance(name,
                phoneNumberList).show(getFragmentManager());
    }

    /**
     * The message may be null, as showSmsDialog passes it.
     */
    public void showSmsSendDialog(ArrayList<String> message, String name, String phoneNumber) {
        AnytimeTalkSmsSendConfirmDialog.newInstance(message, name,
                phoneNumber).show(getFragmentManager());
    }

    /**
     * Everything here is static, so one result list is shared by every instance of the activity in
     * the process and survives activity recreation. The values are 1 for sent, 0 for pending and
     * -1 for failed.
     */
    private static class SmsResult {
        private static final int RESULT_OK = 1;
        private static final int RESULT_NOT_COMPLETE = 0;
        private static final int RESULT_NG = -1;

        private static ArrayList<Integer> mResultList;

        /**
         * A pending slot takes priority over a failure, and a failure over success. mResultList
         * must be non-null when this is called.
         */
        private static int checkResult() {
            if (mResultList.contains(RESULT_NOT_COMPLETE)) {
                return RESULT_NOT_COMPLETE;
            }
            if (mResultList.contains(RESULT_NG)) {
                return RESULT_NG;
            }
            return RESULT_OK;
        }

        /**
         * Returns the live list rather than a copy.
         */
        private static ArrayList<Integer> getResult() {
            return mResultList;
        }

        /**
         * Replaces any earlier list; a size of 0 gives an empty list.
         */
        private static void initializeSmsResult(int size) {
            mResultList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                mResultList.add(i, RESULT_NOT_COMPLETE);
            }
        }

        /**
         * Ignores an out-of-range index or a missing list, so a stray broadcast does not throw.
         */
        private static void setResult(int index, int result) {
            if (mResultList != null && index >= 0 && index < mResultList.size()) {
                mResultList.set(index, result);
            }
        }
    }
}
