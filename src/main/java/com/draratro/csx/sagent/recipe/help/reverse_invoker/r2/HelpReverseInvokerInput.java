/*
 * Mutable Transportable wrapper carrying a single HelpReverseInvokerCommand, set at construction
 * and replaceable later through setCommandType, which stores any value, null included, without a
 * check.
 */
package com.draratro.csx.sagent.recipe.help.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class HelpReverseInvokerInput implements Transportable {

    private HelpReverseInvokerCommand mCommandType;

    public HelpReverseInvokerInput(HelpReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    public HelpReverseInvokerCommand getCommandType() {
        return this.mCommandType;
    }

    public void setCommandType(HelpReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }
}
