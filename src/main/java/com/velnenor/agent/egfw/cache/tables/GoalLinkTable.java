/*
 * Stores pairs of ids in the goal_link table, one row per pair, keyed on both values so each pair
 * can appear only once. Callers get an instance through createFactory(database).build(), which
 * rejects a null database. insert adds a pair, findLinks returns every pair for one id, and
 * deleteById drops them all.
 */
package com.velnenor.agent.egfw.cache.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GoalLinkTable extends DatabaseTable
{
    private static final String LINK_TABLE = "goal_link";

    private static final String[] COLUMNS = {
            "id",
            "link_id",
    };

    /**
     * The composite key lets one id hold many link ids, e.g. (5, 7) and (5, 9), but a second (5,
     * 7) is rejected.
     */
    public static final String CREATE_TABLE_SQL = "create table " + LINK_TABLE + "("
            + "id integer not null, "
            + "link_id integer not null, "
            + "primary key(id, link_id)"
            + ")";

    public static final class Factory
    {
        private SQLiteDatabase database;

        public Factory(SQLiteDatabase database)
        {
            this.database = database;
        }

        public GoalLinkTable build() {
            return new GoalLinkTable(this);
        }
    }

    public static class GoalLink {
        private long mId;
        private long mLinkId;

        public GoalLink(long id, long linkId) {
            mId = id;
            mLinkId = linkId;
        }

        public long getId() {
            return mId;
        }

        public long getLinkId() {
            return mLinkId;
        }
    }

    private GoalLinkTable(Factory builder)
    {
        // A null database fails here with NullPointerException, at build time, rather than on the
        // first query.
        database = Objects.requireNonNull(builder.database);
    }

    public static Factory createFactory(SQLiteDatabase database)
    {
        return new Factory(database);
    }

    public void insert(long id, long linkId)
    {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("link_id", linkId);
        // insertOrThrow raises SQLException on failure, such as a duplicate pair, instead of
        // returning -1 as insert would.
        database.insertOrThrow(LINK_TABLE, null, values);
    }

    public void deleteById(long id)
    {
        // Removes all links whose first id matches; rows that name this id only as link_id stay.
        super.deleteRow(LINK_TABLE, id);
    }

    public List<GoalLink> findLinks(long id)
    {
        List<GoalLink> links = new ArrayList<>();
        String selection = "id = ?";
        String[] selectionArgs = {
                String.valueOf(id)
        };
        Cursor cursor = database.query(LINK_TABLE,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null
                );

        try {
            // There is no ORDER BY, so the list follows SQLite's row order; an id with no links
            // yields an empty list.
            while (cursor.moveToNext()) {
                long id2 = cursor.getLong(0);
                long linkId = cursor.getLong(1);
                GoalLink goalLink = new GoalLink(id2, linkId);
                links.add(goalLink);
            }
        } finally {
            cursor.close();
        }

        return links;

    }
}
