/*
 * Builds character add-on items for the add-on factory base class. The license key for each item
 * is the item id's package name, and each new item starts with a license state of UNKNOWN.
 */
package com.velnenor.agent.asset.core.addon.item.character;

import android.content.Context;

import com.velnenor.agent.asset.core.addon.item.AddonFactory;
import com.velnenor.agent.asset.core.addon.item.AddonItem;
import com.velnenor.agent.asset.core.addon.item.AddonItemId;
import com.velnenor.agent.asset.core.license.LicenseChecker;
import com.velnenor.agent.asset.core.license.LicenseState;
import com.velnenor.agent.asset.validation.ApkLicenseItemId;

public class CharacterAddonFactory extends AddonFactory {

    public CharacterAddonFactory(final Context context, final LicenseChecker licenseChecker) {
        super(context, licenseChecker);
    }

    @Override
    protected AddonItem createItem(final AddonItemId itemId) {
        // The license key holds only the package name, so two item ids with the same package give
        // equal keys.
        ApkLicenseItemId apkItemId = ApkLicenseItemId.of(itemId.getPackageName());
        // Can return null when the add-on package or either of its character string resources
        // cannot be found.
        return CharacterAddonItem.create(getContext(), itemId, new LicenseState(apkItemId));
    }
}
