/*
 * Exposes the a2 CommunicationApiBox through the P2 CommunicationUiDoc interface and makes it
 * cloneable. Each override only forwards to the superclass, so results and side effects are
 * exactly those of CommunicationApiBox; the one addition over the P1 class is the forwarded
 * notification id.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationApiBox;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;

import java.util.List;

/**
 * Class to hold a UI document for a communication operation. (P2)
 */
public class CommunicationUiDocImplement extends CommunicationApiBox implements CommunicationUiDoc, Cloneable {

    public CommunicationUiDocImplement(boolean editable, CommunicationType communicationType) {
        super(editable, communicationType);
    }

    /**
     * Narrows the return type and casts with getClass(), so the copy must be an instance of the
     * runtime class or ClassCastException is thrown; super.clone() declares no checked exception,
     * which is why none appears here.
     */
    @Override
    public CommunicationUiDocImplement clone() {
        return getClass().cast(super.clone());
    }

    @Override
    public CommunicationType getCommunicationType() {
        return super.getCommunicationType();
    }

    @Override
    public String[] getConfirmationItems() {
        return super.getConfirmationItems();
    }

    @Override
    public List<ContactItem> getContactItems() {
        return super.getContactItems();
    }

    @Override
    public Long getCurrentTime() {
        return super.getCurrentTime();
    }

    @Override
    public String getMessageBody() {
        return super.getMessageBody();
    }

    @Override
    public ContactItem getMissedCallItem() {
        return super.getMissedCallItem();
    }

    @Override
    public String getNotificationId() {
        return super.getNotificationId();
    }

    @Override
    public Integer getSelectedItemIndex() {
        return super.getSelectedItemIndex();
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    @Override
    public boolean isWaitTime() {
        return super.isWaitTime();
    }

    @Override
    public void setContactItems(List<ContactItem> contactItems) {
        super.setContactItems(contactItems);
    }

    @Override
    public void setCurrentTime(Long currentTime) {
        super.setCurrentTime(currentTime);
    }

    @Override
    public void setMessageBody(String messageBody) {
        super.setMessageBody(messageBody);
    }

    @Override
    public void setSelectedItemIndex(Integer selectedItemIndex) {
        super.setSelectedItemIndex(selectedItemIndex);
    }

}
