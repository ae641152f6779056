/*
 * Wraps one boolean execution flag as a transportable result.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class CommunicationReverseInvokerOutput implements Transportable {

    private boolean mExecFlg;

    /**
     * This private no-argument constructor leaves mExecFlg at its default false; the annotation
     * only silences the unused warning.
     */
    @SuppressWarnings("unused")
    private CommunicationReverseInvokerOutput() {
    }

    public CommunicationReverseInvokerOutput(boolean execFlg) {
        mExecFlg = execFlg;
    }

    public boolean isExecFlg() {
        return mExecFlg;
    }

    public void setExecFlg(boolean execFlg) {
        mExecFlg = execFlg;
    }
}
