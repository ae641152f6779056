/*
 * Wraps one condition string, passed through unchanged and possibly null, as a Transportable input
 * for the message-read reverse invoker.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * The Message Read reverse invoker input definition class.
 */
public class MessageReadReverseInvokerInput implements Transportable {

    private String mCondition;

    public MessageReadReverseInvokerInput(String condition) {
        this.mCondition = condition;
    }

    public String getCondition() {
        return mCondition;
    }
}
