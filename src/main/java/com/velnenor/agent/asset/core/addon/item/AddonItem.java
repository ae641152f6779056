package com.velnenor.agent.asset.core.addon.item;

import com.velnenor.agent.asset.core.license.LicenseState;

/**
 * An add-on item together with the result of its license check. Items are immutable: a new
 * license state gives a new item through {@link #rebind(LicenseState)}.
 */
public abstract class AddonItem extends com.velnenor.agent.asset.addon.AddonItem<AddonItemId> {

    private final LicenseState mLicenseState;

    protected AddonItem(final AddonItemId itemId, final LicenseState licenseState) {
        super(itemId);
        mLicenseState = licenseState;
    }

    /**
     * Returns the id of this item.
     */
    public AddonItemId getItemId() {
        return getAddonId();
    }

    /**
     * Returns the license state this item was built with.
     */
    public LicenseState getLicenseState() {
        return mLicenseState;
    }

    /**
     * Returns a copy of this item carrying the given license state.
     */
    public abstract AddonItem rebind(LicenseState licenseState);

    @Override
    public String toString() {
        return "AddonItem{" + super.toString() + ", mLicenseState=" + mLicenseState + '}';
    }
}
