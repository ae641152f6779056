/*
 * Builds the AccessoryController instance for one message type.
 */
package com.velnenor.hdl.core.accessory;

public interface AccessoryControllerFactory<T> {

    AccessoryController<T> create();
}
