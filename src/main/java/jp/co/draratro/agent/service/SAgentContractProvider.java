/*
 * Exposes one SQLite table, contract, holding unique keys with value and initval columns, through
 * a ContentProvider under a single preferences URI. Every query, insert, update and delete first
 * checks that the calling package, resolved from the Binder caller uid, passes TrustedAppChecker,
 * and then checks the URI against a lazily built UriMatcher; getType checks only the URI. Writes
 * notify the content resolver, so cursors returned by query, which watch their URI, can see the
 * changes. DatabaseHelper creates the table at schema version 4, seeds defaults through
 * ContractDbHelper and hands forward upgrades to it.
 */
package jp.co.draratro.agent.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.service.security.PackageSignatures;
import jp.co.draratro.agent.service.security.TrustedAppChecker;

/**
 * Content Provider to access internal DB.
 */
public class SAgentContractProvider extends ContentProvider {

    public static final String CONTRACT_TABLE = "contract";
    /**
     * Projection map used to select columns from the database.
     */
    private static final Map<String, String> sContractProjectionMap = new HashMap<String, String>();

    private static final String DATABASE_NAME = "data";
    // Database schema version.
    private static final int DATABASE_VERSION = 4;

    static {
        // Only these four columns may be named in a query projection; SQLiteQueryBuilder rejects
        // any column outside this map.
        sContractProjectionMap.put("_id", "_id");
        sContractProjectionMap.put("key", "key");
        sContractProjectionMap.put("value", "value");
        sContractProjectionMap.put("initval", "initval");
    }

    private DatabaseHelper mDbHelper;

    /**
     * Built on first use in uri_check rather than statically, because the authority comes from
     * SmartEarUris and needs a Context.
     */
    private static UriMatcher URI_MATCHER;

    private static final int PREFERENCES = 1;

    /**
     * Throws SecurityException for any caller whose package TrustedAppChecker rejects, before any
     * rows are read or written.
     */
    private void checkPartnerApp() {
        String caller = getCallingPackage(getContext());
        if (!TrustedAppChecker.isTrustedPackage(caller)) {
            throw new SecurityException("Invalid application requests query to contract DBProvider.");
        }
    }

    /**
     * Binder.getCallingUid gives the remote caller's uid only while an IPC call is being handled,
     * which is when the provider methods run.
     */
    private String getCallingPackage(Context context) {
        int callerUid = Binder.getCallingUid();
        return PackageSignatures.getPackageForUid(context, callerUid);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkPartnerApp();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        uri_check(uri);
        // As with SQLiteDatabase.delete, a null selection removes every row in the table.
        int count = db.delete(CONTRACT_TABLE, selection, selectionArgs);
        // Notifies observers registered against this provider that the data changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private void uri_check(Uri uri) {
        if (URI_MATCHER == null) {
            URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
            URI_MATCHER.addURI(SmartEarUris.getAuthority(getContext()), "preferences", PREFERENCES);
        }
        // Only the exact preferences path matches; a path with an appended row id, such as
        // preferences/5, throws.
        if (URI_MATCHER.match(uri) != PREFERENCES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        uri_check(uri);
        return SmartEarUris.getContentType(getContext());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkPartnerApp();
        uri_check(uri);
        // Always add content values to assure that they are present.
        ContentValues contractValues = (values != null) ? new ContentValues(values) : new ContentValues();

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id falls through to the
        // exception; for example, id 7 yields the preferences URI ending in /7.
        long rowId = db.insert(CONTRACT_TABLE, null, contractValues);
        if (rowId > 0) {
            Uri rowUri = ContentUris.withAppendedId(SmartEarUris.PreferencesUriFactory.getPreferencesUri(getContext()), rowId);
            getContext().getContentResolver().notifyChange(rowUri, null);
            return rowUri;
        }

        throw new IllegalArgumentException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database is opened, and created or upgraded if needed, on
        // the first get...Database call.
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkPartnerApp();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CONTRACT_TABLE);
        qb.setProjectionMap(sContractProjectionMap);
        uri_check(uri);

        // Get the database and run the query.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Tells the cursor what URI to watch, so it knows when its source data changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkPartnerApp();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        uri_check(uri);
        // Returns the number of rows changed; observers are notified even when that number is
        // zero.
        int count = db.update(CONTRACT_TABLE, values, selection, selectionArgs);
        // Notifies observers registered against this provider that the data changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * SQLiteOpenHelper to access the contract DB.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Static, and set to DATABASE_VERSION in every constructor so onCreate can pass the
         * version to insertDefaults.
         */
        private static int currentVersion;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            currentVersion = DATABASE_VERSION;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Create a table to hold the key value pairs
            db.execSQL("create table contract (_id integer primary key autoincrement, key TEXT unique not null, value TEXT not null, initval TEXT not null);");
            // Defaults are seeded right after the table is created; because key is unique, a
            // repeated default key would fail the insert.
            ContractDbHelper.insertDefaults(db, currentVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only forward moves, such as 3 to 4, reach ContractDbHelper.upgrade.
            if (newVersion > oldVersion) {
                ContractDbHelper.upgrade(db, oldVersion, newVersion);
            }
        }
    }

}
