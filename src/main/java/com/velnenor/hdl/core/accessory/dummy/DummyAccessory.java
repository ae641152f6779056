/*
 * Implements Accessory with no behaviour: registering listeners, posting, connecting and closing
 * do nothing, the accessory always reports itself as disconnected, its name and address are null,
 * and address matching compares against a fixed constant.
 */
package com.velnenor.hdl.core.accessory.dummy;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.SendStatusListener;

/**
 * This is a dummy blank implementation of an accessory.
 */
public class DummyAccessory<T> implements Accessory<T> {

    private static final String ACCESSORY_NAME = "";

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener listener) {

    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener listener) {

    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> listener) {

    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> listener) {

    }

    @Override
    public void post(T message) {

    }

    @Override
    public void post(T message, SendStatusListener listener) {

    }

    @Override
    public boolean isConnected() {
        // Fixed at false, since connect has no effect.
        return false;
    }

    @Override
    public void connect() {

    }

    @Override
    public void close() {

    }

    @Override
    public String getName() {
        // Callers get null from both getName and getAddress, so they must cope with a missing name
        // and address.
        return null;
    }

    @Override
    public AccessoryAddress getAddress() {
        return null;
    }

    @Override
    public boolean sameAddress(String address) {
        // Calling equals on the constant rather than on the argument means a null address returns
        // false instead of throwing.
        return ACCESSORY_NAME.equals(address);
    }

}
