/*
 * One license check backend. The composite sends checkNow and addListener only to a backend whose
 * isSupported2 accepts the item.
 */
package com.velnenor.agent.asset.core.license;

import java.io.Closeable;

public interface SingleLicenseChecker extends Closeable {

    boolean isSupported2(LicensedItem itemId);

    void checkNow(LicensedItem itemId);

    void removeListener(LicensedItem itemId, LicenseListener listener);

    void addListener(LicensedItem itemId, LicenseListener listener);
}
