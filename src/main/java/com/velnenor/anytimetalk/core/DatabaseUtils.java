/*
 * Converts Realtime Database snapshots into small value types and back into maps for writing, and
 * builds the reference for each path under the api2_0 tree. Each fromSnapshot reads the node
 * through readValue or readObjectMap, which log and return null on a type mismatch. It then checks
 * required keys with getTyped and returns null if any is missing or mistyped. The toMap methods
 * substitute the server timestamp placeholder for a zero time. The preset helpers edit a plain map
 * of preset_N keys in place before it is written.
 */
package com.velnenor.anytimetalk.core;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class contains methods for FirebaseDatabase and some classes for storing data.
 */
class DatabaseUtils {
    private static final String LOG_TAG = "t";

    static class NetworkCapability {
        private static final String LOG_TAG = DatabaseUtils.class.getSimpleName() + "#" +
                NetworkCapability.class.getSimpleName();

        private static final String KEY_NET_CAPABLE = "capable";
        private static final String KEY_NET_TYPE = "network_type";
        private static final String KEY_TIME = "time";
        private static final String KEY_DISCONNECTED = "disconnected";

        final boolean capable;
        final NetworkType networkType;
        /**
         * Zero means the time is not known yet; toMap then writes the server timestamp placeholder
         * instead.
         */
        final long time;
        final boolean disconnected;

        /**
         * Leaves time at zero so toMap asks the server to fill it in, and marks the capability as
         * not disconnected.
         */
        NetworkCapability(boolean capable, NetworkType networkType) {
            this(capable, 0, networkType, false);
        }

        NetworkCapability(boolean capable, long time, NetworkType type, boolean disconnected) {
            this.capable = capable;
            this.networkType = type;
            this.time = time;
            this.disconnected = disconnected;
        }

        /**
         * Creates an {@link NetworkCapability} from {@link DataSnapshot}.
         * @param snapshot Node on FirebaseDatabase with the value.
         * @return Object if the value is valid. {@code null} if invalid.
         */
        static NetworkCapability fromSnapshot(DataSnapshot snapshot) {
            Map<String, Object> value = readObjectMap(snapshot);
            if (value == null) {
                return null;
            }

            // Both capable and time are required; a node that is not an object map, or lacks
            // either key, yields null.
            Boolean capable = getTyped(value, KEY_NET_CAPABLE, Boolean.class);
            // The time must come back as a Long, because getTyped does no numeric conversion.
            Long time = getTyped(value, KEY_TIME, Long.class);
            if (capable == null) {
                return null;
            } else if (time == null) {
                return null;
            }

            // A missing or unrecognized network type falls back to UNKNOWN instead of rejecting
            // the snapshot; an unrecognized name is also logged.
            NetworkType networkType = NetworkType.UNKNOWN;
            String networkTypeName = getTyped(value, KEY_NET_TYPE, String.class);
            if (networkTypeName != null) {
                try {
                    networkType = NetworkType.valueOf(networkTypeName);
                } catch (IllegalArgumentException e) {
                    Logger.warn(LOG_TAG,
                            e.toString() + ": unexpected network type: " + networkTypeName);
                }
            }

            // A missing disconnected flag counts as false.
            Boolean disconnected = getTyped(value, KEY_DISCONNECTED, Boolean.class);
            if (disconnected == null) {
                disconnected = Boolean.FALSE;
            }

            return new NetworkCapability(capable, time, networkType, disconnected);
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(2);
            map.put(KEY_NET_CAPABLE, capable);
            // Zero becomes ServerValue.TIMESTAMP so the server writes its own clock; any other
            // time is written as given.
            map.put(KEY_TIME,
                    time == 0 ? ServerValue.TIMESTAMP : time);
            // The enum is stored by name, the same form fromSnapshot parses back with valueOf.
            map.put(KEY_NET_TYPE, networkType != null ? networkType.name() : null);
            return map;
        }
    }

    /**
     * Signal object in FirebaseDatabase.
     * {
     *     "from": ...,
     *     "body": ...,
     *     "sender": ...,
     *     "suffix": ...
     * }
     */
    static class SignalMessage {
        private static final String KEY_FROM = "from";
        private static final String KEY_BODY = "body";
        private static final String KEY_SENDER = "sender";
        private static final String KEY_SUFFIX = "suffix";

        final String from;
        final String body;
        final String sender;
        final String suffix;

