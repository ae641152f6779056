/*
 * Serves as the shared Transportable base of the reverse-invoker outputs, each of which must carry
 * a communication history item.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

/**
 * The Communication reverse invoker output definition class.
 */
public abstract class CommunicationReverseInvokerOutput implements Transportable {

    private CommunicationHistoryItem mCommunicationHistoryItem;

    public CommunicationReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem) {
        // Guava's checkNotNull throws NullPointerException on null, so each constructed output
        // holds a non-null history item.
        this.mCommunicationHistoryItem = Preconditions.checkNotNull(communicationHistoryItem);
    }

    public CommunicationHistoryItem getCommunicationHistoryItem() {
        return this.mCommunicationHistoryItem;
    }
}
