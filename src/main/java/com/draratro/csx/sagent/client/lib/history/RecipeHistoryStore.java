/*
 * Keeps one recipe's history records in that recipe's own SQLite file and holds a single write
 * transaction open from open() to close(). Calls must run in order: setRecipeId builds the helper,
 * open begins the transaction (retrying while the database is unavailable), loadHistory,
 * saveRecord and trimHistory then work inside it, and close commits or rolls back and releases the
 * helper. Containers are stored as text made by the SIMPLEJSON_1 character serializer and parsed
 * back when rows are read. The changed flag tells whether saveRecord or trimHistory has run since
 * open.
 */
package com.draratro.csx.sagent.client.lib.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.container.HistoryItemContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * データベースから履歴を読み込む。
 * 以下の点に注意して使用すること。
 * 1. 同期処理である。読み出しは非同期とすること。
 * 2. データベースの状態はHistoryManager等の上位のクラスによって管理する。
 */
public class RecipeHistoryStore {

    // ------------------------------------------------------------
    // Nested classes
    // ------------------------------------------------------------

    /*
     * 履歴データベースの1レコード。
     */
    public static class HistoryRecord {
        /**
         * Null for a record that has not been inserted yet; readRecord fills it from the _id
         * column, and trimHistory deletes by it.
         */
        private final Integer id;
        private final Date savedDate;
        private final HistoryItemContainer container;
        /**
         * Kept outside the serialized container and stored in its own column, so queries can
         * filter on it without parsing any text.
         */
        private final Integer itemType;

        public HistoryRecord(Integer id, Date savedDate, Integer historyItemType,
                             HistoryItemContainer container) {
            this.id = id;
            this.savedDate = savedDate;
            this.itemType = historyItemType;
            this.container = container;
        }

        public Integer getId() {
            return this.id;
        }

        public Date getSavedDate() {
            return this.savedDate;
        }

        public HistoryItemContainer getContainer() {
            return this.container;
        }

        public Integer getItemType() {
            return this.itemType;
        }
    }

    /**
     * 履歴データベースを管理するヘルパークラスです。
     */
    private static final class SQLiteHelper extends SQLiteOpenHelper {

        /**
         * The file name is recipeId plus this suffix, so each recipe ID gets a separate database
         * file.
         */
        private static final String DATABASE_NAME_SUFFIX = "_history.db";

        /**
         * Changing this number makes onUpgrade drop the table, so all stored history is lost on
         * the next open.
         */
        private static final int DATABASE_VERSION = 3;
        private static final String TABLE_RECIPE_HISTORY = "table_recipe_history";

        private static final String KEY_ID = "_id";
        private static final String KEY_RECIPE_HISTORY_RECIPE_ID = "recipe_history_recipe_id";
        private static final String KEY_RECIPE_HISTORY_SAVED_DATE = "recipe_history_saved_date";
        private static final String KEY_RECIPE_HISTORY_HISTORY_ITEM_TYPE =
                "recipe_history_history_item_type";
        private static final String KEY_RECIPE_HISTORY_HISTORY_ITEM =
                "recipe_history_history_item";

        private SQLiteHelper(final Context context, final String recipeId) {
            // SQLiteOpenHelper(Context, String, SQLiteDatabase.CursorFactory, int)
            // context, name, factory, versionの組み合わせで初期化を行う
            super(context, recipeId + DATABASE_NAME_SUFFIX, null,
                    DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Saved dates are stored as epoch milliseconds in an INTEGER column, and the container
            // as serialized text; every column except the autoincrement _id is NOT NULL.
            String createRecipeStateTableSQL = String.format(
                    "CREATE TABLE %s (" +
                            "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "%s TEXT NOT NULL," +
                            "%s INTEGER NOT NULL," +
                            "%s INTEGER NOT NULL," +
                            "%s TEXT NOT NULL" +
                            ");",
                    TABLE_RECIPE_HISTORY,
                    KEY_ID,
                    KEY_RECIPE_HISTORY_RECIPE_ID,
                    KEY_RECIPE_HISTORY_SAVED_DATE,
                    KEY_RECIPE_HISTORY_HISTORY_ITEM_TYPE,
                    KEY_RECIPE_HISTORY_HISTORY_ITEM);
            db.execSQL(createRecipeStateTableSQL);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                              final int newVersion) {
            // No data is migrated: any version change drops the table and onCreate recreates it
            // empty.
            String dropRecipeTableSQL =
                    "DROP TABLE IF EXISTS " + TABLE_RECIPE_HISTORY;
            db.execSQL(dropRecipeTableSQL);

            onCreate(db);
        }
    }

    private final Logger mLogger = LoggerFactory.getLogger(RecipeHistoryStore.class);
    // Data members
    private SQLiteHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Set by saveRecord and trimHistory and reset by open and close, so it covers only the current
     * transaction.
     */
    private boolean changed;
    /**
     * True only between a successful beginTransaction and finishTransaction; it keeps
     * finishTransaction from ending a transaction that never began.
     */
    private boolean inTransaction;
    private String recipeId;

