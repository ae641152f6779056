package com.velnenor.agent.egfw.cache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sorts cached entries by their timestamp.
 */
public final class EntrySorter {
	/**
	 * Compares timestamps explicitly instead of subtracting them, which avoids overflowing the int
	 * result for large long differences.
	 */
	private static final Comparator<Map.Entry<Long, CacheEntry2>> ascendingComparator =
		new Comparator<Map.Entry<Long, CacheEntry2>>() {
			/**
			 * Compares two cached entries, that both are key value mapping of an entry id
			 * with the actual data. This comparator compares using the entry timestamp from the cached entry.
			 * Returns 1 if e1 should appear after e2, 0 if it is equal and -1 if it should appear before.
			 */
			public int compareEntries(final Map.Entry<Long, CacheEntry2> e1, final Map.Entry<Long, CacheEntry2> e2) {
				if (e1.getValue().getDateTime() > e2.getValue().getDateTime()) {
					return 1;
				}
				if (e1.getValue().getDateTime() == e2.getValue().getDateTime()) {
					return 0;
				}
				return -1;
			}

			@Override
			public int compare(final Map.Entry<Long, CacheEntry2> e1, final Map.Entry<Long, CacheEntry2> e2) {
				return compareEntries(e1, e2);
			}
		};

	/**
	 * Newest first. Equal timestamps compare as 0, and Collections.sort is stable, so those
	 * entries keep their input order.
	 */
	private static final Comparator<Map.Entry<Long, CacheEntry2>> descendingComparator =
		new Comparator<Map.Entry<Long, CacheEntry2>>() {
			/**
			 * Compares two cached entries, that both are key value mapping of an entry id
			 * with the actual data. This comparator compares using the entry timestamp from the cached entry.
			 * Returns -1 if e1 should appear before e2, 0 if it is equal and 1 if it should appear after.
			 */
			public int compareEntries(final Map.Entry<Long, CacheEntry2> e1, final Map.Entry<Long, CacheEntry2> e2) {
				if (e1.getValue().getDateTime() > e2.getValue().getDateTime()) {
					return -1;
				}

				if (e1.getValue().getDateTime() == e2.getValue().getDateTime()) {
					return 0;
				}

				return 1;
			}

			@Override
			public int compare(final Map.Entry<Long, CacheEntry2> e1, final Map.Entry<Long, CacheEntry2> e2) {
				return compareEntries(e1, e2);
			}
		};

	/**
	 * Sort entries in descending order
	 *
	 * @param entries collections of entries to be matched
	 */
	public static void sortDescending(final List<Map.Entry<Long, CacheEntry2>> entries) {
		// Sorts the given list in place, so it must be modifiable.
		Collections.<Map.Entry<Long, CacheEntry2>>sort(entries, descendingComparator);
	}
}
