/*
 * Orders ScoredContact objects by score so that a sort puts the highest score first.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import java.util.Comparator;

/**
 * This is a simple comparator class that allows for
 * comparison of the score attached to a scored contact.
 * Sorting with it puts the highest scores first.
 */
public class ScoreComparator implements Comparator {
    /**
     * Compare two scored contacts by descending score.
     * 
     * @param o1
     *            The first scored contact for comparison.
     * @param o2
     *            The second scored contact for comparison.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Subtracting o1's score from o2's is positive when o2 scores higher; for scores 5 and 8
        // the result is 8 - 5 = 3, so the 8 sorts first. Arguments of any other type raise
        // ClassCastException.
        return ((ScoredContact) o2).getScore() - ((ScoredContact) o1).getScore();
    }
}
