package com.velnenor.hdl.core.accessory.bluetooth;

/**
 * Bonds (pairs) Bluetooth accessories and reports each accessory that ends up bonded.
 */
public interface BluetoothBonder {

    /**
     * Told when an accessory has been bonded.
     */
    interface BondListener {

        /**
         * @param name the accessory's name (may be null).
         * @param address the accessory's Bluetooth address.
         */
        void onBonded(String name, String address);
    }

    /**
     * @return true if the device with this address is bonded.
     */
    boolean isBonded(String address);

    /**
     * Starts bonding the device with this address.
     */
    void bond(String address);

    /**
     * Starts bonding the device with this address, taking the given name for it.
     */
    void bond(String address, String name);

    /**
     * Stops reacting to bond state broadcasts.
     */
    void disableReceiver();

    /**
     * Reacts to bond state broadcasts again.
     */
    void enableReceiver();

    void setBondListener(BondListener listener);
}
