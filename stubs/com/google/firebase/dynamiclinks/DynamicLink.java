package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Stands in for Firebase's {@code DynamicLink}: a long link under the app's link domain that
 * carries the deep link and the app parameters as query parameters.
 */
public final class DynamicLink {

    static final String PARAM_LINK = "link";

    private final Uri mUri;

    private DynamicLink(Uri uri) {
        mUri = uri;
    }

    /**
     * Returns the long link.
     *
     * @return the link
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Parameters for opening the link on Android.
     */
    public static final class AndroidParameters {

        private final String mPackageName;

        private AndroidParameters(String packageName) {
            mPackageName = packageName;
        }

        /**
         * Builds Android parameters.
         */
        public static final class Builder {

            private final String mPackageName;

            /**
             * Starts the parameters of the given app.
             *
             * @param packageName the app's package
             */
            public Builder(String packageName) {
                mPackageName = packageName;
            }

            /**
             * Builds the parameters.
             *
             * @return the parameters
             */
            public AndroidParameters build() {
                return new AndroidParameters(mPackageName);
            }
        }
    }

    /**
     * Parameters for opening the link on iOS.
     */
    public static final class IosParameters {

        private final String mBundleId;

        private final Uri mFallbackUrl;

        private IosParameters(String bundleId, Uri fallbackUrl) {
            mBundleId = bundleId;
            mFallbackUrl = fallbackUrl;
        }

        /**
         * Builds iOS parameters.
         */
        public static final class Builder {

            private final String mBundleId;

            private Uri mFallbackUrl;

            /**
             * Starts the parameters of the given app.
             *
             * @param bundleId the app's bundle ID
             */
            public Builder(String bundleId) {
                mBundleId = bundleId;
            }

            /**
             * Sets the page opened when the app is not installed.
             *
             * @param fallbackUrl the page
             * @return this builder
             */
            public Builder setFallbackUrl(Uri fallbackUrl) {
                mFallbackUrl = fallbackUrl;
                return this;
            }

            /**
             * Builds the parameters.
             *
             * @return the parameters
             */
            public IosParameters build() {
                return new IosParameters(mBundleId, mFallbackUrl);
            }
        }
    }

    /**
     * Builds a link.
     */
    public static final class Builder {

        private Uri mLink;

        private String mDomainUriPrefix;

        private AndroidParameters mAndroidParameters;

        private IosParameters mIosParameters;

        private Uri mLongLink;

        Builder() {
        }

        /**
         * Sets the deep link the link opens.
         *
         * @param link the deep link
         * @return this builder
         */
        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        /**
         * Sets the app's link domain, e.g. https://example.page.link.
         *
         * @param domainUriPrefix the domain
         * @return this builder
         */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        /**
         * Sets the Android parameters.
         *
         * @param parameters the parameters
         * @return this builder
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            mAndroidParameters = parameters;
            return this;
        }

        /**
         * Sets the iOS parameters.
         *
         * @param parameters the parameters
         * @return this builder
         */
        public Builder setIosParameters(IosParameters parameters) {
            mIosParameters = parameters;
            return this;
        }

        /**
         * Sets a ready long link to shorten instead of the parts.
         *
         * @param longLink the long link
         * @return this builder
         */
        public Builder setLongLink(Uri longLink) {
            mLongLink = longLink;
            return this;
        }

        /**
         * Builds the long link from the parts.
         *
         * @return the link
         */
        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = Uri.parse(mDomainUriPrefix).buildUpon().path("/");
            if (mLink != null) {
                builder.appendQueryParameter(PARAM_LINK, mLink.toString());
            }
            if (mAndroidParameters != null) {
                builder.appendQueryParameter("apn", mAndroidParameters.mPackageName);
            }
            if (mIosParameters != null) {
                builder.appendQueryParameter("ibi", mIosParameters.mBundleId);
                if (mIosParameters.mFallbackUrl != null) {
                    builder.appendQueryParameter("ifl", mIosParameters.mFallbackUrl.toString());
                }
            }
            return new DynamicLink(builder.build());
        }

        /**
         * Makes the link to share. There is no shortening service, so it is the long link
         * itself (the one set with {@link #setLongLink}, else the one built from the parts).
         *
         * @return a completed task
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Task<ShortDynamicLink> task = new Task<>();
            task.setResult(new ShortDynamicLink(mLongLink != null ? mLongLink : buildDynamicLink().getUri()));
            return task;
        }
    }
}
