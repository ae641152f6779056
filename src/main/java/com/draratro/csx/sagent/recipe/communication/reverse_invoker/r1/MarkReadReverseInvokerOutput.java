/*
 * Wraps a boolean execution flag fixed at construction; unlike the other flag outputs here, it has
 * no setter.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MarkReadReverseInvokerOutput implements Transportable {

    private boolean mExecFlg;

    /**
     * This private no-argument constructor leaves the flag false.
     */
    @SuppressWarnings("unused")
    private MarkReadReverseInvokerOutput() {
    }

    public MarkReadReverseInvokerOutput(boolean execFlg) {
        mExecFlg = execFlg;
    }

    public boolean isExecFlg() {
        return mExecFlg;
    }
}
