package com.velnenor.agent.egfw.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.agent.egfw.cache.tables.DatabaseHelper;
import com.velnenor.agent.egfw.cache.tables.GoalLinkTable;
import com.velnenor.agent.egfw.cache.tables.GoalLinkTable.GoalLink;
import com.velnenor.agent.egfw.cache.tables.GoalTable;
import com.velnenor.agent.egfw.cache.tables.GoalTable.Goal2;
import com.velnenor.agent.egfw.cache.tables.PropertyTable;
import com.velnenor.agent.egfw.cache.tables.PropertyTable.Property2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * A SQLite based TimedCache. Used to store data for some duration. Entries older than a given
 * duration are evicted by calling {@link #evict(long, TimeUnit)}.
 */
public final class TimedCache extends AbstractCache implements CacheStore {

    /**
     * Paired with the builder's default duration of 10, so a cache built with defaults stamps
     * entries with ten days.
     */
    private static final TimeUnit DEFAULT_UNIT = TimeUnit.DAYS;

    private final DatabaseHelper mHelper;
    private final long mDuration;
    private final TimeUnit mTimeUnit;
    private final int mMaxEntries;

    /**
     * Context and name are null-checked here rather than in the builder, so a null only fails when
     * build() is called.
     */
    private TimedCache(final TimedCache.TimedCacheBuilder builder) {
        mHelper = new DatabaseHelper(
                Objects.requireNonNull(builder.mContext),
                Objects.requireNonNull(builder.mName));

        // Duration and unit are stamped onto every inserted entry through toEntry.
        mDuration = builder.duration;
        mTimeUnit = builder.timeUnit;
        // Passed to listIdsBefore together with the cutoff on each evict call.
        mMaxEntries = builder.maxEntries;
    }

    /**
     * Creates builder used to build a {@link TimedCache} object.
     *
     * @param context Context, must not be {@code null}
     * @param name   Name of the cache, must not be {@code null}
     * @return {@link TimedCacheBuilder}, never {@code null}
     */
    public static TimedCacheBuilder builder(final Context context, final String name) {
        return new TimedCacheBuilder(context, name);
    }

    /**
     * Creates a cache entry from a stored goal, its properties and its child ids.
     *
     * @param db Database to be used, must not be {@code null}
     * @param goalObj database object used to create goal and other information, must not be {@code null}
     * @return Cache entry, never {@code null}
     */
    private CacheEntry2 readEntry(final SQLiteDatabase db,
                                  final Goal2 goalObj) {
        //Get the properties belonging to goal
        final List<Property2> properties = PropertyTable.createFactory(db)
                .build()
                .findById(goalObj.getId());

        final CacheGoal.Builder goalBuilder = CacheGoal.builder()
                .setName(goalObj.getName());
        for (Property2 property : properties) {
            goalBuilder.addProperty(property.getType(), property.getName(), property.getValue());
        }

        //Get the childIds
        final List<GoalLink> links = GoalLinkTable.createFactory(db)
				.build()
                .findLinks(goalObj.getId());
        final List<Long> childIds = new ArrayList<>(links.size());
        for (GoalLink link : links) {
            childIds.add(link.getLinkId());
        }

        return CacheEntry2
                .builder()
                .setGoal(goalBuilder.build())
                .setDateTime(goalObj.getCreatedAt())
                .setDuration(goalObj.getDuration())
                .setUnit(goalObj.getUnit())
                .setChildIds(childIds)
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
        final CacheEntry2 entry = Objects.requireNonNull(input).toEntry(mDuration, mTimeUnit);
        long goalId = -1;
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            db.acquireReference();
            db.enableWriteAheadLogging();
            // Goal, properties and links commit together. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            db.beginTransaction();
            //Insert the goal
            GoalTable.createFactory(db)
                    .build()
                    .insert(entry.getGoal().getName(), entry.getDateTime(), entry.getDuration(), entry.getUnit());

            //Fetch the assigned goalId
            goalId = GoalTable.createFactory(db)
                    .build()
                    .getMaxId();

            //Insert the goal properties
            int i = 1;
            // Properties are numbered from 1 in the order getProperties returns them. goalId is
            // read inside the same transaction as the goal insert.
            for (CacheProperty property : entry.getGoal().getProperties()) {
                PropertyTable.createFactory(db)
                        .build()
                        .insert(goalId, i++, property.getType(), property.getName(), property.getValue());
            }
            //Insert the children
            for (long childId : entry.getChildIds()) {
                GoalLinkTable.createFactory(db)
                        .build()
                        .insert(goalId, childId);
            }

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // SQLite runtime failures surface as CacheException. The finally block still ends and
            // rolls back the transaction.
            throw new CacheException(e);
        } finally {
            if (db != null) {
                try {
                    // Ends the transaction, committing only if setTransactionSuccessful was
                    // reached. A failure here replaces any exception already thrown from the try
                    // block.
                    db.endTransaction();
                } catch (RuntimeException e) {
                    throw new CacheException(e);
                } finally {
                    db.releaseReference();
                }
            }
        }
        return goalId;
    }

    /**
     * Look up a {@link CacheCondition} without child conditions.
     */
    @Override
    public CacheEntry lookup(final CacheCondition condition) throws CacheException {
        // An empty child list means only the root condition takes part in matching.
        return lookupWithChildren(condition, Collections.<CacheCondition>emptyList());
    }

    /**
     * Looks up a root condition together with the conditions for its children.
     *
     * @param condition     root condition to be looked up.
     * @param childrenConds conditions for children
     */
    @Override
    public CacheEntry lookupWithChildren(CacheCondition condition,
                                         final List<CacheCondition> childrenConds)
            throws CacheException {
        // Keyed by goal id so the matching in super.lookup can tell which stored goal each entry
        // came from.
        final Map<Long, CacheEntry2> allEntries = new HashMap<>();

        try {
            final SQLiteDatabase db = mHelper.getReadableDatabase();

            //Create list of goals matching requested goal name and generate
            //cache entries for them for matching, with no particular ordering
            final List<Goal2> goalObjs = GoalTable.createFactory(db)
                    .build()
                    .findByName(condition.getGoal().getName(), 30);
            // Each goal also costs a property query and a link query in readEntry, so the work
            // grows with the number of goals returned.
            for (Goal2 goalObj : goalObjs) {
                allEntries.put(goalObj.getId(), readEntry(db, goalObj));

            }
        } catch (RuntimeException e) {
            throw new CacheException(e);
        }

        // Matching runs after the reads and outside the try, so failures in super.lookup are not
        // wrapped here.
        return super.lookup(condition, childrenConds, allEntries.entrySet());
    }

    /**
     * Returns null when no goal has this id. Read failures become CacheException.
     */
    @Override
    protected CacheEntry2 getEntry(final long goalId) throws CacheException {
        // Opened outside the try, so a failure to open the database is not wrapped.
        final SQLiteDatabase db = mHelper.getReadableDatabase();

        final Goal2 goalObj;
        try {
            goalObj = GoalTable.createFactory(db)
                    .build()
                    .findById(goalId);
            if (goalObj == null) {
                return null;
            }
            return readEntry(db, goalObj);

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
        // A negative duration makes evict do nothing. Zero is passed on to timestampBefore.
        if (duration < 0) {
            return;
        }

        // Checked after the duration guard, so a null unit with a negative duration does not
        // throw.
        Objects.requireNonNull(timeUnit);
        SQLiteDatabase db = null;

        try {
            db = mHelper.getWritableDatabase();

            db.acquireReference();
            db.enableWriteAheadLogging();
            db.beginTransaction();

            final long window = timestampBefore(duration, timeUnit);
            final List<Long> ids = GoalTable.createFactory(db)
                    .build()
                    .listIdsBefore(window, mMaxEntries);

            // Links and properties are deleted before the goal row, all in one transaction, so a
            // failure leaves every row in place.
            for (long id : ids) {
                final List<GoalLink> links = GoalLinkTable.createFactory(db)
						.build()
                        .findLinks(id);

                for (GoalLink link : links) {
                    GoalLinkTable.createFactory(db).build()
                            .deleteById(link.getId());
                    PropertyTable.createFactory(db).build()
                            .deleteById(link.getId());
                }

                PropertyTable.createFactory(db).build()
                        .deleteById(id);

                GoalTable.createFactory(db)
                        .build()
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

    /**
     * Counts goal rows only. Properties and links do not add to the size.
     */
    @Override
    public long size() throws CacheException {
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
        // Closes the database helper. The cache should not be used afterwards.
        mHelper.close();
    }

    /**
     * Builder used to create a {@link TimedCache}.
     */
    public static final class TimedCacheBuilder {
        private Context mContext;
        private String mName;
        /**
         * The builder has no setters, so every TimedCache gets these values.
         */
        private long duration = 10;
        private TimeUnit timeUnit = DEFAULT_UNIT;
        private int maxEntries = 30;

        /**
         * Creates a new {@link TimedCacheBuilder}.
         *
         * @param context Context
         * @param name   Name of the cache
         */
        public TimedCacheBuilder(final Context context, final String name) {
            mContext = context;
            mName = name;
        }

        /**
         * Build the cache with the set parameters.
         *
         * @return Cache
         */
        public TimedCache build() {
            return new TimedCache(this);
        }
    }
}
