/*
 * Describes one client's update status: a compatibility level, an update URI and a package name.
 * All three are set through setters after construction, and toString prints them.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class SAgentClientUpdateInfo extends ServiceInfo {
    /**
     * Compatibility levels tagged with integer IDs 0 to 3. convertType maps an ID back to its
     * constant.
     */
    public static enum ClientCompatibility implements Transportable {
        UNKNOWN(0), LATEST_VERSION(1), NEW_VERSION_AVAILABLE(2), REQUIRE_UPDATE(3);

        public static ClientCompatibility convertType(final int id) {
            // Any unknown ID, such as 9, falls back to UNKNOWN, so the result is never null.
            final ClientCompatibility defaultRet = UNKNOWN;
            for (final ClientCompatibility type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return defaultRet;
        }

        private final int mId;

        private ClientCompatibility(final int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    };

    /**
     * Starts as UNKNOWN, so toString's name() call works before setCompatibility runs. Calling
     * setCompatibility(null) would make toString throw NullPointerException.
     */
    private ClientCompatibility mCompatibility = ClientCompatibility.UNKNOWN;

    /**
     * Stays null until setClientUpdateUri is called. toString prints it as null in that case, and
     * the same goes for the package name.
     */
    private String mClientUpdateUri;

    private String mPackageName;

    public String getClientUpdateUri() {
        return mClientUpdateUri;
    }

    public ClientCompatibility getCompatibility() {
        return mCompatibility;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setClientUpdateUri(final String clientUpdateuri) {
        mClientUpdateUri = clientUpdateuri;
    }

    public void setCompatibility(final ClientCompatibility compatibility) {
        mCompatibility = compatibility;
    }

    public void setPackageName(final String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {
        // Output looks like {mCompatibility:REQUIRE_UPDATE,mClientUpdateUri:...,mPackageName:...}.
        final StringBuilder builder = new StringBuilder();
        builder.append("{mCompatibility:");
        builder.append(mCompatibility.name());
        builder.append(",mClientUpdateUri:");
        builder.append(mClientUpdateUri);
        builder.append(",mPackageName:");
        builder.append(mPackageName);
        builder.append("}");
        return builder.toString();
    }
}
