package com.google.firebase.database;

import java.util.Comparator;

/**
 * Orders child keys as the Firebase Realtime Database does: keys that are 32-bit integers first,
 * in numeric order, then the other keys in string order (push ids therefore sort by time).
 */
final class KeyComparator implements Comparator<String> {

    static final KeyComparator INSTANCE = new KeyComparator();

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        try {
            int v = Integer.parseInt(key);
            return String.valueOf(v).equals(key) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int compare(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        } else if (ia != null) {
            return -1;
        } else if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
