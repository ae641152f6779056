/*
 * Returns mail read items from a list stored by reference at construction.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.contact.MailReadItem;

import java.util.List;

public class MailReadReverseInvokerOutput implements Transportable {

    private List<MailReadItem> mMailReadItems;

    @SuppressWarnings("unused")
    private MailReadReverseInvokerOutput() {
    };

    public MailReadReverseInvokerOutput(List<MailReadItem> mailReadItems) {
        mMailReadItems = mailReadItems;
    }

    /**
     * Returns the stored mail read list itself, so changes made through it show in this output;
     * returns null if built with null.
     */
    public List<MailReadItem> getContactItems() {
        return mMailReadItems;
    }
}
