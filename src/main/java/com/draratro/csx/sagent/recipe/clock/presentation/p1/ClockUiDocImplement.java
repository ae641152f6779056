/*
 * A clock UI document that reuses the a1 editable flag and copy logic and narrows clone to this
 * class.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.recipe.clock.api.a1.ClockApiBox;

import java.io.Serializable;

public class ClockUiDocImplement extends ClockApiBox implements ClockUiDoc, Serializable {

    @Override
    public ClockUiDocImplement clone() {
        // The cast succeeds because super.clone keeps the runtime class.
        return getClass().cast(super.clone());
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

}
