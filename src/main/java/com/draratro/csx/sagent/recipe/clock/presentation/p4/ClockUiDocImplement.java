/*
 * Makes ClockApiBox serve as the serializable clock UiDoc. clone casts the parent's copy to this
 * class, so that copy must be of this class. isEditable forwards unchanged.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p4;

import com.draratro.csx.sagent.recipe.clock.api.a2.ClockApiBox;

import java.io.Serializable;

public class ClockUiDocImplement extends ClockApiBox implements ClockUiDoc, Serializable {

    @Override
    public ClockUiDocImplement clone() {
        ClockUiDocImplement clockUiDoc = (ClockUiDocImplement) super.clone();
        return getClass().cast(clockUiDoc);
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }
}
