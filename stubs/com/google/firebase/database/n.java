package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/**
 * Stands in for Firebase's ServerValue (shrunk {@code n}): {@code bdw} is the TIMESTAMP
 * placeholder, replaced by the time of the write.
 */
public class n {
    public static final Map<String, String> bdw = Collections.singletonMap(".sv", "timestamp");
}
