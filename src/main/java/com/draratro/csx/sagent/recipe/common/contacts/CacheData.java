/*
 * Serializable pair of the contact record list and the display-name list, which ContactCache
 * writes to and reads back from its cache file as one object.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import java.io.Serializable;
import java.util.List;

public class CacheData implements Serializable, Cloneable {

    private List<ContactRecord> contacts;

    private List<String> dispNames;

    public List<ContactRecord> getContacts() {
        return contacts;
    }

    public List<String> getDispNames() {
        return dispNames;
    }

    public void setDispNames(List<String> dispNames) {
        this.dispNames = dispNames;
    }

    public void setContacts(List<ContactRecord> contacts) {
        this.contacts = contacts;
    }

}
