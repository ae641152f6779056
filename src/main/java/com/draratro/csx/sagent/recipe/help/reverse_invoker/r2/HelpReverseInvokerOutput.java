/*
 * Transportable result of the r2 help reverse invoker, holding one data string that has no setter.
 */
package com.draratro.csx.sagent.recipe.help.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class HelpReverseInvokerOutput implements Transportable {

    private String mData;

    /**
     * Private no-argument constructor that leaves mData null.
     */
    @SuppressWarnings("unused")
    private HelpReverseInvokerOutput() {
    }

    public HelpReverseInvokerOutput(String data) {
        this.mData = data;
    }

    public String getData() {
        return this.mData;
    }
}
