package com.velnenor.hdl.core.accessory;

/**
 * Stores an accessory address.
 */
public interface AccessoryAddressStorage {

    /**
     * Stores an accessory address.
     *
     * @param address the new address.
     */
    void putAddress(AccessoryAddress address);

    /**
     * Returns the stored accessory address.
     *
     * @return the stored accessory address.
     */
    AccessoryAddress getAddress();

    /**
     * Removes any stored accessory address.
     */
    void clearAddress();
}
