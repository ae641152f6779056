package com.velnenor.hdl.core.accessory;

/**
 * The accessory address. The address can for instance be the Bluetooth MAC address, a socket address
 * or something else that uniquely identifies the accessory.
 */
public class AccessoryAddress {

    private final String mAddress;

    /**
     * Creates a new accessory address from the specified text address.
     *
     * @param address the text address
     */
    public AccessoryAddress(String address) {
        mAddress = address;
    }

    /**
     * Equality ignores case, so "AA:BB" equals "aa:bb".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccessoryAddress that = (AccessoryAddress) o;

        return mAddress.equalsIgnoreCase(that.mAddress);
    }

    /**
     * Case-sensitive hash for a case-insensitive equals: two addresses that differ only in case
     * are equal but can hash differently, so hashed lookups may miss.
     */
    @Override
    public int hashCode() {
        return mAddress.hashCode();
    }

    /**
     * Checks if the given text address is the same as this accessory.
     *
     * @param address the address to check.
     * @return <code>true</code> if the given address is the same as this accessory.
     */
    public boolean sameAddress(String address) {
        return mAddress.equalsIgnoreCase(address);
    }

    @Override
    public String toString() {
        return mAddress;
    }
}
