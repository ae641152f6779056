/*
 * Bundles a music-player request: an editable flag, a player action type and a list of content
 * items. The flag and the type are fixed in the constructor. The item list starts null and is
 * supplied later through setMplayerContainerItemList. clone builds a copy whose list and items are
 * new objects, so edits to the copy's items do not reach the original.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public class MplayerApiBox implements Transportable, Cloneable {

    private boolean mIsEditable = false;
    private List<MplayerContainerItem> mMplayerContainerItemList = null;
    private MplayerType mplayerType;

    public MplayerApiBox(boolean isEditable, MplayerType playType) {
        mIsEditable = isEditable;
        mplayerType = playType;
    }

    @Override
    public MplayerApiBox clone() {
        MplayerApiBox mplayerApiBox;
        try {
            mplayerApiBox = getClass().cast(super.clone());
            // The copy always gets a new list, even when the source list is null, so a clone never
            // has a null list. Each item is rebuilt with the copy constructor, which drops its
            // search fields.
            mplayerApiBox.mMplayerContainerItemList = new ArrayList<MplayerContainerItem>();
            if (mMplayerContainerItemList != null) {
                for (MplayerContainerItem data : mMplayerContainerItemList) {
                    mplayerApiBox.mMplayerContainerItemList.add(new MplayerContainerItem(data));
                }
            }
            mplayerApiBox.mIsEditable = this.mIsEditable;
            mplayerApiBox.mplayerType = this.mplayerType;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return mplayerApiBox;
    }

    /**
     * Returns the stored list itself, so callers edit the box's own list; it is null until a list
     * is set.
     */
    public List<MplayerContainerItem> getMplayerContainerItemList() {
        return mMplayerContainerItemList;
    }

    public MplayerType getMplayerType() {
        return mplayerType;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setMplayerContainerItemList(List<MplayerContainerItem> mplayerContainerItemList) {
        mMplayerContainerItemList = mplayerContainerItemList;
    }

}
