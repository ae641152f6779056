/*
 * Holds one flag telling whether the recipe may be edited. clone() makes a shallow copy that keeps
 * the runtime class of this object.
 */
package com.draratro.csx.sagent.recipe.clock.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ClockApiBox implements Transportable, Cloneable{
    /** レシピ編集許容 */
    private boolean mIsEditable;


    @Override
    public ClockApiBox clone() {
        try {
            // Cloneable is implemented, so the exception wrapped below is not expected.
            return (ClockApiBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }


    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean mIsEditable) {
        this.mIsEditable = mIsEditable;
    }

}
