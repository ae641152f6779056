package com.draratro.csx.sagent.recipe.clock.presentation.p2;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * Clock definition of UiDoc.
 */
public interface ClockUiDoc extends UiDoc {
    //nop, ClockApiBox will be UiDoc of this class
}
