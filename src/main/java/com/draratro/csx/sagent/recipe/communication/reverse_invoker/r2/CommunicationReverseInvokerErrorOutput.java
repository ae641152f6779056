/*
 * Signals a failed reverse invocation by pairing the required history item with an error type. An
 * optional contact count can be set after construction for the caller to read back.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

public class CommunicationReverseInvokerErrorOutput extends CommunicationReverseInvokerOutput {

    /**
     * Holds a single constant, so every error output built with a non-null type reports
     * CONTACT_SIZE_LIMIT.
     */
    public static enum ReverseInvokerErrorType implements Transportable {
        CONTACT_SIZE_LIMIT,
    }

    private ReverseInvokerErrorType mErrorType;

    /**
     * Stays 0 until setContactItemCount is called; no range is enforced, so any int is kept.
     */
    private int mContactItemCount;

    public CommunicationReverseInvokerErrorOutput(CommunicationHistoryItem item, ReverseInvokerErrorType type) {
        super(item);
        this.mErrorType = type;
    }

    public int getContactItemCount() {
        return mContactItemCount;
    }

    public ReverseInvokerErrorType getReverseInvokerErrorType() {
        return this.mErrorType;
    }

    public void setContactItemCount(int size) {
        this.mContactItemCount = size;
    }
}
