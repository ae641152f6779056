package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for WebRTC's MediaConstraints: mandatory and optional key/value pairs.
 */
public class MediaConstraints {

    /** One constraint. */
    public static class KeyValuePair {
        private final String mKey;
        private final String mValue;

        public KeyValuePair(String key, String value) {
            mKey = key;
            mValue = value;
        }

        public String getKey() {
            return mKey;
        }

        public String getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return mKey + ": " + mValue;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    String find(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) {
                return pair.getValue();
            }
        }
        for (KeyValuePair pair : optional) {
            if (pair.getKey().equals(key)) {
                return pair.getValue();
            }
        }
        return null;
    }
}
