package com.velnenor.agent.egfw.spi.platform;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A typed list of key-value pairs.
 * 
 *
 */
public class DataHolder implements Serializable {

    /**
     * Changing this value breaks deserialization of previously serialized holders.
     */
    private static final long serialVersionUID = -869717572979374474L;
    /**
     * Constant that should be used when the holder content never expires.
     */
    private static final Date NEVER_EXPIRES = new Date(-1);

    /**
     * Canned empty DataHolder, should be used wherever there is a need for an "empty data holder",
     * e.g. as a default parameter. Its content and expiration date cannot be changed.
     */
    public static final DataHolder EMPTY = new DataHolder() {
        public Date getExpirationDate() {
            // Returns a fresh copy, so callers can never mutate the shared date.
            return new Date(super.getExpirationDate().getTime());
        }

        public void setExpirationDate(Date date) {
            throw new UnsupportedOperationException();
        }
    };

    static {
        // Runs after EMPTY is built, because the field initializer first gives it a modifiable
        // map.
        EMPTY.mHolder = Collections.unmodifiableMap(new HashMap<String, Object>());
    }

    /**
     * List of the key-values pairs stored in the data holder.
     */
    private Map<String, Object> mHolder = new HashMap<String, Object>();
    private Date mExpirationDate = NEVER_EXPIRES;

    public DataHolder() {
    }

    /**
     * Shallow copy: a new map and a new date, but the value objects are shared with the source.
     */
    public DataHolder(DataHolder copy) {
        mHolder = new HashMap<String, Object>(copy.mHolder);
        mExpirationDate = new Date(copy.mExpirationDate.getTime());
    }

    /**
     * Clears the data holder.
     */
    public void clear() {
        mHolder.clear();
    }

    /**
     * Returns true if the given key exists in the data holder and false otherwise.
     * 
     * @param key
     *            searched key.
     * @return true if this data holder contains the given key, false otherwise.
     */
    public boolean containsKey(final String key) {
        return mHolder.containsKey(key);
    }

    /**
     * Return if two DataHolder has equal contents.
     * 
     * @param o
     *            DataHolder to compare.
     * @return true if the data holder contains equal keys/values.
     */
    public boolean equals(Object o) {
        // Compares the maps only; the expiration date takes no part in equality or in hashCode.
        if (!(o instanceof DataHolder))
            return false;
        return mHolder.equals(((DataHolder) o).mHolder);

    }

    /**
     * Returns the value of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned
     * @return value of the key.
     */
    public Object get(final String key) {
        return mHolder.get(key);
    }

    /**
     * Returns the value as a boolean of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or false if the value is not a boolean.
     */
    public boolean getBoolean(final String key) {
        Object o = mHolder.get(key);
        // Missing keys and wrong types both give false, so a stored false cannot be told from an
        // absent key without containsKey.
        if (!(o instanceof Boolean))
            return false;
        else
            return (Boolean) o;
    }

    /**
     * Returns the value as a byte of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or 0 if the value is not a byte.
     */
    public byte getByte(final String key) {
        Object o = mHolder.get(key);
        // Exact type only: an Integer 5 stored under this key gives 0, not 5.
        if (!(o instanceof Byte))
            return 0;
        else
            return (Byte) o;
    }

    /**
     * Returns the value as a double of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or 0 if the value is not a double.
     */
    public double getDouble(final String key) {
        Object o = mHolder.get(key);
        if (!(o instanceof Double))
            return 0;
        else
            return (Double) o;
    }

    /**
     * Gets the expiration date of the DataHolder. The default value is NEVER_EXPIRES.
     * 
     * @return The expiration date of the DataHolder.
     */
    public Date getExpirationDate() {
        // Defensive copy; changing the returned Date does not alter the holder.
        return new Date(mExpirationDate.getTime());
    }

    /**
     * Returns the value as a float of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or 0 if the value is not a float.
     */
    public float getFloat(final String key) {
        Object o = mHolder.get(key);
        if (!(o instanceof Float))
            return 0;
        else
            return (Float) o;

    }

    /**
     * Returns the value as an int of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or 0 if the value is not an int.
     */
    public int getInt(final String key) {
        Object o = mHolder.get(key);
        if (!(o instanceof Integer))
            return 0;
        else
            return (Integer) o;

    }

    /**
     * Returns the value as a long of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or 0 if the value is not a long.
     */
    public long getLong(final String key) {
        Object o = mHolder.get(key);
        if (!(o instanceof Long))
            return 0;
        else
            return (Long) o;
    }

    /**
     * Returns the value of the key from the data holder as a Serializable or null if the value is
     * not serializable.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or null if the value is not a Serializable.
     */
    public Object getSerializable(final String key) {
        Object o = mHolder.get(key);
        if (!(o instanceof Serializable))
            return null;
        else
            return o;
    }

    /**
     * Returns the value as a string of the key from the data holder.
     * 
     * @param key
     *            key which value is being returned.
     * @return value of the key, or null if the value is not a string.
     */
    public String getString(final String key) {
        Object o = mHolder.get(key);
        if (!(o instanceof String))
            return null;
        else
            return (String) o;
    }

    @Override
    public int hashCode() {
        return mHolder.hashCode();
    }

    /**
     * Is the data holder empty?
     */
    public boolean isEmpty() {
        return mHolder.isEmpty();
    }

    /**
     * Returns the set of keys contained in this DataHolder.
     * 
     * @return a set containing the keys in this DataHolder.
     */
    public Set<String> keySet() {
        // Live view of the map: removing through it removes entries from the holder.
        return mHolder.keySet();
    }

    /**
     * Puts one boolean value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putBoolean(final String key, final boolean value) {
        mHolder.put(key, value);
    }

    /**
     * Puts one byte value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putByte(final String key, final byte value) {
        mHolder.put(key, value);
    }

    /**
     * Puts one double value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putDouble(final String key, final double value) {
        mHolder.put(key, value);
    }

    /**
     * Puts one float value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putFloat(final String key, final float value) {
        mHolder.put(key, value);
    }

    /**
     * Puts one int value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putInt(final String key, final int value) {
        mHolder.put(key, value);
    }

    /**
     * Puts one long value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putLong(final String key, final long value) {
        mHolder.put(key, value);
    }

    /**
     * Puts one Serializable value in the data holder. If the value is not serializable, an
     * IllegalArgumentException is thrown
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     * @throws IllegalArgumentException
     *             if value is not serializable
     */
    public void putSerializable(String key, final Object value) {
        // A null value is rejected too, since null is not an instance of Serializable.
        if (value instanceof Serializable) {
            mHolder.put(key, value);
        } else {
            throw new IllegalArgumentException("Value must be serializable!");
        }
    }

    /**
     * Puts one String value in the data holder.
     * 
     * @param key
     *            name of the key.
     * @param value
     *            to be put in the data holder.
     */
    public void putString(final String key, final String value) {
        // A null value is stored as is; getString then returns null, and containsKey returns true.
        mHolder.put(key, value);
    }

    /**
     * Removes a key from the data holder.
     * 
     * @param key
     *            the key that should be removed.
     */
    public void remove(final String key) {
        mHolder.remove(key);
    }

    /**
     * Sets the expiration date.
     * 
     * @param date
     *            the expiration date of the content of the DataHolder.
     */
    public void setExpirationDate(final Date date) {
        // Copies the date, so later changes by the caller do not affect the holder. A null date
        // throws NullPointerException.
        mExpirationDate = new Date(date.getTime());
    }

}
