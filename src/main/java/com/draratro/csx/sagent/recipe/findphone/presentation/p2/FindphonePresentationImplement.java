/*
 * Concrete p2 findphone presentation with no members of its own.
 */
package com.draratro.csx.sagent.recipe.findphone.presentation.p2;

public final class FindphonePresentationImplement extends FindphonePresentation {

}
