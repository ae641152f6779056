package com.velnenor.hdl.core.accessory;

/**
 * Represents an accessory that can be connected to by using an {@link AccessoryAddress}.
 */
public interface Accessory<T> extends AccessoryConnection<T> {

    /**
     * Returns the accessory address.
     *
     * @return The accessory address.
     * @see #connect()
     */
    AccessoryAddress getAddress();

    /**
     * Returns the accessory name.
     *
     * @return the accessory name.
     */
    String getName();

    /**
     * Connects to the accessory.
     */
    void connect();

    /**
     * Returns <code>true</code> if the given address is the same as this accessory.
     *
     * @param address the address to check.
     * @return <code>true</code> if the given address is the same as this accessory.
     */
    boolean sameAddress(String address);
}
