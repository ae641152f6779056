/*
 * Abstract p1 findphone presentation adding nothing to BasePresentation.
 */
package com.draratro.csx.sagent.recipe.findphone.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class FindphonePresentation extends BasePresentation  {

}
