/*
 * Keeps named, typed property values for an owner id in the property table, one row per (id,
 * property_id) pair. Instances come from createFactory(database).build(). Values are written as
 * text and read back as Strings, so after a round trip Property2.getValue returns a String
 * whatever type was inserted. findById returns an owner's properties in property_id order, and
 * deleteById removes them all.
 */
package com.velnenor.agent.egfw.cache.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PropertyTable extends DatabaseTable
{
    private static final String PROPERTY_TABLE = "property";

    /**
     * These columns leave out id and property_id, so the results carry no key; positions 0 to 2
     * match the reads in findById.
     */
    private static final String[] COLUMNS = {
            "type",
            "name",
            "value",
    };

    /**
     * The key lets one owner hold many properties, e.g. property_ids 0, 1 and 2 under id 5, but
     * rejects a repeated property_id for the same owner.
     */
    public static final String CREATE_TABLE_SQL = "create table " + PROPERTY_TABLE + "("
            + "id integer not null, "
            + "property_id integer not null, "
            + "type text not null, "
            + "name text not null, "
            + "value text not null, "
            + "primary key(id, property_id)"
            + ")";

    public static final class Factory
    {
        private SQLiteDatabase database;

        public Factory(SQLiteDatabase database)
        {
            this.database = database;
        }

        public PropertyTable build() {
            return new PropertyTable(this);
        }
    }

    public static class Property2 {
        private String mType;
        private String mName;
        /**
         * Typed as Object for insertion, but values built by findById always hold a String.
         */
        private Object mValue;

        public Property2(String type, String name, Object value) {
            mType = type;
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }

        public Object getValue() {
            return mValue;
        }
    }

    private PropertyTable(Factory builder)
    {
        database = Objects.requireNonNull(builder.database);
    }

    public static Factory createFactory(SQLiteDatabase database)
    {
        return new Factory(database);
    }

    public void insert(long id, int propertyId, String type, String name, Object value)
    {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("property_id", propertyId);
        values.put("type", type);
        values.put("name", name);
        // toString turns, e.g., Integer 42 into "42"; a null value throws NullPointerException
        // before anything is written.
        values.put("value", value.toString());
        // Throws SQLException on failure, such as a duplicate (id, property_id) or a null type or
        // name breaking the not null constraint.
        database.insertOrThrow(PROPERTY_TABLE, null, values);
    }

    public void deleteById(long id)
    {
        super.deleteRow(PROPERTY_TABLE, id);
    }

    public List<Property2> findById(long id)
    {
        List<Property2> properties = new ArrayList<>();

        String selection = "id = ?";
        String[] selectionArgs = {
                String.valueOf(id)
        };
        // Ascending property_id returns properties in their numbered order; an id with none gives
        // an empty list.
        String orderBy = "property_id";
        Cursor cursor = database.query(PROPERTY_TABLE,
                COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                orderBy
                );

        try {
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                String name = cursor.getString(1);
                String value = cursor.getString(2);

                Property2 property = new Property2(type, name, value);
                properties.add(property);
            }
        } finally {
            cursor.close();
        }

        return properties;
    }

}
