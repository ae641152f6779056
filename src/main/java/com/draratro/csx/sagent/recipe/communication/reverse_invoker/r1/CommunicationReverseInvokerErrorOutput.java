/*
 * Carries an error result whose kind is fixed at construction, plus a contact item count that is
 * set separately and stays 0 until setContactItemCount is called.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class CommunicationReverseInvokerErrorOutput implements Transportable {
    /**
     * Only one error kind is defined.
     */
    public static enum ReverseInvokerErrorType implements Transportable {
        CONTACT_SIZE_LIMIT,
    }

    private ReverseInvokerErrorType mErrorType;
    private int mContactItemCount;

    public CommunicationReverseInvokerErrorOutput(ReverseInvokerErrorType errorType) {
        mErrorType = errorType;
    }

    public int getContactItemCount() {
        return mContactItemCount;
    }

    public ReverseInvokerErrorType getReverseInvokerErrorType() {
        return mErrorType;
    }

    public void setContactItemCount(int contactItemCount) {
        mContactItemCount = contactItemCount;
    }
}
