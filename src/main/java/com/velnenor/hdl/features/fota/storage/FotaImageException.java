/*
 * Checked exception for firmware image errors, optionally chaining the underlying cause.
 */
package com.velnenor.hdl.features.fota.storage;

public class FotaImageException extends Exception {

    private static final long serialVersionUID = -7275222230430814879L;

    public FotaImageException(String message) {
        super(message);
    }

    public FotaImageException(String message, Throwable e) {
        super(message, e);
    }

}
