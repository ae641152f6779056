package com.velnenor.agent.asset.core.addon.item;

import com.velnenor.agent.asset.addon.AddonId;

/**
 * Id of an add-on delivered as an APK, keyed by the add-on's package name. Equal ids share one
 * entry in the add-on manager's map.
 */
public final class AddonItemId implements AddonId {

    private final String mPackageName;

    private AddonItemId(final String packageName) {
        mPackageName = packageName;
    }

    /**
     * Returns the id of the add-on package with the given name; the name must not be null.
     */
    public static AddonItemId fromPackageName(final String packageName) {
        if (packageName == null) {
            throw new NullPointerException("packageName");
        }
        return new AddonItemId(packageName);
    }

    /**
     * Returns the package name of the add-on.
     */
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AddonItemId)) {
            return false;
        }
        return mPackageName.equals(((AddonItemId) o).mPackageName);
    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode();
    }

    @Override
    public String toString() {
        return "AddonItemId{mPackageName='" + mPackageName + "'}";
    }
}
