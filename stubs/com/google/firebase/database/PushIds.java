package com.google.firebase.database;

import java.security.SecureRandom;

/**
 * Stands in for Firebase's push id generator: 20 characters, 8 from the time in milliseconds and
 * 12 random ones, so ids created later sort after earlier ones (the random part counts up within
 * one millisecond).
 */
final class PushIds {

    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long sLastTime;
    private static final int[] sLastRandom = new int[12];

    private PushIds() {
    }

    static synchronized String next() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == sLastTime;
        sLastTime = now;
        char[] id = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            id[i] = CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                sLastRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && sLastRandom[i] == 63) {
                sLastRandom[i] = 0;
                i--;
            }
            if (i >= 0) {
                sLastRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = CHARS.charAt(sLastRandom[i]);
        }
        return new String(id);
    }
}
