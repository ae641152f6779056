/*
 * Marker interface that ties clock UI documents to UiDoc; it adds no members.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

public interface ClockUiDoc extends UiDoc {

}