    private boolean beginTransactionWithRetry() throws InterruptedException {

        // Cleared first, so every path that gives up reports false.
        inTransaction = false;

        int count = 0;
        while (true) {
            try {
                // getWritableDatabase or beginTransaction may throw SQLiteException, for example
                // while the database is busy; each failure waits 100 ms and tries again.
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                inTransaction = true;
                mLogger.trace(
                        "open() : ###### beginTransaction. mRecipeId={} ######",
                        recipeId);
                break;
            } catch (SQLiteException e) {
                mLogger.trace(
                        "open() : ###### SQLiteException count={} ######", count);
                // An interrupt during this wait leaves the loop with an InterruptedException,
                // which open catches.
                Thread.sleep(100);
                count++;
                // Gives up once count times 100 ms reaches one minute: 600 failed attempts give
                // 600 * 100 = 60000 ms.
                if ((count * 100L) >= (60 * 1000L)) {
                    break;
                }
            }
        }

        return inTransaction;
    }

    private String serializeContainer(HistoryItemContainer historyItemContainer) {
        StreamSerializer serializer = SAgentSerializers.createCharacterBasedSerializer(
                SerializationFormat.SIMPLEJSON_1);
        // Writes the container together with its runtime class rather than the declared
        // HistoryItemContainer type.
        return serializer.serializeWithType(
                historyItemContainer, historyItemContainer.getClass());
    }

    /**
     * Does nothing unless a transaction begun by open is still open. Without save, endTransaction
     * rolls back every write made since open.
     */
    private void finishTransaction(boolean save) {
        if (database == null) {
            // not opened.
            return;
        }
        if (inTransaction == false) {
            return;
        }
        // The finally block runs endTransaction even if setTransactionSuccessful throws, so the
        // transaction is never left open.
        try {
            if (save) {
                database.setTransactionSuccessful();
            }
        } finally {
            database.endTransaction();
        }
        inTransaction = false;
    }

    private HistoryItemContainer deserializeContainer(
            String containerString) {

        StreamSerializer serializer =
                SAgentSerializers.createCharacterBasedSerializer(
                        SerializationFormat.SIMPLEJSON_1);

        // A parse failure is only logged; the null container goes on into the HistoryRecord that
        // readRecord builds.
        HistoryItemContainer container = null;
        try {
            container = serializer.deserialize(
                    containerString, HistoryItemContainer.class);
        } catch (SAgentSerializationParseException e) {
            mLogger.error("HistoryItemContainer, can not deserialize()");
        }

        return container;
    }

    private HistoryRecord readRecord(Cursor cursor) {
        int id = cursor.getInt(
                cursor.getColumnIndex(SQLiteHelper.KEY_ID));
        long savedLong = cursor.getLong(
                cursor.getColumnIndex(SQLiteHelper.KEY_RECIPE_HISTORY_SAVED_DATE));
        // Rebuilds the Date from the epoch milliseconds that saveRecord wrote with getTime().
        Date saved = new Date(savedLong);
        int itemType = cursor.getInt(cursor.getColumnIndex(
                SQLiteHelper.KEY_RECIPE_HISTORY_HISTORY_ITEM_TYPE));
        String containerString = cursor.getString(cursor.getColumnIndex(
                SQLiteHelper.KEY_RECIPE_HISTORY_HISTORY_ITEM));
        HistoryItemContainer container = deserializeContainer(containerString);

        HistoryRecord record = new HistoryRecord(id, saved, itemType, container);

        return record;
    }

    private boolean deleteById(int rowId) {
        int count = database.delete(SQLiteHelper.TABLE_RECIPE_HISTORY,
                                    SQLiteHelper.KEY_ID + "=?",
                                    new String[] {String.valueOf(rowId)});
        // True when at least one row had this _id.
        return count > 0 ? true : false;
    }

    // NOTE: caller is responsible for closing the cursor
    private Cursor queryByItemType(int itemType) {
        // Also filters on the recipe ID column, which saveRecord fills with this store's recipeId.
        String selection = SQLiteHelper.KEY_RECIPE_HISTORY_RECIPE_ID + " = ? AND " +
                SQLiteHelper.KEY_RECIPE_HISTORY_HISTORY_ITEM_TYPE + " = ?";
        String[] selectionArgs = new String[] {this.recipeId, String.valueOf(itemType)};
        // Newest rows come first; loadHistory's early exit and trimHistory's skip to the oldest
        // surplus rows both depend on this order.
        String orderBy = SQLiteHelper.KEY_RECIPE_HISTORY_SAVED_DATE + " DESC";

        Cursor cursor = database.query(SQLiteHelper.TABLE_RECIPE_HISTORY,
                                        null, selection, selectionArgs, null, null, orderBy);

        return cursor;
    }

    //  ------------------------------------------------------------
    //  Public methods
    //  ------------------------------------------------------------

