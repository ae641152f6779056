package com.velnenor.hdl.core.accessory;

/**
 * Supplies the current accessory and reports when it changes.
 */
public interface AccessoryProvider<T> {

    /**
     * Returns the latest accessory.
     *
     * @return the latest accessory.
     */
    Accessory<T> getLastAccessory();

    /**
     * Listener is told when a new accessory replaces the last one.
     */
    void registerAccessoryListener(AccessoryListener<T> listener);

    void unregisterAccessoryListener(AccessoryListener<T> listener);
}
