/*
 * Concrete p1 findphone presentation with no members of its own.
 */
package com.draratro.csx.sagent.recipe.findphone.presentation.p1;

public final class FindphonePresentationImplement extends FindphonePresentation {

}
