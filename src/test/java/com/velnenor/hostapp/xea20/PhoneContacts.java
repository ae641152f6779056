package com.velnenor.hostapp.xea20;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts, which Robolectric has no provider for: Alice, +12025550123, whatever is
 * asked for. The data table holds her name and phone rows; the phone table and phone lookups her
 * phone row; other tables (groups) are empty. Columns are answered by name; a query without a
 * projection gets every column the rows have. Set up for the call log's authority, it holds one
 * outgoing call to her made a minute ago, and like the phone's call-log provider it refuses a
 * caller without READ_CALL_LOG.
 */
public class PhoneContacts extends ContentProvider {

    /** Alice's phone number. */
    public static final String NUMBER = "+12025550123";

    /** The columns a query without a projection gets: every column the rows have. */
    private static final String[] COLUMNS = {Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID,
        Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Phone.DISPLAY_NAME, Phone.NORMALIZED_NUMBER};

    private static Map<String, Object> row(String mimeType, Object data1, Object data2) {
        Map<String, Object> row = new HashMap<>();
        row.put(Data._ID, 1);
        row.put(Data.CONTACT_ID, 1);
        row.put(Data.RAW_CONTACT_ID, 1);
        row.put(Data.MIMETYPE, mimeType);
        row.put(Data.DATA1, data1);
        row.put(Data.DATA2, data2);
        row.put(Phone.DISPLAY_NAME, "Alice");
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sortOrder) {
        String[] projection = columns != null ? columns : COLUMNS;
        Map<String, Object> phone = row(Phone.CONTENT_ITEM_TYPE, NUMBER, Phone.TYPE_MOBILE);
        phone.put(Phone.NUMBER, NUMBER);
        phone.put(Phone.NORMALIZED_NUMBER, NUMBER);
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.getPath();
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading " + uri + " requires "
                        + Manifest.permission.READ_CALL_LOG);
            }
            Map<String, Object> call = new HashMap<>();
            call.put(CallLog.Calls.NUMBER, NUMBER);
            call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            add(cursor, projection, call);
        } else if (uri.equals(Data.CONTENT_URI)) {
            add(cursor, projection, row(StructuredName.CONTENT_ITEM_TYPE, "Alice", "Alice"));
            add(cursor, projection, phone);
        } else if (path.contains("phone")) {
            add(cursor, projection, phone);
        }
        return cursor;
    }

    /** Adds the row's values of the projection's columns to the cursor. */
    static void add(MatrixCursor cursor, String[] projection, Map<String, Object> row) {
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