        SignalMessage(String from, String body, String sender, String suffix) {
            this.from = from;
            this.body = body;
            this.sender = sender;
            this.suffix = suffix;
        }

        /**
         * Each field comes from its own child, so a missing child yields null. from and body are
         * required, while sender and suffix may stay null.
         */
        static SignalMessage fromSnapshot(DataSnapshot snapshot) {
            String from = readValue(snapshot.child(KEY_FROM), String.class);
            String body = readValue(snapshot.child(KEY_BODY), String.class);
            String sender = readValue(snapshot.child(KEY_SENDER), String.class);
            String suffix = readValue(snapshot.child(KEY_SUFFIX), String.class);
            if (from == null || body == null) {
                return null;
            }
            return new SignalMessage(from, body, sender, suffix);
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(4);
            // All four keys are written, including null ones for an absent sender or suffix.
            map.put(KEY_FROM, from);
            map.put(KEY_BODY, body);
            map.put(KEY_SENDER, sender);
            map.put(KEY_SUFFIX, suffix);
            return map;
        }
    }

    static class BasicMessage {
        final String from;
        final String body;

        BasicMessage(String from, String body) {
            this.from = from;
            this.body = body;
        }

        /**
         * Creates an instance of a specified {@code Class} type from {@link DataSnapshot}.
         * The value should have "from" and "body" keys.
         * {@code Class.class} must have a constructor, which has "from" and "body" parameters.
         *
         * @param snapshot Node with the message value in FirebaseDatabase.
         * @param clazz {@code Class} of type for newInstance() after validation.
         * @param <T> classType
         * @return Specified instance based on the value. Null if invalid.
         */
        static <T> T createFromSnapshot(DataSnapshot snapshot, Class<T> clazz) {
            // The node must be an object map with String values under from and body, otherwise
            // null is returned before any reflection.
            Map<String, Object> value = readObjectMap(snapshot);
            if (value == null) {
                return null;
            }

            String from = getTyped(value, "from", String.class);
            String body = getTyped(value, "body", String.class);

            if (from == null || body == null) {
                return null;
            }

            // The instance is built through a declared constructor taking (String, String), made
            // accessible, and receives from then body in that order. Any reflection failure is
            // logged and yields null.
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor(
                        String.class, String.class);
                constructor.setAccessible(true);
                return constructor.newInstance(from, body);
            } catch (NoSuchMethodException | IllegalAccessException |
                    InstantiationException | InvocationTargetException e) {
                Logger.warning(LOG_TAG, "failed to create instance.", e);
            }

