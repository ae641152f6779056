/*
 * Opens or creates the caller's SQLite file and, when the file is new, builds the goal, goal link
 * and property tables from each table class's SQL.
 */
package com.velnenor.agent.egfw.cache.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Compared with the version stored in the file to choose between onCreate and onUpgrade.
     */
    final static int VERSION = 1;
    public DatabaseHelper(Context context, String filename) {
        super(context, filename, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(GoalTable.CREATE_TABLE_SQL);
        database.execSQL(GoalLinkTable.CREATE_TABLE_SQL);
        database.execSQL(PropertyTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
