/*
 * Callback told which accessory has replaced the previous current one.
 */
package com.velnenor.hdl.core.accessory;

public interface AccessoryListener<T> {

    void onNewAccessory(Accessory<T> accessory);
}
