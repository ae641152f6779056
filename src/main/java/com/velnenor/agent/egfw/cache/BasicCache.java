/*
 * A SQLite cache that stores only a goal name with its creation time, duration and unit for each
 * entry, with no properties and no child links. insert writes one goal row inside a transaction
 * and returns the table's largest id. lookup turns the single row found for a name with the
 * current time as cutoff into a CacheEntry. getEntry rebuilds a stored entry by id. evict deletes
 * the rows listed for a cutoff window. Lookups with child conditions are not supported.
 */
package com.velnenor.agent.egfw.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.agent.egfw.cache.tables.DatabaseHelper;
import com.velnenor.agent.egfw.cache.tables.GoalTable;
import com.velnenor.agent.egfw.cache.tables.GoalTable.Goal2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A SQLite based MostRecent cache. Used to store data for some duration. Entries older than a
 * given duration are evicted by calling {@link #evict(long, TimeUnit)}.
 */
public final class BasicCache extends AbstractCache implements CacheStore {
    /**
     * Used only in insert, where it is paired with the fixed amount 10, so every inserted entry
     * gets a duration of ten days.
     */
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.DAYS;

    private final DatabaseHelper mHelper;
    private final int mMaxEntries;

    private BasicCache(final BasicCacheBuilder builder) {
        mHelper = new DatabaseHelper(
                Objects.requireNonNull(builder.mContext),
                Objects.requireNonNull(builder.mName));

        // The builder has no setter for this, so it is always 30. evict passes it to
        // listIdsBefore.
        mMaxEntries = builder.maxEntries;
    }

    /**
     * Creates builder used to build a {@link BasicCache} object.
     *
     * @param context Context, must not be {@code null}
     * @param name   Name of the cache, must not be {@code null}
     * @return {@link BasicCacheBuilder}, never {@code null}
     */
    public static BasicCacheBuilder builder(final Context context, final String name) {
        return new BasicCacheBuilder(context, name);
    }

    /**
     * Only the name goes into the goal and the child ids are always empty. A null goalObj throws
     * NullPointerException, which getEntry wraps in CacheException.
     */
    private CacheEntry2 readEntry(final Goal2 goalObj) {
        final CacheGoal.Builder goalBuilder = CacheGoal.builder()
                .setName(goalObj.getName());
        return CacheEntry2
                .builder()
                .setGoal(goalBuilder.build())
                .setDateTime(goalObj.getCreatedAt())
                .setDuration(goalObj.getDuration())
                .setUnit(goalObj.getUnit())
				.setChildIds(Collections.<Long>emptyList())
                .build();
    }

    /**
     * Insert {@link CacheInput} to cache.
     * <p/>
     * Inserts the {@link CacheInput}. Returns the ID assigned to the inserted goal.
     *
     * @throws CacheException on error.
     */
    @Override
    public long insert(final CacheInput input) throws CacheException {
        // The caller cannot choose the lifetime here. A null input throws NullPointerException
        // before the try block, so it is not wrapped in CacheException.
        final CacheEntry2 entry = Objects.requireNonNull(input).toEntry(10, DEFAULT_UNIT);
        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = mHelper.getWritableDatabase();
            // This reference is released in the inner finally, so the database stays open for the
            // whole transaction even if another holder closes it.
            db.acquireReference();
            db.enableWriteAheadLogging();
            db.beginTransaction();

            GoalTable.createFactory(db)
                    .build()
                    .insert(entry.getGoal().getName(), entry.getDateTime(), entry.getDuration(), entry.getUnit());
            // The id is not returned by the insert call. It is read as the table's largest id in
            // the same transaction, right after the insert.
            id = GoalTable.createFactory(db)
                    .build()
                    .getMaxId();

            // If this line is skipped because of an exception, endTransaction rolls back the
            // insert.
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new CacheException(e);
        } finally {
            // db stays null only when getWritableDatabase threw, and then there is no transaction
            // to end.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (RuntimeException e) {
                    // An exception from endTransaction replaces any CacheException already thrown
                    // from the try block.
                    throw new CacheException(e);
                } finally {
                    db.releaseReference();
                }
            }
        }
        return id;
    }


    /**
     * Look up the most recent entry for a {@link CacheCondition}.
     *
     * @return {@link CacheEntry} when found or {@link CacheEntry#EMPTY} when no entry was found.
     */
    @Override
    public CacheEntry lookup(final CacheCondition condition) throws CacheException {
        // This call is outside the try, so a failure to open the database is not wrapped in
        // CacheException.
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            final long now = System.currentTimeMillis();

            final List<Goal2> goalObjs = GoalTable.createFactory(db)
                    .build()
                    .findByNameBefore(condition.getGoal().getName(), now, 1);

            if (goalObjs.isEmpty()) {
                return CacheEntry.EMPTY;
            }

            final Goal2 goalObj = goalObjs.iterator().next();

            // Duration and unit are read into this entry, but only the goal and the date/time are
            // copied into the returned CacheEntry.
            final CacheEntry2 cachedEntry = CacheEntry2
                    .builder()
                    .setGoal(CacheGoal.builder().setName(goalObj.getName()).build())
                    .setDateTime(goalObj.getCreatedAt())
                    .setDuration(goalObj.getDuration())
                    .setUnit(goalObj.getUnit())
					.setChildIds(Collections.<Long>emptyList())
                    .build();

            final CacheEntry.Builder resultBuilder = CacheEntry.builder();
            resultBuilder.setId(goalObj.getId())
                    .setGoal(cachedEntry.getGoal())
                    .setDateTime(cachedEntry.getDateTime());

            return resultBuilder.build();
        } catch (RuntimeException e) {
            throw new CacheException(e);
        }
    }

    @Override
    public CacheEntry lookupWithChildren(final CacheCondition condition,
                                         final List<CacheCondition> childrenConds) {
        // This always throws, so callers that pass child conditions must use another CacheStore.
        throw new UnsupportedOperationException();
    }

    @Override
    protected CacheEntry2 getEntry(final long id) throws CacheException {
        // Whatever findById returns is handed straight to readEntry.
        final SQLiteDatabase db = mHelper.getReadableDatabase();

        final Goal2 goalObj;
        try {
            goalObj = GoalTable.createFactory(db)
                    .build()
                    .findById(id);
            return readEntry(goalObj);

        } catch (RuntimeException e) {
            throw new CacheException(e);
        }
    }

    /**
     * Evict old entries from cache.
     *
     * @throws CacheException when something wrong happened.
     */
    @Override
    public void evict(final long duration, final TimeUnit timeUnit) throws CacheException {
        // A negative duration returns without evicting anything. A duration of zero is processed
        // normally.
        if (duration < 0) {
            return;
        }

        Objects.requireNonNull(timeUnit);
        SQLiteDatabase db = null;

        try {
            db = mHelper.getWritableDatabase();

            db.acquireReference();
            db.enableWriteAheadLogging();
            db.beginTransaction();

            // The cutoff comes from the inherited timestampBefore.
            final long window = timestampBefore(duration, timeUnit);
            final List<Long> ids = GoalTable.createFactory(db)
                    .build()
                    .listIdsBefore(window, mMaxEntries);

            // All deletes run in one transaction, so one failed delete rolls back every delete in
            // this call.
            for (long id : ids) {
                GoalTable.createFactory(db).build()
                        .deleteById(id);
            }

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new CacheException(e);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (RuntimeException e) {
                    throw new CacheException(e);
                } finally {
                    db.releaseReference();
                }
            }
        }
    }


    @Override
    public long size() throws CacheException {
        // Counts goal rows, which is one row per inserted entry.
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        try {
            return GoalTable.createFactory(db)
                    .build()
                    .count();
        } catch (RuntimeException e) {
            throw new CacheException(e);
        }
    }


    @Override
    public void terminate() {
        mHelper.close();
    }

    /**
     * Builder used to create a {@link BasicCache}.
     */
    public static final class BasicCacheBuilder {
        private Context mContext;
        private String mName;
        /**
         * Fixed default, because the builder exposes no way to change it.
         */
        private int maxEntries = 30;

        /**
         * Creates a new {@link BasicCacheBuilder}.
         *
         * @param context Context
         * @param name   Name of the cache
         */
        public BasicCacheBuilder(final Context context, final String name) {
            mContext = context;
            mName = name;
        }

        /**
         * Build the cache with the set parameters.
         *
         * @return Cache
         */
        public BasicCache build() {
            // Null context or name is detected only here, through requireNonNull in the
            // constructor, and not when the builder is created.
            return new BasicCache(this);
        }
    }
}
