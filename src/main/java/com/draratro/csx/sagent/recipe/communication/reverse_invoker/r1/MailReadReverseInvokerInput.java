/*
 * Carries a single condition string for a mail read request, fixed at construction with no setter.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MailReadReverseInvokerInput implements Transportable {

    private String mCondition;

    public MailReadReverseInvokerInput(String condition) {
        mCondition = condition;
    }

    public String getCondition() {
        return mCondition;
    }
}
