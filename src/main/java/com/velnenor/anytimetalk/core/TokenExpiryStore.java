package com.velnenor.anytimetalk.core;

import android.content.Context;

/**
 * Keeps, per room, the time at which the network traversal token should be refreshed, in its own
 * preferences file. A room with nothing stored reads as 0.
 */
class TokenExpiryStore extends PreferencesStore {

    private static final String PREFIX = "nw_token_expires";

    TokenExpiryStore(Context context) {
        super(context, "com.velnenor.anytimetalk.core_nw_token_expires");
    }

    /**
     * Stores the refresh time of the room's token.
     */
    void putExpiry(String roomId, long expires) {
        putLong(PREFIX, roomId, expires);
    }

    /**
     * Returns the refresh time of the room's token, 0 when none is stored.
     */
    long getExpiry(String roomId) {
        return getLong(PREFIX, roomId);
    }

    /**
     * Forgets the room's refresh time.
     */
    void removeExpiry(String roomId) {
        remove(PREFIX, roomId);
    }

    /**
     * Forgets every room's refresh time.
     */
    void clear() {
        clearAll();
    }
}
