/*
 * Concrete form of NewsEndingPresentation; it adds no members of its own.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

public final class NewsEndingPresentationImplement extends NewsEndingPresentation {

}
