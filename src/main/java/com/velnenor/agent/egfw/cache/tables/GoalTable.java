/*
 * Persists goals, each a name, a creation time, a duration and its TimeUnit, in the goal table and
 * reads them back as Goal2 values. Instances come from createFactory(database).build(). insert
 * lets SQLite assign the id. Each find method builds a parameterized query, walks the cursor and
 * turns each row into a Goal2 through readGoal, which depends on the column order in COLUMNS.
 * findByName and findByNameBefore return newest first, so together they page back in time.
 * listIdsBefore returns the oldest ids before a time, while count and getMaxId summarize the whole
 * table.
 */
package com.velnenor.agent.egfw.cache.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class GoalTable extends DatabaseTable
{
    private static final String GOAL_TABLE = "goal";

    /**
     * Order matters: readGoal reads columns 0 through 4 by position, so reordering them here
     * requires changing readGoal too.
     */
    private static final String[] COLUMNS = {
            "id",
            "name",
            "created_at",
            "duration",
            "unit",
    };

    private static final String[] ID_COLUMNS = {
            "id",
    };

    private static final String[] MAX_ID_COLUMNS = {
            "max(id)"
    };

    /**
     * A single-column INTEGER primary key aliases SQLite's rowid, which is why insert can omit id
     * and still get a value.
     */
    public static final String CREATE_TABLE_SQL = "create table " + GOAL_TABLE + "("
            + "id integer not null, "
            + "name text not null, "
            + "created_at integer not null, "
            + "duration integer not null, "
            + "unit text not null, "
            + "primary key(id)"
            + ")";

    public static final class Factory
    {
        private SQLiteDatabase database;

        public Factory(SQLiteDatabase database)
        {
            this.database = database;
        }

        public GoalTable build() {
            return new GoalTable(this);
        }
    }

    public static class Goal2 {
        private long mId;
        private String mName;
        private long mCreatedAt;
        private long mDuration;
        /**
         * Held as an enum; the unit column stores it as the constant's name in text.
         */
        private TimeUnit mUnit;

        public Goal2(long id, String name, long createdAt, long duration, TimeUnit unit) {
            this.mId = id;
            this.mName = name;
            this.mCreatedAt = createdAt;
            this.mDuration = duration;
            this.mUnit = unit;
        }

        public TimeUnit getUnit() {
            return mUnit;
        }

        public long getCreatedAt() {
            return mCreatedAt;
        }

        public long getDuration() {
            return mDuration;
        }

        public long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }

    private GoalTable(Factory builder)
    {
        database = Objects.requireNonNull(builder.database);
    }

    public static Factory createFactory(SQLiteDatabase database)
    {
        return new Factory(database);
    }

    public void insert(String name, long createdAt, long duration, TimeUnit timeunit)
    {
        // unit is written as the enum constant's name, which readGoal turns back with
        // TimeUnit.valueOf; a null timeunit throws NullPointerException here.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("created_at", createdAt);
        values.put("duration", duration);
        values.put("unit", timeunit.toString());
        database.insertOrThrow(GOAL_TABLE, null, values);
    }

    public void deleteById(long id)
    {
        super.deleteRow(GOAL_TABLE, id);
    }

    public Goal2 findById(long id)
    {
        String selection = "id = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        Cursor cursor = database.query(GOAL_TABLE,
            COLUMNS,
            selection,
            selectionArgs,
            null,
            null,
            null
            );
        try {
            // moveToFirst is false when no row matches, so the method returns null; the finally
            // block still closes the cursor after the early return.
            if (cursor.moveToFirst()) {
                return readGoal(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public List<Goal2> findByName(String name, int limit)
    {
        String selection = "name = ?";
        String[] selectionArgs = {
                name
        };

        // Newest first; a limit of 0 returns nothing, and SQLite treats a negative limit as no
        // limit.
        String orderBy = "created_at desc";
        String limitAsString = String.valueOf(limit);

        List<Goal2> goals = new ArrayList<>();
        Cursor cursor = database.query(GOAL_TABLE,
                COLUMNS,
                selection,
                selectionArgs,
                null, null,
                orderBy,
                limitAsString
        );

        try {
            while (cursor.moveToNext()) {
                Goal2 goal = readGoal(cursor);
                goals.add(goal);
            }
        } finally {
            cursor.close();
        }

        return goals;
    }

    public List<Goal2> findByNameBefore(String name, long createdAt, int limit)
    {
        // The bound is strictly earlier: with goals at 500, 900, 1000 and 1200, createdAt 1000 and
        // limit 2 return 900 then 500, so passing the last returned time fetches the next older
        // page.
        String selection = "name = ?"
                + " and created_at < ?";

        String[] selectionArgs = {
                name,
                String.valueOf(createdAt)
        };

        String orderBy = "created_at desc";
        String limitAsString = String.valueOf(limit);

        List<Goal2> goals = new ArrayList<>();
        Cursor cursor = database.query(GOAL_TABLE,
                COLUMNS,
                selection,
                selectionArgs,
                null, null,
                orderBy,
                limitAsString
                );
        try {
            while (cursor.moveToNext()) {
                Goal2 goal = readGoal(cursor);
                goals.add(goal);
            }
        } finally {
            cursor.close();
        }
        return goals;
    }

    public List<Long> listIdsBefore(long createdAt, int limit)
    {
        String selection = "created_at < ?";
        String[] selectionArgs = {
                String.valueOf(createdAt)
        };

        // Ascending, so the oldest qualifying goals come first: with the same times, createdAt
        // 1000 and limit 2 give the ids at 500 and 900.
        String orderBy = "created_at asc";
        String limitAsString = String.valueOf(limit);

        List<Long> ids = new ArrayList<>();
        Cursor cursor = database.query(GOAL_TABLE,
                ID_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                limitAsString);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public long getMaxId()
    {
        long maxCount;
        // max(id) returns one row; on an empty table it is NULL, which getLong reads as 0.
        Cursor cursor = database.query(GOAL_TABLE, MAX_ID_COLUMNS, null, null, null, null, null);
        try {
            cursor.moveToNext();
            maxCount = cursor.getLong(0);
        } finally {
            cursor.close();
        }
        return maxCount;
    }

    public int count()
    {
        // Counts every goal regardless of name.
        return super.countRows(database, GOAL_TABLE);
    }

    private Goal2 readGoal(Cursor cursor)
    {
        long id = cursor.getLong(0);
        String name = cursor.getString(1);
        long createdAt = cursor.getLong(2);
        long duration = cursor.getLong(3);
        String timeunitAsString = cursor.getString(4);
        // valueOf expects the exact constant name, such as SECONDS, and throws
        // IllegalArgumentException for any other text.
        TimeUnit unit = TimeUnit.valueOf(timeunitAsString);
        return new Goal2(id, name, createdAt, duration, unit);
    }

}
