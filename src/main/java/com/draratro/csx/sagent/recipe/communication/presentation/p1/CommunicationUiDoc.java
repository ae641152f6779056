/*
 * Declares what a P1 communication UI document exposes: its communication type, message body,
 * contact items with a selected index, confirmation items, a missed-call contact and a wait-time
 * flag.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.communication.api.a1.CommunicationType;

import java.util.List;

/**
 * Interface of a UI document for a communication operation. (P1)
 */
public interface CommunicationUiDoc extends UiDoc {

    CommunicationType getCommunicationType();

    String getMessageBody();

    List<ContactItem> getContactItems();

    Integer getSelectedItemIndex();

    String[] getConfirmationItems();

    ContactItem getMissedCallItem();

    boolean isWaitTime();

    /**
     * Only the message body, contact items and selected index can be changed through this
     * interface.
     */
    void setMessageBody(String messageBody);

    void setContactItems(List<ContactItem> contactItems);

    void setSelectedItemIndex(Integer selectedItemIndex);
}
