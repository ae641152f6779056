/*
 * Fixed-value InstallCheckResult carrying the overall state, a per-component state list and an
 * older-format result, all stored as given.
 */
package com.velnenor.agent.asset.common.data_install.component;

import com.velnenor.agent.asset.common.data_install.archive.ArchiveSet;
import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;

import java.util.List;

public class DefaultInstallResult implements InstallCheckResult {

    private final InstallState state;
    /**
     * Only stored here; the interface exposes no getter for it.
     */
    private final List<StatefulItem> componentResults;
    private final ArchiveSet legacyResult;

    public DefaultInstallResult(InstallState state,
                                List<StatefulItem> componentResults,
                                ArchiveSet legacyResult)
    {
        this.state = state;
        this.componentResults = componentResults;
        this.legacyResult = legacyResult;
    }

    @Override
    public InstallState getState() {
        return state;
    }

    @Override
    @Deprecated
    public ArchiveSet getLegacyResult() {
        // Null for results built by MultiComponentInstaller2, which always passes null.
        return legacyResult;
    }
}
