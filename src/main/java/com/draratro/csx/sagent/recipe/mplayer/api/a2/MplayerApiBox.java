/*
 * Carries one request between components: an editable flag and an MplayerType, both fixed by the
 * constructor, plus a list of MplayerContainerItem rows. The list starts null and is attached
 * later with the setter. clone gives a box whose list and rows are copied, so changing rows in the
 * copy leaves the original unchanged.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * Compornent用のTransportBoxクラス
 * <pre>
 * Transportable属性:未使用
 * </pre>
 *
  */
public class MplayerApiBox implements Transportable, Cloneable {

    private boolean mIsEditable = false;
    /**
     * Stays null until setMplayerContainerItemList is called, so the getter can return null on a
     * fresh box.
     */
    private List<MplayerContainerItem> mMplayerContainerItemList = null;
    private MplayerType mplayerType = null;

    public MplayerApiBox(final boolean isEditable, final MplayerType mplayerType) {
        mIsEditable = isEditable;
        this.mplayerType = mplayerType;
    }

    @Override
    public MplayerApiBox clone() {
        try {
            // super.clone copies fields shallowly, so the clone would share this list; the next
            // step replaces it.
            MplayerApiBox clone = getClass().cast(super.clone());

            // The clone always gets a non-null list, empty when the source list is null; each row
            // is copied through MplayerContainerItem's copy constructor.
            clone.mMplayerContainerItemList = new ArrayList<MplayerContainerItem>();
            if (mMplayerContainerItemList != null) {
                for (MplayerContainerItem item : mMplayerContainerItemList) {
                    clone.mMplayerContainerItemList.add(new MplayerContainerItem(item));
                }
            }
            clone.mIsEditable = mIsEditable;
            clone.mplayerType = mplayerType;
            return clone;
        } catch (CloneNotSupportedException cannotOccurunlessSuperBroken) {
            throw new RuntimeException(cannotOccurunlessSuperBroken);
        }
    }

    /**
     *
     * @return List<MplayerContainerItem>
     */
    public List<MplayerContainerItem> getMplayerContainerItemList() {
        // Returns the stored list itself, so edits through it change this box.
        return mMplayerContainerItemList;
    }

    /**
     *
     * @return MplayerType
     */
    public MplayerType getMplayerType() {
        return mplayerType;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setMplayerContainerItemList(final List<MplayerContainerItem> mMplayerContainerItemList) {
        // Stores the caller's list by reference without copying it.
        this.mMplayerContainerItemList = mMplayerContainerItemList;
    }
}
