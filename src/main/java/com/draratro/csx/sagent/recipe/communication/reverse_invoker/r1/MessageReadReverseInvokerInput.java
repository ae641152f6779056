/*
 * Carries a single condition string for a message read request, set once at construction and never
 * changed.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MessageReadReverseInvokerInput implements Transportable {

    private String mCondition;

    public MessageReadReverseInvokerInput(String condition) {
        mCondition = condition;
    }

    public String getCondition() {
        return mCondition;
    }
}
