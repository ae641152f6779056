/*
 * Callback for license updates. Both methods receive the complete new state snapshot.
 */
package com.velnenor.agent.asset.core.license;

public interface LicenseListener {

    void onLicenseChanged(LicenseState state);

    void onLicenseRemoved(LicenseState state);
}