    public boolean open() {
        changed = false;

        boolean result = false;
        try {
            result = beginTransactionWithRetry();
        } catch (InterruptedException e) {
            // An interrupt during the retry wait ends the attempt, and open returns false.
            ;
        }
        mLogger.trace("open() : ###### opened={} ######", result);
        return result;
    }

    /*
     * itemTypeに一致する履歴を取り出す。
     * 取り出しはdateが存在すれば、dateよりも後ろの日付のもの、
     * limitが存在すれば、その数を上限として行う。
     * 戻り値の順番はdateについては降順、limitが存在ればそれに対して直近のもの、となる。
     *
     * @param itemType 履歴のカテゴリ
     * @param date 取り出す履歴の時刻のlower bound
     * @param numberLimit 取り出す履歴の上限数
     */
    public List<HistoryRecord> loadHistory(int itemType, Date date, Integer numberLimit) {

        List<HistoryRecord> records = new ArrayList<HistoryRecord>();

        // Returns an empty list when open did not get a database or close has already run.
        if (database == null) {
            mLogger.error("Database is not opened.");
            return records;
        }

        Cursor cursor = queryByItemType(itemType);

        for (boolean hasData = cursor.moveToFirst();
                hasData;
                hasData = cursor.moveToNext()) {
            HistoryRecord record = readRecord(cursor);

            // Rows arrive newest first, so the first row older than date ends the scan, and a row
            // saved exactly at date is kept. With numberLimit 3 the loop stops at the fourth row,
            // which is read but not added.
            if ((date != null && date.getTime() > record.getSavedDate().getTime()) ||
                    (numberLimit != null && records.size() >= numberLimit)) {
                break;
            }

            records.add(record);
        }

        // The cursor is closed after the loop, including on the early break.
        cursor.close();

        return records;
    }

    // ここに新しく取得した履歴が差し込まれる
    public void saveRecord(HistoryRecord record) {

        if (database == null) {
            mLogger.error("Database is not opened.");
            return;
        }

        // Set before the insert, so it becomes true even if the insert adds no row.
        changed = true;

        String containerString = serializeContainer(record.getContainer());

        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.KEY_RECIPE_HISTORY_RECIPE_ID, recipeId);
        // The date is stored as getTime() milliseconds; a record with a null saved date fails
        // here.
        values.put(SQLiteHelper.KEY_RECIPE_HISTORY_SAVED_DATE,
                   record.getSavedDate().getTime());
        values.put(SQLiteHelper.KEY_RECIPE_HISTORY_HISTORY_ITEM, containerString);
        values.put(SQLiteHelper.KEY_RECIPE_HISTORY_HISTORY_ITEM_TYPE, record.getItemType());

        database.insert(SQLiteHelper.TABLE_RECIPE_HISTORY, null, values);
    }

    /*
     * open()でbeginしたトランザクションを終了し、DBを閉じる。
     *
     * @param isSuccess beginTransaction()...endTransaction()間のデータ取り扱いが
     *                  成功すればtrue、失敗すればfalseを指定する。
     */
    public void close(boolean isSuccess) {
        // The finally block releases the helper and clears database even if ending the transaction
        // throws. Load, save and trim then do nothing until open runs again.
        try {
            finishTransaction(isSuccess);
        } finally {
            changed = false;
            dbHelper.close();
            database = null;
            mLogger.trace(
                    "closeDb() : ###### endTransaction. " +
                            "save={}, mRecipeId={} ######",
                    isSuccess, recipeId);
        }
    }

    /*
     * 上限を超えた履歴を削除(trim)する
     *
     * @param itemType 履歴のカテゴリ
     * @param numberLimit 保持する上限数
     *
     */
    public void trimHistory(int itemType, int numberLimit) {

        if (database == null) {
            mLogger.error("Database is not opened.");
            return;
        }

        // Marked true whether or not any row is deleted.
        changed = true;

        List<Integer> ids = new ArrayList<Integer>();

        Cursor cursor = queryByItemType(itemType);

        // The cursor starts before the first row, so move(numberLimit + 1) lands on the first row
        // past the limit. Example: with 12 rows and numberLimit 10, move(11) reaches index 10, and
        // the loop collects the ids at indexes 10 and 11, the two oldest. With 10 rows or fewer,
        // move returns false and nothing is deleted.
        for (boolean hasData = cursor.move(numberLimit + 1);
                hasData;
                hasData = cursor.moveToNext()) {

            HistoryRecord record = readRecord(cursor);

            ids.add(record.getId());
        }

        cursor.close();

        // The collected rows are deleted only after the cursor has been closed.
        for (Integer id : ids) {
            deleteById(id);
        }
    }

    public boolean hasChanged() {
        return this.changed;
    }

    public void setRecipeId(Context context, String recipeId) {

        // The context is checked before the helper is built, since the helper needs it to open the
        // file.
        Preconditions.checkNotNull(context);

        // Must be called before open, which needs this helper.
        dbHelper = new SQLiteHelper(context, recipeId);
        this.recipeId = Preconditions.checkNotNull(recipeId);
    }
}
