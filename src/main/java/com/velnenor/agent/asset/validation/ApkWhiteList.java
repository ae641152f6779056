package com.velnenor.agent.asset.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * A class representing a white list of APK and their corresponding signature hashes
 * encoded in hex.
 */
public final class ApkWhiteList {
    /**
     * A data class representing an item in the {@link ApkWhiteList}.
     */
    public static class Item {
        private final String mApkPackageName;
        private final String mSignatureHash;

        /**
         * Create a new {@link ApkWhiteList} item consisting of white listed certificate
         * signature hash for any application.
         * @param signatureHash is the hex encoded signature hash.
         */
        public Item(final String signatureHash) {
            // Package names are compared literally, so a real package named ANY_APK_PACKAGE would
            // also match wildcard items.
            this("ANY_APK_PACKAGE", signatureHash);
        }

        /**
         * Create a new {@link ApkWhiteList} item.
         * @param apkPackageName is the name of the APK package.
         * @param signatureHash is the hex encoded signature hash associated with the APK package.
         */
        public Item(final String apkPackageName, final String signatureHash) {
            mApkPackageName = apkPackageName;
            // Spaces are stripped so a hash written in spaced groups still equals the unspaced hex
            // passed to isAllowed; other separators and letter case are kept as they are.
            mSignatureHash = signatureHash.replaceAll(" ", "");
        }

        @Override
        public String toString() {
            return "Item{" +
                    "mApkPackageName='" + mApkPackageName + '\'' +
                    ", mSignatureHash='" + mSignatureHash + '\'' +
                    '}';
        }
    }

    /**
     * A builder for {@link ApkWhiteList}.
     */
    public static final class Builder {
        private final List<Item> mItems = new ArrayList<>();

        private Builder() {}

        /**
         * Create an {@link ApkWhiteList} instance.
         * @return an {@link ApkWhiteList} instance.
         */
        public ApkWhiteList build() {
            return new ApkWhiteList(mItems);
        }

        /**
         * Add an item to the white list.
         * @param item is the {@link Item} to add.
         * @return this.
         */
        public Builder add(final Item item) {
            mItems.add(item);
            return this;
        }
    }

    /**
     * Create a new instance of {@link Builder}.
     * @return an {@link Builder} instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    private final List<Item> mItems;

    /**
     * The builder's own list is kept, not copied, so items added to the builder after build() also
     * appear in this list.
     */
    private ApkWhiteList(final List<Item> items) {
        mItems = items;
    }

    /**
     * Check if a given APK is inside the white list or not.
     * @param apk is the {@link ApkLicenseItemId} pointing to the package to check.
     * @param hex is the hex encoded signature hash to check.
     * @return true if the APK is white listed, false otherwise.
     */
    public boolean isAllowed(final ApkLicenseItemId apk, final String hex) {
        for (final Item item: mItems) {
            // Matching is exact and case-sensitive on both the package name and the hex string, so
            // "AB" and "ab" are different hashes.
            if (item.mApkPackageName.equals(apk.getPackageName()) && item.mSignatureHash.equals(hex)) {
                return true;
            }
            // A wildcard item accepts the hash for every package, so a package listed with a
            // different hash is still allowed when a wildcard item has this hash.
            if ("ANY_APK_PACKAGE".equals(item.mApkPackageName) && item.mSignatureHash.equals(hex)) {
                return true;
            }
        }
        // An empty list allows nothing.
        return false;
    }

    @Override
    public String toString() {
        return "ApkWhiteList{" +
                "mItems=" + mItems +
                '}';
    }
}
