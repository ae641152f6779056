package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.uidoc.ConfirmUiDocImplement;

/**
 * Any additional UI information for items that needed to be decided by the user.
 *
 */
public final class ConfirmPresentation extends BasePresentation {

    private ConfirmUiDocImplement mUiDoc;

    /**
     * Leaves mUiDoc null, so the methods that use the UI doc throw NullPointerException until
     * setUiDoc is called.
     */
    public ConfirmPresentation() {
        // Nothing to do.
    }

    public ConfirmPresentation(final String recipe) {
        // The recipe string is split on ";" and each part is passed as one row.
        String[] rows = recipe.split(";");
        mUiDoc = new ConfirmUiDocImplement(rows);
    }

    /**
     * Get index of selected item by user.
     *
     * @return User selected item index.
     */
    public Integer getSelectedItemIndex(){
        return mUiDoc.getSelectedItemIndex();
    }

    public ConfirmUiDocImplement getUiDoc() {
        return mUiDoc;
    }

    /**
     * Set selected items which need confirmation.
     *
     * @param items Selected items.
     */
    public void setConfirmationItems(String[] items){
        mUiDoc.setConfirmationItems(items);
    }

    /**
     * Set index of selected item by user.
     *
     * @param selectedItemIndex Index of selected item selected by user.
     *                          If selectedItemIndex is out of range, the method will reset the
     *                          selection item index to null.
     */
    public void setSelectedItemIndex(Integer selectedItemIndex){
        // Nothing changes when the doc is not editable.
        if (!mUiDoc.isEditable()) {
            return;
        }
        // Accepts indexes from 0 up to but excluding the item count; with 3 items, indexes 0 to 2
        // are stored and any other value clears the selection to null. A null argument throws
        // NullPointerException when unboxed.
        if (selectedItemIndex < mUiDoc.getConfirmationItems().length && selectedItemIndex >= 0) {
            mUiDoc.setSelectedItemIndex(selectedItemIndex);
        } else {
            mUiDoc.setSelectedItemIndex(null);
        }

    }

    public void setUiDoc(ConfirmUiDocImplement doc) {
        mUiDoc = doc;
    }
}
