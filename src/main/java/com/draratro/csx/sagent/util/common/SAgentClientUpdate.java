/*
 * Carries a list of update entries and answers whether any entry demands an update.
 */
package com.draratro.csx.sagent.util.common;

import java.util.List;

public class SAgentClientUpdate extends ServiceInfo {
    private final List<SAgentClientUpdateInfo> mUpdateList;

    public SAgentClientUpdate(final List<SAgentClientUpdateInfo> updateInfo) {
        // Keeps the caller's list reference. The list may be null, which both query methods treat
        // as no entries.
        mUpdateList = updateInfo;
    }

    public List<SAgentClientUpdateInfo> getUpdateList() {
        return mUpdateList;
    }

    /**
     * Scans the list and stops at the first entry marked REQUIRE_UPDATE. A null or empty list
     * gives false, and for example [LATEST_VERSION, REQUIRE_UPDATE] gives true.
     */
    public boolean hasRquireUpdate() {
        boolean hasRquireUpdate = false;
        if (!hasUpdateInfo()) {
            return hasRquireUpdate;
        }
        for (final SAgentClientUpdateInfo info : mUpdateList) {
            if (info.getCompatibility() == SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE) {
                hasRquireUpdate = true;
                break;
            }
        }
        return hasRquireUpdate;
    }

    public boolean hasUpdateInfo() {
        return (mUpdateList != null && mUpdateList.size() > 0);
    }
}
