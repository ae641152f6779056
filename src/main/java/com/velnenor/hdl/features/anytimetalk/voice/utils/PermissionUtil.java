/*
 * Checks and requests Android runtime permissions, mainly for microphone recording. The
 * check-and-request methods return true when the permission is already granted. Otherwise they
 * start a system request, and the answer comes later in the caller's permission result callback
 * under the request code. requestPermissions asks only for the missing permissions and takes its
 * codes from a shared counter. The usage dialog passes every string through the feature
 * controller.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

import java.util.ArrayList;

public class PermissionUtil {

    /**
     * The last code handed out; getNewRequestCode advances it before use, so the first code issued
     * is 2.
     */
    private static int sRequestCode = 1;

    /**
     * A false return means a request has been started, not that it was denied; the outcome comes
     * back in the result callback with requestCode.
     */
    public static boolean checkAndRequestAudioRecPermission(Activity activity, int requestCode) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO },
                    requestCode);
            return false;
        }
    }

    /**
     * Checks against the host activity, so the fragment must be attached. The request goes through
     * the fragment so the answer reaches the fragment's own callback.
     */
    public static boolean checkAndRequestAudioRecPermission(Fragment fragment, int requestCode) {
        int checkSelfPermission = ContextCompat.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.RECORD_AUDIO);

        if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            fragment.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
                    requestCode);
            return false;
        }
    }

    public static boolean checkAudioRecPermission(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    private static String getAppString(Context context, AnytimeTalkVoiceController controller,
            int strResId) {
        return controller.getString(context.getString(strResId));
    }

    /**
     * Passes args on to controller.getString along with the resource text; the dialog title uses
     * this form with the app name.
     */
    private static String getAppString(Context context, AnytimeTalkVoiceController controller,
            int strResId, Object... args) {
        return controller.getString(context.getString(strResId), args);
    }

    /**
     * Synchronized, so two callers never read the same counter step. The mask keeps the code in 16
     * bits and zero is skipped: from 65535 the increment gives 65536, the mask gives 0, and it
     * moves on to 1. Zero stays free for the result requestPermissions gives when there is nothing
     * to request.
     */
    private static synchronized int getNewRequestCode() {
        sRequestCode++;
        sRequestCode &= 0xffff;
        if (sRequestCode == 0) {
            sRequestCode++;
        }

        return sRequestCode;
    }

    private static View getPermissionTextView(Context context, String following,
            String permission, String permissionDescription, String dialogMessage) {
        // The layout must contain the four TextView ids set below, since each findViewById result
        // is cast and used directly.
        View view = View.inflate(context, R.layout.layout_att_request_permission_dialog, null);

        ((TextView) view.findViewById(R.id.following_permission)).setText(following);
        ((TextView) view.findViewById(R.id.permission_title)).setText(permission);
        ((TextView) view.findViewById(R.id.permission_action)).setText(permissionDescription);
        ((TextView) view.findViewById(R.id.app_ifo)).setText(dialogMessage);

        return view;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Before Android M, permissions are granted at install, so no check is made. An empty
        // array also gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        for (String permission : permissions) {
            int hasPermission = ContextCompat.checkSelfPermission(context, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns 0 when every permission is already granted and no request is made; otherwise returns
     * the new request code the callback will carry.
     */
    public synchronized static int requestPermissions(Fragment fragment, String[] permissions) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            int permissionResult = ContextCompat.checkSelfPermission(fragment.getActivity(),
                    permission);

            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (permissionsToRequest.size() == 0) {
            return 0;
        }

        final int requestCode = getNewRequestCode();

        String[] arrToRequest = permissionsToRequest.toArray(
                new String[permissionsToRequest.size()]);
        fragment.requestPermissions(arrToRequest, requestCode);

        return requestCode;
    }

    public static void showRecordAudioUsageDescriptionDialog(Context context) {
        AnytimeTalkVoiceController controller = (AnytimeTalkVoiceController) Feature
                .get("hdl_feature_anytime_talk_voice", context);
        String appName = getAppString(context, controller, R.string.strings_anytime_talk_title_txt);
        String dialogTitle = getAppString(context, controller,
                R.string.strings_permission_dialog_title_continue_txt, appName);
        String following = getAppString(context, controller,
                R.string.strings_psv_dialog_content_explaining_how_to_allow_permission_txt);
        String permission = getAppString(context, controller,
                R.string.strings_permission_microphone_title_txt);
        String permissionDescription = getAppString(context, controller,
                R.string.strings_permission_microphone_desc_txt);
        String dialogMessage = getAppString(context, controller,
                R.string.strings_permission_dialog_message_go_to_settings_txt);
        View view = getPermissionTextView(context, following, permission, permissionDescription,
                dialogMessage);

        // The one OK button only dismisses the dialog; nothing here opens settings or asks for the
        // permission again.
        new MaterialAlertDialog.Builder(context)
        .setTitle(dialogTitle)
        .setView(view)
        .setPositiveButton(getAppString(context, controller, R.string.strings_ok_txt),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create()
        .show();

    }

}
