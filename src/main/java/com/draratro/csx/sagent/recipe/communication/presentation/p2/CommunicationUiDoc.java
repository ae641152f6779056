/*
 * Declares the P2 communication UI document: the same accessors as the P1 interface, but typed
 * with the a2 CommunicationType and extended with a notification id.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;

import java.util.List;

/**
 * Interface of a UI document for a communication operation. (P2)
 */
public interface CommunicationUiDoc extends UiDoc {

    CommunicationType getCommunicationType();

    String getMessageBody();

    List<ContactItem> getContactItems();

    Integer getSelectedItemIndex();

    String[] getConfirmationItems();

    ContactItem getMissedCallItem();

    boolean isWaitTime();

    void setMessageBody(String messageBody);

    void setContactItems(List<ContactItem> contactItems);

    void setSelectedItemIndex(Integer selectedItemIndex);

    /**
     * Read-only here; this interface declares no setter for the notification id.
     */
    String getNotificationId();

}
