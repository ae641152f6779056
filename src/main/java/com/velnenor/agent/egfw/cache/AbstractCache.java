package com.velnenor.agent.egfw.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * AbstractCache is an abstract class that implements general {@code lookup} methods for
 * the {@code CacheStore}.
 */
public abstract class AbstractCache {

    /**
     * Every check runs, and the entry matches only if none of them fails. Only the goal names are
     * compared here, not the properties.
     */
    private boolean matchesEntry(CacheEntry2 entry, CacheCondition condition,
                                   long currentTime) {
        boolean matches = true;

        // Check goal first
        if (!condition.getGoal().getName().equals(entry.getGoal().getName())) {
            matches = false;
        }

        // Second check whether the entry is expired
        if (entry.isExpired(currentTime)) {
            matches = false;
        } else if (condition.getUnit() != null &&
                entry.getDateTime() +
                        condition.getUnit()
                                    .toMillis(condition.getDuration()) <= currentTime) {
            matches = false;
        }

        // Third check whether the user ID matches
        if (condition.getUserId() != null
                && !condition.getUserId().equals(entry.getUserId())) {
            matches = false;
        }

        return matches;
    }

    private boolean areChildrenSatisfied(List<Long> childIds, List<CacheCondition> conditions,
        long currentTime) throws CacheException {
        // An entry without children never satisfies a non-empty list of child conditions.
        if (childIds.isEmpty()) {
            return false;
        }

        Map<Long, Boolean> childMap = new HashMap<>(childIds.size());

        for (long childId : childIds) {
            // Each child starts unsatisfied. A child that getEntry cannot find stays false and
            // fails the whole check.
            childMap.put(childId, false);

            CacheEntry2 entry = getEntry(childId);

            if (entry == null) {
                continue;
            }

            // Check mandatory children.
            for (CacheCondition condition : conditions) {
                // Matching any one condition is enough. Only goals are compared here, not a
                // child's age or user id.
                if (condition.matches(entry.getGoal())) {
                    childMap.put(childId, true);
                }
            }
        }

        // Every listed child must have matched. A repeated child id collapses into one map key.
        for (Map.Entry<Long, Boolean> entry : childMap.entrySet()) {
            if (!entry.getValue()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Retrieves the first matching {@code CacheEntry} after sorting the matching entries.
     *
     * @param condition to match against
     * @param children   list of sub-goals associated with the entry
     * @param entries    queryable entry set to inspect
     * @return a {@code CacheEntry} that meets the criteria, or {@link CacheEntry#EMPTY}
     * @throws CacheException on error
     */
    protected CacheEntry lookup(CacheCondition condition,
                                      List<CacheCondition> children,
                                      Set<Map.Entry<Long, CacheEntry2>> entries)
            throws CacheException {
        // The children list must be non-null. Pass an empty list to skip the child check.
        Objects.requireNonNull(condition);
        Objects.requireNonNull(children);
        Objects.requireNonNull(entries);

        // One timestamp is used for every entry, so all entries in a call are judged against the
        // same moment.
        long currentTime = System.currentTimeMillis();
        CacheEntry.Builder data = CacheEntry.builder();

        List<Map.Entry<Long, CacheEntry2>> matches = new ArrayList<>();
        for (Map.Entry<Long, CacheEntry2> entry : entries) {
            CacheEntry2 e = entry.getValue();
            if (matchesEntry(e, condition, currentTime)) {
                matches.add(entry);
            }
        }

        // Returns the shared EMPTY instance, not a new object, when nothing matches.
        if (matches.isEmpty()) {
            return CacheEntry.EMPTY;
        }

        // After sorting, the earliest position in the list is the preferred match.
        EntrySorter.sortDescending(matches);

        // Without child conditions, the first sorted match wins without loading any children.
        if (children.isEmpty()) {
            Map.Entry<Long, CacheEntry2> entry = matches.get(0);
            CacheEntry2 value = entry.getValue();

            data.setId(entry.getKey())
                    .setGoal(value.getGoal())
                    .setDateTime(value.getDateTime());

            return data.build();
        } else {
            // Walks the list in sorted order and returns the first parent whose children all pass.
            for (Map.Entry<Long, CacheEntry2> entry : matches) {
                CacheEntry2 value = entry.getValue();
                List<Long> childIds = value.getChildIds();
                if (areChildrenSatisfied(childIds, children, currentTime)) {
                    data.setId(entry.getKey())
                            .setGoal(value.getGoal())
                            .setDateTime(value.getDateTime());
                    return data.build();
                }
            }
        }

        return CacheEntry.EMPTY;
    }

    /**
     * Retrieves a cache entry from the persisted cache set
     *
     * @param id of the entry to retrieve
     * @return cache entry or {@code null} if there is none
     */
    protected abstract CacheEntry2 getEntry(long id) throws CacheException;

    /**
     * Computes the timestamp {@code ageToCompare} time units before now.
     *
     * @param ageToCompare number of time units before now
     * @param unit         what measurement to use i.e. {@code TimeUnit.DAYS} or {@code
     *                     TimeUnit.HOURS}, etc...
     * @return the timestamp before some value
     */
    protected long timestampBefore(long ageToCompare, TimeUnit unit) {
        // Example: 2 HOURS gives the current time minus 7,200,000 ms.
        return System.currentTimeMillis() - unit.toMillis(ageToCompare);
    }

}
