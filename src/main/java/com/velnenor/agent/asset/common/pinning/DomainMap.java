/*
 * Maps registered server domains to holders of their pinning entries, with keys kept in reverse
 * lexicographic order. It resolves a host name to the nearest registered domain, trying the full
 * name first and then each parent.
 */
package com.velnenor.agent.asset.common.pinning;

import java.io.Serializable;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

class DomainMap extends TreeMap<String, AtomicReference<PinningEntry>> {

    /* package */ DomainMap() {
        super(new ReverseStringComparator());
    }

    /**
     * Looks up the exact domain first, then falls back to each parent domain.
     */
    /* package */ AtomicReference<PinningEntry> findByDomain(final String objectDomain) {
        // Matches by String.equals over every key in turn, so each level of the search scans the
        // whole map.
        for (final String registeredDomain : keySet()) {
            if (objectDomain.equals(registeredDomain)) {
                return super.get(registeredDomain);
            }
        }

        // For example, "a.b.com" is retried as "b.com" and then "com". A name with no dot, a
        // leading dot or a trailing dot ends the search with null.
        final int dotIndex = objectDomain.indexOf('.');
        if (0 < dotIndex) {
            final String parentDomain = objectDomain.substring(dotIndex + 1);
            if (0 < parentDomain.length()) {
                return findByDomain(parentDomain);
            }
        }
        return null;
    }

    /**
     * Orders strings in reverse natural order.
     */
    private static final class ReverseStringComparator implements Serializable, Comparator<String> {

        /* package */ ReverseStringComparator() {
        }

        @Override
        @SuppressWarnings("nullness")
        public int compare(final String a, final String b) {
            if (null != b) {
                return b.compareTo(a);
            }
            if (null != a) {
                return 1;
            }
            return 0;
        }
    }
}
