package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Stands in for Firebase's ServerValue: {@code TIMESTAMP} is the placeholder replaced by the time
 * of the write.
 */
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