            return null;
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(2);
            map.put("from", from);
            map.put("body", body);
            return map;
        }
    }

    static class TextMessage extends BasicMessage {
        TextMessage(String from, String body) {
            super(from, body);
        }
    }

    /**
     * User presence object in FirebaseDatabase.
     * {
     *     "user_name": ...,
     *     "time": ...
     * }
     */
    static class UserPresence {
        static UserPresence fromSnapshot(DataSnapshot snapshot) {
            // A node with children must hold both a String user_name and a Long time, otherwise
            // null is returned.
            if (snapshot.hasChildren()) {
                Map<String, Object> value = readObjectMap(snapshot);
                if (value == null) {
                    return null;
                }

                String userName = getTyped(value, "user_name", String.class);
                Long time = getTyped(value, "time", Long.class);
                if (userName == null) {
                    return null;
                } else if (time == null) {
                    return null;
                }
                return new UserPresence(userName, time);
            } else {
                // A leaf node yields a presence only when its string is non-empty, holding that
                // name; a null or empty leaf string returns null.
                String userName = readValue(snapshot, String.class);
                if (!TextUtils.isEmpty(userName)) {
                    return new UserPresence(userName);
                }
            }
            return null;
        }

        final String userName;
        final long time;

        UserPresence(String userName) {
            this(userName, 0);
        }

        UserPresence(String userName, long time) {
            this.userName = userName;
            this.time = time;
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>(2);
            map.put("user_name", userName);
            // Zero time is written as the ServerValue.TIMESTAMP placeholder, as in
            // NetworkCapability.toMap().
            map.put("time", time == 0 ? ServerValue.TIMESTAMP : time);
            return map;
        }
    }

    static class IceServer {
        private String uri;
        private String username;
        private String password;
        private Long expiry;

        IceServer(String uri, String username, String password, Long expiry) {
            this.uri = uri;
            this.username = username;
            this.password = password;
            this.expiry = expiry;
        }

        /**
         * No field is required: any missing or mistyped child is left null, so each getter,
         * including the boxed expiry, can return null.
         */
        static IceServer fromSnapshot(DataSnapshot snapshot) {
            String uri = readValue(snapshot.child("uri"), String.class);
            String username = readValue(snapshot.child("username"), String.class);
            String password = readValue(snapshot.child("password"), String.class);
            Long expiry = readValue(snapshot.child("expiry"), Long.class);
            return new IceServer(uri, username, password, expiry);
        }

        Long getExpiry() {
            return expiry;
        }

        String getPassword() {
            return password;
        }

        String getUri() {
            return uri;
        }

        String getUsername() {
            return username;
        }
    }

    /**
     * A preset is a map entry whose key is preset_ followed by a number and whose value is the
     * preset text.
     */
    static class PresetInfo {
        final String text;
        final int presetId;

        PresetInfo(String text, int presetId) {
            this.text = text;
            this.presetId = presetId;
        }

        private static void putPreset(Map<String, Object> value, String text, int presetId) {
            value.put("preset_" + presetId, text);
        }

        /**
         * Finds the lowest id from 1 upwards whose key is absent, removing matched keys from a
         * copy so the map itself is untouched. The loop ends once the copy is empty. Example:
         * preset_1, preset_2, preset_4 give 3; preset_1 and preset_2 leave the copy empty after i
         * reaches 3, so 3 is returned; an empty map gives 1.
         */
        private static int nextPresetId(Map<String, Object> value) {
            List<String> keys = new ArrayList<>(value.keySet());
            int i = 1;
            for (; !keys.isEmpty(); ++i) {
                if (!keys.remove("preset_" + i)) {
                    return i;
                }
            }
            return i;
        }

        static PresetInfo findInSnapshot(DataSnapshot snapshot, String text) {
            return findPreset(readObjectMap(snapshot), text, false);
        }

        /**
         * Returns the first entry whose value equals text and whose key parses as a preset id. An
         * entry with matching text but an unparsable key is skipped, and when removeInvalid is
         * true it is deleted through the iterator. text must be non-null, since equals is called
         * on it. With duplicate texts, the id returned depends on the map's iteration order.
         */
        static PresetInfo findPreset(Map<String, Object> value, String text, boolean removeInvalid) {
            if (value == null) {
                return null;
            }
            for (Iterator<Map.Entry<String, Object>> it = value.entrySet().iterator();
                    it.hasNext();) {
                Map.Entry<String, Object> entry = it.next();
                if (text.equals(entry.getValue())) {
                    Integer presetId = parsePresetId(entry.getKey());
                    if (presetId != null) {
                        return new PresetInfo(text, presetId);
                    } else if (removeInvalid) {
                        it.remove();
                    }
                }
            }
            return null;
        }

        /**
         * Uses id 1 without looking at existing keys, so an entry already under preset_1 is
         * overwritten.
         */
        static void addFirstPreset(Map<String, Object> value, String text) {
            putPreset(value, text, 1);
        }

        static void addPreset(Map<String, Object> value, String text) {
            putPreset(value, text, nextPresetId(value));
        }

        /**
         * Example: preset_12 gives 12, while preset_x or a key without the prefix logs a warning
         * and gives null.
         */
        private static Integer parsePresetId(String key) {
            if (key.startsWith("preset_")) {
                try {
                    return Integer.parseInt(key.substring("preset_".length()));
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
            Logger.warn(LOG_TAG, "Unexpected key of Preset ID: " + key);
            return null;
        }

        /**
         * Removes every entry whose value equals text, not just the first.
         */
        static void removePreset(Map<String, Object> value, String text) {
            for (Iterator<Object> it = value.values().iterator(); it.hasNext();) {
                if (text.equals(it.next())) {
                    it.remove();
                }
            }
        }

        /**
         * The id comes from the snapshot's own key, so the snapshot must be a single preset child
         * rather than the whole preset map.
         */
        static PresetInfo fromSnapshot(DataSnapshot snapshot) {
            String text = readValue(snapshot, String.class);
            Integer presetId = parsePresetId(snapshot.getKey());
            if (text == null || presetId == null) {
                return null;
            }
            return new PresetInfo(text, presetId);
        }

        @Override
        public String toString() {
            return "PresetInfo[" + text + ", presetId=" + presetId + "]";
        }
    }

    /**
     * Signal type for signal path in database.
     */
    enum SignalType {
        JOIN, DIRECT, OFFLINE, NW_TRAVERSAL_INFO;
    }

    /**
     * Type mismatches raised by the SDK are logged and turned into null, so callers treat an
     * unreadable value the same as a missing one.
     */
    static <T> T readValue(DataSnapshot snapshot, Class<T> valueType) {
        try {
            return snapshot.getValue(valueType);
        } catch (com.google.firebase.database.DatabaseException e) {
            Logger.warning(LOG_TAG, "Unexpected value: " + snapshot, e);
            return null;
        }
    }

    /**
     * Returns null for a missing key, a null value or a value of another class. No conversion is
     * attempted, so an Integer where Long is requested gives null.
     */
    static <T> T getTyped(Map<String, Object> map, String key, Class<T> valueType) {
        Object value = map.get(key);
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }

    /**
     * Returns null on a type mismatch, and also when the node holds no data.
     */
    static Map<String, Object> readObjectMap(DataSnapshot snapshot) {
        try {
            return snapshot.getValue(new com.google.firebase.database.GenericTypeIndicator<Map<String, Object>>() {});
        } catch (com.google.firebase.database.DatabaseException e) {
            Logger.warning(LOG_TAG, "Unexpected value: " + snapshot, e);
            return null;
        }
    }

    /**
     * Same as readObjectMap but for the MutableData handed to a transaction.
     */
    static Map<String, Object> readObjectMapFromQuery(com.google.firebase.database.MutableData ref) {
        try {
            return ref.getValue(new com.google.firebase.database.GenericTypeIndicator<Map<String, Object>>() {});
        } catch (com.google.firebase.database.DatabaseException e) {
            Logger.warning(LOG_TAG, "Unexpected value: " + ref, e);
            return null;
        }
    }

    static Map<String, String> readStringMap(DataSnapshot snapshot) {
        try {
            return snapshot.getValue(new com.google.firebase.database.GenericTypeIndicator<Map<String, String>>() {});
        } catch (com.google.firebase.database.DatabaseException e) {
            Logger.warning(LOG_TAG, "Unexpected value: " + snapshot, e);
            return null;
        }
    }

    /**
     * Built on userRef: for example, requestTokenRef("abc") points at
     * api2_0/users/abc/nw_traversal_info/request_token_v2.
     */
    static DatabaseReference requestTokenRef(String accessId) {
        return nwTraversalInfoRef(accessId).child("request_token_v2");
    }

    static DatabaseReference iceServersRef(String accessId) {
        return nwTraversalInfoRef(accessId).child("ice_servers");
    }

    private static DatabaseReference nwTraversalInfoRef(String accessId) {
        return userRef(accessId).child("nw_traversal_info");
    }

    static DatabaseReference userRef(String authUid) {
        return DatabaseHolder.getDatabase().getReference("api2_0/users/").child(authUid);
    }

    static DatabaseReference roomRef(String roomId) {
        return DatabaseHolder.getDatabase().getReference("api2_0/rooms/").child(roomId);
    }

    static DatabaseReference presetInfoRef(String code) {
        return DatabaseHolder.getDatabase().getReference("api2_0/preset_info/").child(code);
    }

    static DatabaseReference roomMembersRef(String roomId) {
        // Room members and access ids are sibling children of the room node, so removing the room
        // node removes both.
        return roomRef(roomId).child("members");
    }

    static DatabaseReference roomAccessIdsRef(String roomId) {
        return roomRef(roomId).child("access_ids");
    }

    /**
     * Signaling for a room lives under api2_0/signaling/<roomId>, split into join, direct and
     * offline_message branches. The last two are further keyed by access id.
     */
    static DatabaseReference joinRef(String roomId) {
        return DatabaseHolder.getDatabase().getReference("api2_0/signaling/").child(roomId).child("join");
    }

    static DatabaseReference directSignalingRef(String roomId, String accessId) {
        return DatabaseHolder.getDatabase().getReference("api2_0/signaling/").child(roomId)
                .child("direct").child(accessId);
    }

    static DatabaseReference offlineMessageRef(String roomId, String accessId) {
        return DatabaseHolder.getDatabase().getReference("api2_0/signaling/").child(roomId)
                .child("offline_message").child(accessId);
    }

    static DatabaseReference analyticsRef() {
        return DatabaseHolder.getDatabase().getReference("api2_0/analytics/");
    }
}
