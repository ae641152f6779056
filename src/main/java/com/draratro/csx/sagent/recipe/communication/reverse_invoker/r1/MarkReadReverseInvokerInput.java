/*
 * Asks for messages to be marked read, naming whether they are mail or SMS along with their
 * message ids; both values are set once at construction.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

public class MarkReadReverseInvokerInput implements Transportable {

    public enum MarkReadType implements Transportable {
        MARK_READ_MAIL, MARK_READ_SMS,
    }

    private MarkReadType mMarkReadType;
    private List<String> mMsgIds;

    public MarkReadReverseInvokerInput(MarkReadType markReadType, List<String> ids) {
        mMarkReadType = markReadType;
        // The id list is kept by reference, not copied.
        mMsgIds = ids;
    }

    public MarkReadType getMarkReadType() {
        return mMarkReadType;
    }

    public List<String> getMsgIds() {
        return mMsgIds;
    }
}
