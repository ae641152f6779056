/*
 * Lists the installed apps that can share plain text and are configured as invitation targets, and
 * lets the user pick one to send an invitation through. onAttach keeps the activity, onCreate
 * reads the group id, guest id and link lifetime from the arguments, and onCreateDialog builds the
 * app list and a waiting dialog. Picking the SMS entry goes through a permission request to a
 * contacts picker. Picking any other entry asks the controller for invitation links, then launches
 * that app with text built from them. mResultType records that a link result arrived, so the
 * dialog closes itself on resume if the result came while it was in the background.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnytimeTalkAppChooseDialog extends AnytimeTalkDialogFragmentBase implements AdapterView.OnItemClickListener {
    /**
     * Fraction of the screen width that onActivityCreated gives the dialog.
     */
    private static final float DIALOG_WIDTH_RATIO = 0.867f;
    /**
     * Joins the sentences of the invitation text, and is also the character stripped from
     * certificate hashes before they are stored or compared.
     */
    private static final String HALF_SPACE = " ";
    private static final String KEY_GROUP_ID = "key_group_id";
    private static final String KEY_REQUEST_GUEST_ID = "key_request_guest_id";
    private static final String KEY_URL_VALIDITY_TERM_MS = "key_url_validity_term_ms";
    private static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
    private static final Class<AnytimeTalkAppChooseDialog> LOG_TAG = AnytimeTalkAppChooseDialog.class;
    private static final String BR = System.lineSeparator();
    /**
     * Requested together when the SMS entry is chosen; the contacts picker opens only after this
     * request succeeds.
     */
    private static final String[] SEND_SMS_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * The category decides which text and subject the send intent carries. SHORT_MESSAGE leads to
     * the contacts picker instead of a send intent.
     */
    private enum AppType {
        SHORT_MESSAGE,
        SOCIAL_NETWORKING,
        MAIL,
        OTHER,
    }

    private Activity mActivity;
    private AppListAdapter mAdapter;
    private String mGroupId;
    /**
     * Code returned by PermissionUtil.requestPermissions, kept so that onRequestPermissionsResult
     * reacts only to its own request.
     */
    private int mPermissionRequestCode;
    private int mRequestGuestId;
    /**
     * Set on the UI thread by both link callbacks. A non-null value means a result has been
     * handled, and onResume uses that to close the dialog.
     */
    private UrlEventCallback.ResultType mResultType;
    private long mUrlValidityTermMs;
    private Dialog mWaitingMessageDialog;
    /**
     * Invitation links keyed by package-name strings. The whole map is replaced when link creation
     * succeeds, and startSendActivity reads from it.
     */
    private Map<String, Uri> mUriMap = new HashMap<>();

    /**
     * Maps selected package names to the expected SHA-256 of their signing certificate, as 64 hex
     * characters; packages with no entry are not checked. It is an inner, non-static class because
     * it reads package names through getString, so it must be built while the fragment is
     * attached.
     */
    private class AppCertificationWhiteLists {
        /**
         * SHA-256 yields 32 bytes, and byteToHex writes two characters per byte, so 32 × 2 = 64.
         */
        private static final int HASH_LENGTH = 64;
        private final Map<String, String> mWhiteList = new HashMap<>();

        private AppCertificationWhiteLists() {
            add(getString(R.string.package_gmail),
                            "F0FD6C5B410F25CB25C3B53346C8972FAE30F8EE7411DF910480AD6B2D60DB83");

            add(getString(R.string.package_line),
                            "E682FE0BCD60907DFED515E0B8A4DE03AA1C281D111A07833986602B6098AFD2");

            add(getString(R.string.package_facebook),
                            "E3F9E1E0CF99D0E56A055BA65E241B3399F7CEA524326B0CDD6EC1327ED0FDC1");

            add(getString(R.string.package_whatsapp),
                            "3987D043D10AEFAF5A8710B3671418FE57E0E19B653C9DF82558FEB5FFCE5D44");
        }

        /**
         * Packages with no entry return true, so only listed packages can be rejected. A listed
         * package passes only when the hash computed from its installed certificate matches the
         * stored value.
         */
        private boolean checkTargetPackageCertification(final Context context, final String packageName) {
            final String targetCert = mWhiteList.get(packageName);
            if (targetCert == null) {
                return true;
            }
            return PackageCertification.checkTargetPackageCertification(context, packageName, targetCert);
        }

        /**
         * Returns false and stores nothing if either argument is null, or if the value is not
         * exactly 64 characters after spaces are removed. A later add for the same package
         * replaces the earlier value.
         */
        public boolean add(final String packageName, final String base64EncodedSig) {
            if (packageName == null) {
                return false;
            }
            if (base64EncodedSig == null) {
                return false;
            }

            String formattedSignature = base64EncodedSig.replaceAll(HALF_SPACE, "");
            if (formattedSignature.length() != HASH_LENGTH) {
                return false;
            }
            mWhiteList.put(packageName, formattedSignature);
            return true;
        }
    }

    private static class AppItem {
        private final Drawable mIcon;
        private final String mAppName;
        private final String mPackageName;
        private final String mActivityName;
        private final AppType mAppType;

        AppItem(final Drawable icon, final String appName, final String packageName, final String activityName,
                final AppType appType) {
            mIcon = icon;
            mAppName = appName;
            mPackageName = packageName;
            mActivityName = activityName;
            mAppType = appType;
        }

        String getActivityName() {
            return mActivityName;
        }

        String getAppName() {
            return mAppName;
        }

        AppType getAppType() {
            return mAppType;
        }

        Drawable getIcon() {
            return mIcon;
        }

        String getPackageName() {
            return mPackageName;
        }
    }

    /**
     * Shows each AppItem as its icon plus its label, reusing convertView when the list recycles a
     * row.
     */
    private static class AppListAdapter extends ArrayAdapter<AppItem> {
        final LayoutInflater mLayoutInflater;

        AppListAdapter(final Context context) {
            super(context, R.layout.list_item_anytime_talk_invite_apps);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.list_item_anytime_talk_invite_apps, parent, false);
            }

            AppItem item = getItem(position);
            if (item != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.invite_app_icon);
                imageView.setImageDrawable(item.getIcon());

                TextView textView = (TextView) view.findViewById(R.id.invite_app_name);
                textView.setText(item.getAppName());
            }
            return view;
        }
    }

    private static class PackageCertification {
        /**
         * Each byte becomes two uppercase hex digits, and a negative byte is read as unsigned;
         * e.g. {0x0A, -1} gives "0AFF".
         */
        private static String byteToHex(byte[] byteArray) {
            if (byteArray == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            for (byte b : byteArray) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }

        /**
         * The comparison is case-sensitive against byteToHex's uppercase output, so expected
         * values must be uppercase. When hash() returns null, equals gives false and the package
         * is rejected.
         */
        private static boolean checkTargetPackageCertification(final Context context,
                        final String packageName, final String targetCert) {
            if (targetCert == null) {
                return false;
            }
            String formatCert = targetCert.replaceAll(HALF_SPACE, "");

            String targetCertNumber = hash(context, packageName);
            return formatCert.equals(targetCertNumber);
        }

        /**
         * Returns null if SHA-256 is not available, and byteToHex passes that null through.
         */
        private static byte[] computeSha256(byte[] cert) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(cert);
                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }

        /**
         * Returns null for an unknown package, or for a package that reports anything other than
         * exactly one signature. The caller treats either case as a mismatch.
         */
        private static String hash(final Context context, final String packageName) {
            if (packageName == null) {
                return null;
            }

            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                                PackageManager.GET_SIGNATURES);
                if (info.signatures.length != 1) {
                    HostAppLog.w(LOG_TAG, "get invalid signature. target is " + packageName);
                    return null;
                }

                byte[] cert = info.signatures[0].toByteArray();
                byte[] sha256 = computeSha256(cert);
                return byteToHex(sha256);
            } catch (PackageManager.NameNotFoundException e) {
                HostAppLog.w(LOG_TAG, "catch exception", e);
            }

            return null;
        }
    }

    /**
     * Returns null when no label loads, and listTargetApps then skips the entry.
     */
    private AppItem createAppItem(final PackageManager packageManager,
                    final ResolveInfo info, final AppType appType) {
        String packageName = info.activityInfo.packageName;
        String activityName = info.activityInfo.name;
        CharSequence label = info.loadLabel(packageManager);
        if (label == null) {
            return null;
        }

        String appName = label.toString();

        final Drawable icon;
        // From API 22 the icon is loaded without its work-profile badge; older versions fall back
        // to loadIcon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            icon = info.activityInfo.loadUnbadgedIcon(packageManager);
        } else {
            icon = info.activityInfo.loadIcon(packageManager);
        }
        return new AppItem(icon, appName, packageName, activityName, appType);
    }

    /**
     * Shows the waiting dialog, then asks the controller for links for the supported packages. The
     * waiting dialog stays up until one of the callbacks below hides it on the UI thread.
     */
    private void createMessagingUrl(final AppItem appItem, final List<String> supportedPackages) {
        final String domainName = getAppString(R.string.anytime_talk_att_oobe_dynamic_link_domain);
        final String queryKey = BarcodeUtil.getQueryKeyValue(mActivity, mAnytimeTalkVoiceController);
        mWaitingMessageDialog.show();

        UrlEventCallback callback = new UrlEventCallback() {
            @Override
            public void onError(final ResultType resultType) {
                HostAppLog.d(LOG_TAG, "createMessagingUrl onError resultType: " + resultType);
                // This runs on whatever thread the callback uses, so showToast posts to the UI
                // thread. The waiting dialog is dismissed on the UI thread as well.
                dynamicUrlError(resultType);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitingMessageDialog.dismiss();
                        mResultType = resultType;
                        if (isResumed()) {
                            dismiss();
                        }
                    }
                });
            }

            // Single-link results are ignored; only the map form below carries the per-device
            // links this dialog needs.
            @Override
            public void onSuccess(final ResultType resultType, final Uri uri) {
            }

            @Override
            public void onSuccess(final ResultType resultType,
                            final Map<String, Uri> uriMap) {
                HostAppLog.d(LOG_TAG, "createMessagingUrl onSuccess resultType: " + resultType);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitingMessageDialog.dismiss();
                        mResultType = resultType;

                        // Only CREATE_URL_SUCCEEDED launches the chosen app. Any other success
                        // type just hides the waiting dialog and records the result.
                        switch (resultType) {
                            case CREATE_URL_SUCCEEDED:
                                // Stored before startSendActivity runs, because that method reads
                                // the links from mUriMap.
                                mUriMap = uriMap;
                                startSendActivity(appItem);
                                // While the fragment is paused, closing is left to onResume, which
                                // sees that mResultType is set.
                                if (isResumed()) {
                                    dismiss();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        };

        mAnytimeTalkVoiceController.createMessagingUrl(domainName, queryKey, mGroupId, mRequestGuestId,
                supportedPackages, mUrlValidityTermMs, callback);
    }

    private void dynamicUrlError(final UrlEventCallback.ResultType resultType) {
        HostAppLog.d(LOG_TAG, "dynamicUrlError resultType: " + resultType);
        showToast(getAppString(R.string.strings_att_oobe_invitation_url_error_txt));
    }

    /**
     * Mail package names come from a string-array resource rather than from a package query.
     */
    private List<String> listMailApps(final PackageManager packageManager) {
        return Arrays.asList(getResources().getStringArray(R.array.invitation_mail_package_names));
    }

    /**
     * Queries every activity that accepts ACTION_SEND with text/plain and drops whitelisted
     * packages whose certificate does not match. It then assigns a category by list membership and
     * keeps only categorised entries whose activity is not excluded. It fills mAdapter, so it must
     * run after the adapter exists.
     */
    private void listTargetApps() {
        PackageManager packageManager = mActivity.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_SEND).setType(MIME_TYPE_TEXT_PLAIN);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);

        final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mActivity.getApplicationContext());
        HostAppLog.d(LOG_TAG, "Default sms app: " + defaultSmsPackage);

        final List<String> mailApps = listMailApps(packageManager);
        Resources resources = getResources();
        final List<String> snsApps = Arrays.asList(resources.getStringArray(R.array.invitation_sns_package_names));
        final List<String> otherApps = Arrays.asList(resources.getStringArray(R.array.invitation_other_package_names));
        final List<String> excludeActivities = Arrays.asList(resources.getStringArray(R.array.invitation_exclude_activity_names));

        ArrayList<AppItem> appItems = new ArrayList<>();
        AppCertificationWhiteLists whiteLists = new AppCertificationWhiteLists();
        for (ResolveInfo info : resolveInfo) {
            String packageName = info.activityInfo.packageName;
            String name = info.activityInfo.name;

            if (!whiteLists.checkTargetPackageCertification(getActivity(), packageName)) {
                continue;
            }

            // The first match wins, in this order: mail, social, other, default SMS app. For
            // example, a package named in both the mail and the other lists becomes MAIL.
            AppType appType = null;
            if (mailApps.contains(packageName)) {
                appType = AppType.MAIL;
            } else if (snsApps.contains(packageName)) {
                appType = AppType.SOCIAL_NETWORKING;
            } else if (otherApps.contains(packageName)) {
                appType = AppType.OTHER;
            } else if ((defaultSmsPackage != null) && defaultSmsPackage.equals(packageName)) {
                appType = AppType.SHORT_MESSAGE;
            }

            // Exclusion is by activity class name, so one activity of a package can be hidden
            // while another activity of the same package stays in the list.
            if ((appType == null) || excludeActivities.contains(name)) {
                HostAppLog.d(LOG_TAG, "Non-target app: " + packageName + "/" + name + " " + info.loadLabel(packageManager));
                continue;
            }
            AppItem item = createAppItem(packageManager, info, appType);
            if (item != null) {
                appItems.add(item);
            }
        }
        // Items are added in the order the resolver returned them; no sorting takes place.
        mAdapter.addAll(appItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This is the only place in the shown code that sets the arguments onCreate reads, so the
     * dialog has to be created through this method.
     */
    public static AnytimeTalkAppChooseDialog newInstance(final String groupId,
                    final int requestGuestId, final long urlValidityTermMs) {
        AnytimeTalkAppChooseDialog dialog = new AnytimeTalkAppChooseDialog();
        Bundle args = new Bundle(3);
        args.putString(KEY_GROUP_ID, groupId);
        args.putInt(KEY_REQUEST_GUEST_ID, requestGuestId);
        args.putLong(KEY_URL_VALIDITY_TERM_MS, urlValidityTermMs);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Posts to the UI thread, so it can be called from link callbacks that run on other threads.
     */
    private void showToast(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The picker is started through the host activity with request code 0, so its result goes to
     * the activity and not to this fragment. The dialog then closes.
     */
    private void startContactsActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        getActivity().startActivityForResult(intent, 0);

        Toast
                        .makeText(mActivity, getAppString(R.string.strings_att_invitation_select_friend_txt),
                                        Toast.LENGTH_LONG)
                        .show();
        dismiss();
    }

    /**
     * Builds an explicit ACTION_SEND aimed at the chosen package and activity. Social and mail
     * apps get a full message with both device links, while other categories get only the first
     * link, or empty text if it is missing. Mail and other apps also get a subject. The method
     * returns early when the fragment is detached, because getString and startActivity need an
     * activity.
     */
    private void startSendActivity(final AppItem appItem) {
        if (getActivity() == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND).setType(MIME_TYPE_TEXT_PLAIN)
                        .setComponent(new ComponentName(appItem.getPackageName(),
                                        appItem.getActivityName())).setPackage(appItem.getPackageName());
        String text;

        AppType appType = appItem.getAppType();
        String message = null;
        if ((appType == AppType.SOCIAL_NETWORKING) || (appType == AppType.MAIL)) {
            UserInfo myUserInfo = mAnytimeTalkVoiceController.getMyUserInfo(mGroupId);
            // Stays empty when the controller has no user info for the group, so the opening and
            // closing lines then carry an empty name.
            String friendName = "";
            if (myUserInfo != null) {
                friendName = myUserInfo.getDisplayName();
            }

            // Whole hours of link lifetime, truncated; e.g. 86,400,000 ms / 3,600,000 = 24.
            int hours = (int) mUrlValidityTermMs / (60 * 60 * 1000);

            String headMessage = getAppString(R.string.strings_att_sns_opening_message_txt, friendName);
            String appIntroduction = getAppString(R.string.strings_att_guide_about_anytime_talk_desc1_txt)
                            + HALF_SPACE
                            + getAppString(R.string.strings_att_sns_opening_short_message_txt)
                            + HALF_SPACE
                            + getAppString(R.string.strings_att_link_is_valid_for_txt, hours)
                            + HALF_SPACE
                            + getAppString(R.string.strings_att_need_supported_device_txt,
                                            getAppString(R.string.strings_att_supported_devices_txt));
            // String.valueOf turns a missing link into the text "null" instead of throwing.
            String linkInformation =
                            getAppString(R.string.strings_att_invitation_link_per_device_txt,
                                            getString(R.string.invitation_app_xperia_ear_duo))
                                            + BR
                                            + String.valueOf(mUriMap.get(getString(R.string.package_xea20)))
                                            + BR + BR
                                            + getAppString(R.string.strings_att_invitation_link_per_device_txt,
                                            getString(R.string.invitation_app_xperia_ear))
                                            + BR
                                            + String.valueOf(mUriMap.get(getString(R.string.package_xea10)));
            String tailMessage = getAppString(R.string.strings_att_sns_closing_message_txt, friendName);

            message = headMessage + BR + BR
                            + appIntroduction + BR + BR
                            + linkInformation + BR + BR
                            + tailMessage;
            text = message;
        } else {
            // When reached from onItemClick, this branch only serves OTHER, because SHORT_MESSAGE
            // goes to the contacts picker instead.
            Uri uri1 = mUriMap.get(getString(R.string.package_xea20));
            String linkText = "";
            if (uri1 != null) {
                linkText = uri1.toString();
            }
            text = linkText;
        }

        String subject = null;
        if ((appType == AppType.MAIL) || (appType == AppType.OTHER)) {
            subject = getAppString(R.string.strings_att_invitation_title_txt);
        }

        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // Started from the fragment, and no result is expected.
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // When there is no dialog or window to size, the default width is kept.
        if (dialog == null) {
            return;
        }

        if (dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // e.g. a display 1080 pixels wide gives (int)(1080 × 0.867) = 936 pixels.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * DIALOG_WIDTH_RATIO);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Kept for building the dialog, the adapter and the toasts, and for posting callbacks to
        // the UI thread.
        mActivity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments written by newInstance; a missing key reads as null, 0 or 0L.
        Bundle bundle = getArguments();
        mGroupId = bundle.getString(KEY_GROUP_ID);
        mRequestGuestId = bundle.getInt(KEY_REQUEST_GUEST_ID);
        mUrlValidityTermMs = bundle.getLong(KEY_URL_VALIDITY_TERM_MS);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.frag_anytime_talk_app_choose_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.header_txt);
        // The header text is formatted with the guest id.
        textView.setText(getAppString(R.string.strings_att_send_invitation_guest_txt, mRequestGuestId));

        // The adapter must exist before listTargetApps runs, because that method fills it.
        mAdapter = new AppListAdapter(mActivity);
        listTargetApps();
        ListView listView = (ListView) dialog.findViewById(R.id.app_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        Button button = (Button) dialog.findViewById(R.id.positive_button);
        button.setText(getAppString(R.string.strings_att_close_txt));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        final String messageText = getAppString(R.string.strings_att_preparings_intitation_txt);
        // Created once here and reused by every link request; onDestroy hides it.
        mWaitingMessageDialog = WaitingMessageDialogCreator.create(mActivity, messageText);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the waiting dialog in case a link request was still running when the fragment went
        // away.
        mWaitingMessageDialog.dismiss();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        AppItem appItem = mAdapter.getItem(position);
        final List<String> supportedPackages = Arrays.asList(getResources().getStringArray(
                        R.array.invitation_supported_package_names));

        if (appItem != null) {
            if (appItem.getAppType() == AppType.SHORT_MESSAGE) {
                // Use SMS
                mPermissionRequestCode = PermissionUtil.requestPermissions(this, SEND_SMS_PERMISSIONS);
                // A return value of 0 opens the contacts picker at once; any other value waits for
                // onRequestPermissionsResult.
                if (mPermissionRequestCode == 0) {
                    startContactsActivity();
                }
            } else {
                createMessagingUrl(appItem, supportedPackages);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                    final String[] permissions, final int[] grantResults) {
        // Checks the permissions the system passed back, not SEND_SMS_PERMISSIONS directly. If
        // they are refused, the dialog just closes.
        if (mPermissionRequestCode == requestCode) {
            if (PermissionUtil.hasPermissions(mActivity, permissions)) {
                startContactsActivity();
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a link result that was handled while the fragment was paused, when the callbacks
        // skip dismiss.
        if (mResultType != null ) {
            HostAppLog.d(LOG_TAG, "Result was received on background");
            dismiss();
        }
    }
}
