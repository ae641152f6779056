/*
 * Formats accessory crash and status events as newline-separated "field: value" text and stores
 * each one as a DropBoxManager text entry under a single tag. Every entry starts with the same six
 * lines: the accessory name from a string resource, the event type, the accessory software, the
 * slave software, this app's version and the accessory address. Crash entries then add a reason
 * code and a dumpfile marker, and the crash-log variant also adds the log text. The app version is
 * looked up from the PackageManager on every call, using only the Context passed to the
 * constructor.
 */
package com.velnenor.hostapp.xea20.mtbf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DropBoxManager;

import com.velnenor.hostapp.xea20.R;

/**
 * Implementation of {@link MtbfSender}, using {@link DropBoxManager} for MTBF event transfer
 * between processes.
 */
public class MtbfSenderImpl implements MtbfSender {
    /**
     * Entry tag used for the entries added to the DropBox.
     */
    private static final String ENTRY_ACCESSORY = "somc_acc_entry";

    /**
     * Separator placed between fields only; nothing follows the last field, so entries have no
     * trailing newline.
     */
    private static final String LF = "\n";

    /*
     *  Fields of the MTBF entry
     */

    /**
     * Type field value used when this type of event is a crash.
     */
    private static final String TYPE_CRASH = "crash";

    /**
     * Type field value used when this type of event is a status update.
     */
    private static final String TYPE_STATUS = "status";

    /**
     * Each field prefix already ends in a colon and a space, so the value is appended directly
     * after it.
     */
    private static final String FIELD_TYPE = "type: ";

    private static final String FIELD_ACCESSORY_NAME = "accname: ";

    private static final String FIELD_ACCESSORY_SOFTWARE = "sw: ";

    private static final String FIELD_ACCESSORY_SLAVE_SOFTWARE = "slave_sw: ";

    private static final String FIELD_HOST_APP_SOFTWARE = "sw_hostapp: ";

    private static final String FIELD_ACCESSORY_ADDRESS = "mac: ";

    /*
     * Fields of crash reports
     */

    /**
     * crash_reason field, used for crash type messages
     */
    private static final String FIELD_CRASH_REASON = "crash_reason: ";

    /**
     * dumpfile field, written even if no actual dumpfile
     */
    private static final String FIELD_DUMPFILE = "dumpfile: ";

    /**
     * Value of dumpfile field if dumpfile is not saved
     */
    private static final String DUMPFILE_NOT_SAVED = "NOT_SAVED";

    /**
     * Written only by the String overload of sendAccessoryCrashInfo, between the crash_reason and
     * dumpfile lines.
     */
    private static final String FIELD_CRASH_LOG = "crash_log: ";

    /**
     * Source of the DropBox service, the accessory name resource and the package lookup; every
     * send method depends on it.
     */
    private Context mContext;

    /**
     * Constructor.
     *
     * @param context Context to use when invoking method.
     */
    public MtbfSenderImpl(Context context) {
        mContext = context;
    }


    /**
     * Returns the versionName of this app's own package, or "unknown" when the package is not
     * found; the exception is swallowed so a failed lookup never stops an entry from being
     * written.
     */
    private String getApplicationVersion() {
        String applicationVersion = "unknown";

        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Flags 0 requests no extra PackageInfo data, since only versionName is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // If versionName is null, StringBuilder later writes the text "null" for it.
            applicationVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
        }

        return applicationVersion;
    }

    @Override
    public void sendAccessoryCrashInfo(String softwareVersion, String slaveSoftwareVersion,
                                       String address, int reason) {
        // The service is fetched again on each call rather than kept in a field.
        DropBoxManager manager = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        StringBuilder sb = new StringBuilder();
        // For reason 3 the text ends with "mac: <address>", then "crash_reason: 3", then
        // "dumpfile: NOT_SAVED", one per line. A null argument is written as the text "null".
        sb.append(FIELD_ACCESSORY_NAME)
                .append(mContext.getString(R.string.mtbf_accessory_name))
                .append(LF)
                .append(FIELD_TYPE)
                .append(TYPE_CRASH)
                .append(LF)
                .append(FIELD_ACCESSORY_SOFTWARE)
                .append(softwareVersion)
                .append(LF)
                .append(FIELD_ACCESSORY_SLAVE_SOFTWARE)
                .append(slaveSoftwareVersion)
                .append(LF)
                .append(FIELD_HOST_APP_SOFTWARE)
                .append(getApplicationVersion())
                .append(LF)
                .append(FIELD_ACCESSORY_ADDRESS)
                .append(address)
                .append(LF)
                .append(FIELD_CRASH_REASON)
                .append(reason)
                .append(LF)
                .append(FIELD_DUMPFILE)
                .append(DUMPFILE_NOT_SAVED);


        // All entries share one tag, so crash and status records are told apart by the type line
        // inside the text, not by the tag.
        manager.addText(ENTRY_ACCESSORY, sb.toString());
    }

    @Override
    public void sendAccessoryCrashInfo(String softwareVersion, String slaveSoftwareVersion,
                                       String address, String crashLog) {
        DropBoxManager manager = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);
        StringBuilder sb = new StringBuilder();
        // Same layout as the int overload, except that crash_reason is fixed at "0" and a
        // crash_log line carrying the given text is inserted before dumpfile.
        sb.append(FIELD_ACCESSORY_NAME)
                .append(mContext.getString(R.string.mtbf_accessory_name))
                .append(LF)
                .append(FIELD_TYPE)
                .append(TYPE_CRASH)
                .append(LF)
                .append(FIELD_ACCESSORY_SOFTWARE)
                .append(softwareVersion)
                .append(LF)
                .append(FIELD_ACCESSORY_SLAVE_SOFTWARE)
                .append(slaveSoftwareVersion)
                .append(LF)
                .append(FIELD_HOST_APP_SOFTWARE)
                .append(getApplicationVersion())
                .append(LF)
                .append(FIELD_ACCESSORY_ADDRESS)
                .append(address)
                .append(LF)
                .append(FIELD_CRASH_REASON)
                .append("0")
                .append(LF)
                .append(FIELD_CRASH_LOG)
                .append(crashLog)
                .append(LF)
                .append(FIELD_DUMPFILE)
                .append(DUMPFILE_NOT_SAVED);


        manager.addText(ENTRY_ACCESSORY, sb.toString());
    }

    @Override
    public void sendAccessoryStatusInfo(String softwareVersion, String slaveSoftwareVersion, String address) {
        DropBoxManager manager = (DropBoxManager) mContext.getSystemService(Context.DROPBOX_SERVICE);

        StringBuilder sb = new StringBuilder();
        // Status entries stop after the mac line; no crash_reason, crash_log or dumpfile fields
        // are written.
        sb.append(FIELD_ACCESSORY_NAME)
                .append(mContext.getString(R.string.mtbf_accessory_name))
                .append(LF)
                .append(FIELD_TYPE)
                .append(TYPE_STATUS)
                .append(LF)
                .append(FIELD_ACCESSORY_SOFTWARE)
                .append(softwareVersion)
                .append(LF)
                .append(FIELD_ACCESSORY_SLAVE_SOFTWARE)
                .append(slaveSoftwareVersion)
                .append(LF)
                .append(FIELD_HOST_APP_SOFTWARE)
                .append(getApplicationVersion())
                .append(LF)
                .append(FIELD_ACCESSORY_ADDRESS)
                .append(address);

        manager.addText(ENTRY_ACCESSORY, sb.toString());
    }
}
