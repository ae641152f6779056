/*
 * Shows a fixed release-notes screen: onCreateView inflates the update_history layout and fills
 * each release's text views from string resources, most of them passed through convertDescription
 * so their first dash becomes the bullet string. The host app version for the newest release is
 * read at view creation from the package manager, through the context stored by the onAttach
 * overloads, so the fragment must be attached before onCreateView runs. A separate helper can
 * build a firmware version text from the first four bytes of the bundled raw firmware resource.
 * The firmware line in onCreateView comes from a string resource.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Fragment for Update History.
 */
public class UpdateHistoryFragment extends Fragment {

    /**
     * Byte positions inside the four-byte version header at the start of the bundled firmware
     * image; the detail byte at offset 3 is added after the build number only when it is non-zero.
     */
    private static final int FIRMWARE_IMAGE_MAJOR_VERSION_OFFSET = 0;
    private static final int FIRMWARE_IMAGE_MINOR_VERSION_OFFSET = 1;
    private static final int FIRMWARE_IMAGE_BUILD_VERSION_OFFSET = 2;
    private static final int FIRMWARE_IMAGE_DETAIL_VERSION_OFFSET = 3;

    /**
     * Exact number of bytes getBundledFirmwareVersionText must read before it formats a version;
     * any shorter read gives an empty string.
     */
    private static final int FIRMWARE_IMAGE_VERSION_BYTE_SIZE = 4;

    private static final Class<UpdateHistoryFragment> LOG_TAG = UpdateHistoryFragment.class;

    /**
     * Context captured at attach time and used later by both version helpers; it stays null until
     * one of the onAttach overloads has run.
     */
    private Context mContext;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        HostAppLog.d(LOG_TAG, "onAttach(Activity)");
        // Below API level 23 (M) the Activity itself is stored as the context; the Context
        // overload below stores its argument on every level, so either path leaves mContext set
        // after attach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = activity;
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.content.Context)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HostAppLog.d(LOG_TAG, "onAttach(Context)");
        mContext = context;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     *      android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View customView = inflater.inflate(R.layout.update_history, container, false);
        TextView textView;

        // v1.3.1
        textView = (TextView)customView.findViewById(R.id.rel_1_3_1_host_app_ver);
        // Only the newest release shows the installed app version, read live from the package
        // manager; if the lookup fails, an empty string is shown.
        textView.setText(getHostAppVersionText());

        textView = (TextView)customView.findViewById(R.id.rel_1_3_1_description1);
        textView.setText(convertDescription(
                R.string.host_strings_update_history_desc_anytime_talk_preset_sound_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_3_1_description2);
        textView.setText(convertDescription(
                R.string.host_strings_update_history_desc_how_to_use_head_gesture_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_3_1_procedure1);
        // getText rather than getString keeps any styling spans in the resource, and no bullet
        // conversion is done, so this procedure line appears exactly as defined.
        textView.setText(getText(
                R.string.host_strings_update_history_desc_how_to_use_head_gesture_direction_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_3_1_description3);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc10_txt));

        // v1.2.0
        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_host_app_ver);
        // The older release shows a fixed version string from resources, not the package version.
        textView.setText(getString(R.string.update_history_host_app_version));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_firmware_ver);
        // The firmware version string is first put into desc1's format placeholder, and only then
        // is the leading dash turned into a bullet.
        textView.setText(convertDescription(R.string.host_strings_update_history_desc1_txt,
                getString(R.string.update_history_firmware_version)));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description2);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc2_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_procedure1);
        // Set with getString directly, so unlike the lines around it no dash is replaced.
        textView.setText(getString(R.string.host_strings_update_history_desc3_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description4);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc4_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_procedure2);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc5_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description6);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc6_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description7);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc7_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description8);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc8_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description9);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc9_txt));

        textView = (TextView)customView.findViewById(R.id.rel_1_2_0_description10);
        textView.setText(convertDescription(R.string.host_strings_update_history_desc10_txt));

        return customView;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        HostAppLog.d(LOG_TAG, "onStart");
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        HostAppLog.d(LOG_TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Formats the string resource with formatArgs, then replaces only the first dash with the
     * bullet string; for example "- New preset" becomes the bullet followed by " New preset", and
     * any later dashes in the text stay as they are.
     */
    private String convertDescription(int resId, Object... formatArgs) {
        return getString(resId, formatArgs).replaceFirst("-",
                getString(R.string.host_strings_update_history_bullet_txt));
    }

    /**
     * Returns the versionName of this app's own package; a NameNotFoundException is logged and
     * leaves the empty default.
     */
    private String getHostAppVersionText() {
        PackageManager packageManager = mContext.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HostAppLog.e(LOG_TAG, "getHostAppVersionText: ", e);
        }
        return version;
    }

    /**
     * Reads only the first four bytes of the raw firmware resource and formats them as
     * major.minor.build, adding the fourth byte as a character when it is non-zero. Returns an
     * empty string, never null, when the resource is missing, the read fails or fewer than four
     * bytes arrive.
     */
    private String getBundledFirmwareVersionText() {
        String version = null;
        try {
            InputStream is =
                    mContext.getResources().openRawResource(R.raw.firmware);
            byte[] bytes = new byte[FIRMWARE_IMAGE_VERSION_BYTE_SIZE];
            int readSize = 0;
            try {
                // A single read call; readSize stays 0 on IOException and becomes -1 for an empty
                // resource, and both values fall into the size-error branch below.
                readSize = is.read(bytes);
            } catch (IOException e) {
                HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: failed to read stream", e);
            } finally {
                try {
                    is.close();
                    // Formatting sits in the finally block after close, so it runs whether or not
                    // the read threw; this size check is what stops a partial or failed read from
                    // being formatted.
                    if (readSize == FIRMWARE_IMAGE_VERSION_BYTE_SIZE) {
                        // Example: bytes {1, 2, 3, 0} give "1.2.3", while bytes {1, 2, 3, 'b'}
                        // give "1.2.3b", since %c prints the detail byte as a character.
                        if (bytes[FIRMWARE_IMAGE_DETAIL_VERSION_OFFSET] == 0x00) {
                            version = String.format(Locale.US,
                                    "%d.%d.%d",
                                    bytes[FIRMWARE_IMAGE_MAJOR_VERSION_OFFSET],
                                    bytes[FIRMWARE_IMAGE_MINOR_VERSION_OFFSET],
                                    bytes[FIRMWARE_IMAGE_BUILD_VERSION_OFFSET]);
                        } else {
                            version = String.format(Locale.US,
                                    "%d.%d.%d%c",
                                    bytes[FIRMWARE_IMAGE_MAJOR_VERSION_OFFSET],
                                    bytes[FIRMWARE_IMAGE_MINOR_VERSION_OFFSET],
                                    bytes[FIRMWARE_IMAGE_BUILD_VERSION_OFFSET],
                                    bytes[FIRMWARE_IMAGE_DETAIL_VERSION_OFFSET]);
                        }
                        HostAppLog.d(LOG_TAG, "getBundledFirmwareVersion: version=" + version);
                    } else {
                        HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: read size error("
                                + readSize + ")");
                    }
                } catch (IOException e) {
                    HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: failed to close stream", e);
                }
            }
        } catch (Resources.NotFoundException e) {
            HostAppLog.w(LOG_TAG, "getBundledFirmwareVersion: fota image is not found", e);
        }
        // Turns every failure path into an empty string so the caller can put the result straight
        // into a TextView.
        if (version == null) {
            version = "";
        }
        return version;
    }
}
