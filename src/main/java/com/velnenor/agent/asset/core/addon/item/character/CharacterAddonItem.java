/*
 * Turns an installed add-on package into a character item by reading two named string resources
 * from that package's own context. It can also make copies of an item that carry a new license
 * state. create returns null instead of throwing when the package or either string is missing, so
 * callers must check its result. Items never change once built: rebind and copyWith keep the id,
 * archive name and display name and swap only the license state.
 */
package com.velnenor.agent.asset.core.addon.item.character;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.velnenor.agent.asset.core.addon.item.AddonItem;
import com.velnenor.agent.asset.core.addon.item.AddonItemId;
import com.velnenor.agent.asset.core.license.LicenseState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Character add-on item.
 */
public final class CharacterAddonItem extends AddonItem {

    private static final Logger sLogger = LoggerFactory.getLogger(CharacterAddonItem.class);

    private final String archiveName;
    private final String displayName;

    /**
     * Reached only through create, which has already checked that both strings are non-null, and
     * through copyWith, which reuses this item's names.
     */
    private CharacterAddonItem(final AddonItemId itemId, final LicenseState licenseState,
            final String archiveName, final String displayName) {
        super(itemId, licenseState);
        this.archiveName = archiveName;
        this.displayName = displayName;
    }

    public static CharacterAddonItem create(final Context context, final AddonItemId addonItemId,
            final LicenseState state) {
        String packageName = addonItemId.getPackageName();
        Context addonContext = createAddonContext(context, packageName);
        if (addonContext != null) {
            // Both strings are looked up by resource name inside the add-on's own package. An
            // add-on therefore supplies them as string resources named CHARACTER_ARCHIVE_NAME and
            // CHARACTER_DISPLAY_NAME.
            String archiveName = getString(addonContext, packageName, "CHARACTER_ARCHIVE_NAME");
            String displayName = getString(addonContext, packageName, "CHARACTER_DISPLAY_NAME");
            // If either lookup failed, no item is built. An item with one null name is never
            // returned.
            if (archiveName != null && displayName != null) {
                return new CharacterAddonItem(addonItemId, state, archiveName, displayName);
            }
        }
        return null;
    }

    private static String getString(final Context addonContext, final String packageName,
            final String resourceName) {
        sLogger.debug("getString() : packageName={}, resourceName={}, addonContext={}",
                packageName, resourceName, addonContext);
        Resources resources = addonContext.getResources();
        // getIdentifier returns 0 when the package has no string resource with that name, and this
        // method treats that as missing.
        int id = resources.getIdentifier(resourceName, "string", packageName);
        if (id == 0) {
            sLogger.warn("getString() : resourceId is 0. packageName={}, resourceName={}",
                    packageName, resourceName);
            return null;
        }
        return resources.getString(id);
    }

    private static Context createAddonContext(final Context context, final String packageName) {
        try {
            // CONTEXT_IGNORE_SECURITY is paired with CONTEXT_INCLUDE_CODE so that the platform
            // does not refuse to load code from a package other than the caller's.
            return context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            sLogger.warn("package not found.", e);
            return null;
        }
    }

    public String getArchiveName() {
        return archiveName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public AddonItem rebind(final LicenseState licenseState) {
        // Delegates to copyWith, so the result is a new instance and this item keeps its old
        // license state.
        return copyWith(licenseState);
    }

    public CharacterAddonItem copyWith(final LicenseState licenseState) {
        return new CharacterAddonItem(getItemId(), licenseState, archiveName, displayName);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CharacterAddonItem{");
        builder.append("super=").append(super.toString());
        builder.append(", mArchiveName='").append(archiveName).append('\'');
        // The labels here differ from the field names, so log lines do not match the code's names
        // exactly.
        builder.append(", mDisplayNames='").append(displayName).append('\'');
        builder.append('}');
        return builder.toString();
    }
}
