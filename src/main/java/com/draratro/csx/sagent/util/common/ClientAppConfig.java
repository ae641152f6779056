package com.draratro.csx.sagent.util.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Possible results implies;
 * <p>
 * <h3>SUCCEEDED</h3>
 * Completed successfully. A success result carries a ShowHelpConfig.
 *
 * <h3>FAILED</h3>
 * Failed; no ShowHelpConfig is carried.
 */
public class ClientAppConfig extends ServiceInfo {

    public static enum ResultType implements Transportable {
        SUCCEEDED, FAILED;
    }

    /**
     * Invariant: SUCCEEDED always comes with a non-null config, and FAILED with null.
     */
    private final ResultType mResult;

    private final ShowHelpConfig mShowHelpConfig;

    /**
     * The no-argument form is the failure result.
     */
    public ClientAppConfig() {
        mResult = ResultType.FAILED;
        mShowHelpConfig = null;
    }

    /**
     * A null config throws NullPointerException here, so a success never carries null.
     */
    public ClientAppConfig(final ShowHelpConfig showHelpConfig) {
        mShowHelpConfig = Preconditions.checkNotNull(showHelpConfig);
        mResult = ResultType.SUCCEEDED;
    }

    public ResultType getResult() {
        return mResult;
    }

    public ShowHelpConfig getShowHelpConfig() {
        return mShowHelpConfig;
    }
}
