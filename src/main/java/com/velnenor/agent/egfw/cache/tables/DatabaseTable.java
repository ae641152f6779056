/*
 * Base for the table classes: it keeps the database handle each subclass sets in its constructor
 * and shares row counting and deletion by the id column.
 */
package com.velnenor.agent.egfw.cache.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseTable
{
    private static final String[] COUNT_COLUMNS = {
            "count(*) as cnt"
    };

    protected SQLiteDatabase database;

    protected int countRows(SQLiteDatabase database, String tableName)
    {
        // count(*) yields exactly one row even for an empty table, so a single moveToNext lands on
        // it and gives 0 there.
        Cursor cursor = database.query(tableName, COUNT_COLUMNS, null, null, null, null, null);
        int count;
        try {
            cursor.moveToNext();
            count = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    protected void deleteRow(String tableName, long id)
    {
        // Removes every row with this id, including several rows in tables keyed on id plus
        // another column.
        String whereClause = "id = ?";
        String[] whereArgs = new String[] {
                String.valueOf(id)
        };
        database.delete(tableName, whereClause, whereArgs);
    }
}
