package com.velnenor.hdl.core.accessory;

import com.velnenor.hdl.core.storage.PersistentStorage;

/**
 * Keeps the accessory address in a {@link PersistentStorage}, so the last bonded accessory is
 * known again after a restart.
 */
public class PersistentAccessoryAddressStorage implements AccessoryAddressStorage {

    private static final String KEY_ACCESSORY_ADDRESS = "hdl_accessory_address";

    private final PersistentStorage mStorage;

    /**
     * @param storage the storage the address is kept in.
     */
    public PersistentAccessoryAddressStorage(PersistentStorage storage) {
        mStorage = storage;
    }

    @Override
    public void putAddress(AccessoryAddress address) {
        mStorage.putString(KEY_ACCESSORY_ADDRESS, address.toString());
    }

    /**
     * @return the stored address, or null when none is stored.
     */
    @Override
    public AccessoryAddress getAddress() {
        String address = mStorage.getString(KEY_ACCESSORY_ADDRESS, (String) null);
        return address == null ? null : new AccessoryAddress(address);
    }

    @Override
    public void clearAddress() {
        mStorage.clear(KEY_ACCESSORY_ADDRESS);
    }
}
