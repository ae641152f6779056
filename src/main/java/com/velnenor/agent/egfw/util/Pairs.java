package com.velnenor.agent.egfw.util;

/**
 * Holds a simple key and value pair type.
 */
public final class Pairs {

    /**
     * Only use this class when you need to return a key and a value (without generating a local
     * class just for temporary storage of two-objects.).
     * If the key and value have no meaning, this class should not be used.
     *
     * <p>To initialize a pair:
     * <pre>
     * {@code
     * Pair2 pair = new Pair2(<key>, <value>);
     * }
     * </pre>
     *
     * <p>To get the key and value:
     * <pre>
     * {@code
     * pair.getKey();
     * pair.getValue();
     * }
     * </pre>
     */
    public static class Pair2<K, V> {

        /**
         * Both references are final but may be null. equals and hashCode are not overridden, so
         * two pairs with equal parts are not equal.
         */
        private final K mKey;
        private final V mValue;

        /**
         * Creates a new {@link Pair2}.
         *
         * @param key the first object in the pair.
         * @param value the second object in the pair.
         */
        public Pair2(K key, V value) {
            mKey = key;
            mValue = value;
        }

        /**
         * Gets the key.
         *
         * @return key of this pair.
         */
        public K getKey() {
            return mKey;
        }

        /**
         * Gets the value.
         *
         * @return value of this pair.
         */
        public V getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            // String concatenation prints a null key or value as "null".
            return "Key: " + mKey + " Value: " + mValue;
        }
    }
}
