package com.velnenor.hdl.core.accessory;

/**
 * Creates the accessory instance that matches the specified accessory address and name.
 */
public interface AccessoryFactory<T> {

    /**
     * Returns the accessory for the given name and address.
     */
    Accessory<T> create(String name, AccessoryAddress address);
}
