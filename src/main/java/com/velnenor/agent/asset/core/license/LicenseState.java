/*
 * Immutable snapshot of one item's license result, together with the time in milliseconds when it
 * was taken.
 */
package com.velnenor.agent.asset.core.license;

public class LicenseState {

    private final LicensedItem itemId;
    private final ValidationState state;
    private final long lastCheckedMillis;

    public LicenseState(final LicensedItem itemId) {
        this.itemId = itemId;
        this.state = ValidationState.UNKNOWN;
        // -1 marks a state that was never checked. This value has no getter and appears only in
        // toString.
        this.lastCheckedMillis = -1;
    }

    /**
     * Used for real check results. Callers pass the current time, as ApkLicenseMonitor does with
     * System.currentTimeMillis().
     */
    public LicenseState(final LicensedItem itemId, final ValidationState state,
            final long lastCheckedMillis) {
        this.itemId = itemId;
        this.state = state;
        this.lastCheckedMillis = lastCheckedMillis;
    }

    public ValidationState getState() {
        return state;
    }

    public LicensedItem getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LicenseState{");
        sb.append("mLicenseItemId=").append(itemId);
        sb.append(", mState=").append(state);
        sb.append(", mLastCheckedMillis=").append(lastCheckedMillis);
        sb.append('}');
        return sb.toString();
    }

    /**
     * UNKNOWN is the value a freshly created state holds before any check result exists.
     */
    public enum ValidationState {
        CORRECT,
        INCORRECT,
        UNKNOWN
    }
}
