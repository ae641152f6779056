package com.velnenor.hostapp.xea20.settings;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.velnenor.hostapp.xea20.util.PermissionUtil;

import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Settings utility class.
 */
public class SettingsUtil {

    /**
     * Deactivate command key if command has forbidden value.
     *
     * @param context
     *            A context.
     * @param commands
     *            A list of command Ids to deactivate.
     */
    public static void deactivateCommandForAllKey(Context context, List<Integer> commands) {
        // One settings object per key; the same check runs on each of the five keys independently,
        // so a forbidden command is cleared wherever it is assigned.
        RightSingleTapSettings rightSingleTapSettings = new RightSingleTapSettings(context);
        RightDoubleTapSettings rightDoubleTapSettings = new RightDoubleTapSettings(context);
        RightTripleTapSettings rightTripleTapSettings = new RightTripleTapSettings(context);
        RightLongTapSettings rightLongTapSettings = new RightLongTapSettings(context);
        LeftLongTapSettings leftLongTapSettings = new LeftLongTapSettings(context);

        BaseTapSettings.AbstractCommand command = rightSingleTapSettings.getActiveCommand();
        if (command != null && shouldDeactivateCommandKey(command.getCommandId(), commands)) {
            // Activating index 0 is how a key is cleared here; a key with no active command is
            // left untouched.
            rightSingleTapSettings.activate(0);
        }

        command = rightDoubleTapSettings.getActiveCommand();
        if (command != null && shouldDeactivateCommandKey(command.getCommandId(), commands)) {
            rightDoubleTapSettings.activate(0);
        }

        command = rightTripleTapSettings.getActiveCommand();
        if (command != null && shouldDeactivateCommandKey(command.getCommandId(), commands)) {
            rightTripleTapSettings.activate(0);
        }

        command = rightLongTapSettings.getActiveCommand();
        if (command != null && shouldDeactivateCommandKey(command.getCommandId(), commands)) {
            rightLongTapSettings.activate(0);
        }

        command = leftLongTapSettings.getActiveCommand();
        if (command != null && shouldDeactivateCommandKey(command.getCommandId(), commands)) {
            leftLongTapSettings.activate(0);
        }
    }

    /**
     * Check should deactivate command using command's command id.
     *
     * @param targetCommandId
     *            A command id to check.
     * @param commands
     *            A list of command Ids to deactivate.
     * @return true if command should be deactivate, false otherwise.
     */
    private static boolean shouldDeactivateCommandKey(int targetCommandId, List<Integer> commands) {

        // Comparing an int with an Integer unboxes each element, so a null entry in the list
        // throws a NullPointerException. An empty list never deactivates anything.
        for (Integer commandId : commands) {
            if (targetCommandId == commandId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the phone number from the provided contact URI.
     *
     * @param context The context to start the query.
     * @param rawContactUri The raw contact URI.
     * <p>
     * E.g. "content://com.android.contacts/data/" or "content://com.android.contacts/data/1".
     * </p>
     * @return The phone number associated with the URI. Null is returned if no associated phone
     *         number can be found. An empty string is returned if READ_CONTACTS runtime permission
     *         is denied.
     */
    public static String getPhoneNumber(Context context, String rawContactUri) {
        // The permission check runs before the null checks, so a missing permission yields "" even
        // when the context or URI is null. Callers can tell "denied" ("") apart from "not found"
        // (null).
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return "";
        }

        String phoneNumber = null;
        if (context != null && rawContactUri != null) {
            Cursor cursor = null;
            try {
                Uri rawContactUriParsed = Uri.parse(rawContactUri);
                // The query asks for all columns with no selection; only the first row is read, so
                // a URI that matches several rows gives the first row's number.
                cursor = context.getContentResolver().query(rawContactUriParsed, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the row has no NUMBER column, and reading
                    // index -1 from the cursor fails rather than returning null.
                    phoneNumber = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
            } finally {
                // The cursor is closed quietly in finally, so it is released even when the query
                // or a column read throws.
                IOUtils.closeQuietly(cursor);
            }
        }
        return phoneNumber;
    }

    /**
     * Get the display name from the provided contact URI.
     *
     * @param context The context to start the query.
     * @param rawContactUri The raw contact URI.
     * <p>
     * E.g. "content://com.android.contacts/data/" or "content://com.android.contacts/data/1".
     * </p>
     * @return The display name associated with the URI. Null is returned if no associated name can
     *         be found. An empty string is returned if READ_CONTACTS runtime permission is denied. If
     *         a contact without a name is found, the phone number will instead be returned.
     */
    public static String getDisplayName(Context context, String rawContactUri) {
        // As in getPhoneNumber, a denied permission returns "" before any null checks.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return "";
        }

        String displayName = null;
        if (context != null && rawContactUri != null) {
            Cursor cursor = null;
            try {
                Uri rawContactUriParsed = Uri.parse(rawContactUri);
                cursor = context.getContentResolver().query(rawContactUriParsed, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The raw contact id is used to look up the structured-name row, because the
                    // display name alone does not show whether the contact has a real name.
                    long rawContactId = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                    if (hasName(context, rawContactId)) {
                        displayName = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
                    } else {
                        // A contact without a given or family name falls back to its phone number.
                        // This runs a second query on the same URI and may return null.
                        displayName = getPhoneNumber(context, rawContactUri);
                    }
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return displayName;
    }

    /**
     * Returns true only when the raw contact has a structured-name row whose given or family name
     * is non-null. A denied permission or a null context gives false, not an error.
     */
    public static boolean hasName(Context context, long rawContactId) {
        boolean hasName = false;
        if (!PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            return hasName;
        }

        if (context != null) {
            Cursor cursor = null;
            try {
                // Filters on both the raw contact id and the StructuredName MIME type, so rows of
                // other data kinds (phone, email) for the same contact are not matched.
                cursor = context
                        .getContentResolver()
                        .query(ContactsContract.Data.CONTENT_URI,
                                null,
                                StructuredName.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                                new String[] {
                                        Long.toString(rawContactId),
                                        StructuredName.CONTENT_ITEM_TYPE
                                },
                                null);
                if (cursor != null && cursor.moveToFirst()) {
                    String first = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
                    String last = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
                    // An empty string still counts as a name; only null in both fields means no
                    // name.
                    hasName = first != null || last != null;
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return hasName;
    }
}
