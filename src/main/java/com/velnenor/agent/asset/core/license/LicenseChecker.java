/*
 * Contract for asking whether an item's license can be checked, subscribing to its state, forcing
 * a check and unsubscribing. Its close() throws no IOException.
 */
package com.velnenor.agent.asset.core.license;

import java.io.Closeable;

public interface LicenseChecker extends Closeable {

    boolean isSupported(LicensedItem itemId);

    boolean addListenerIfSupported(LicensedItem itemId, LicenseListener listener);

    void checkNow(LicensedItem itemId);

    void removeListener(LicensedItem itemId, LicenseListener listener);

    @Override
    void close();
}
