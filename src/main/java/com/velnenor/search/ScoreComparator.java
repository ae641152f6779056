/*
 * Orders EvaluatedRule objects by ascending score; ItemList.rankBy reverses it to put the highest
 * first. Objects of any other type fail the cast.
 */
package com.velnenor.search;

import java.util.Comparator;

public class ScoreComparator implements Comparator {

    public int compareScores(EvaluatedRule a, EvaluatedRule b) {
        if (a.getScore() > b.getScore()) {
            return 1;
        } else if (a.getScore() < b.getScore()) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareScores((EvaluatedRule) lhs, (EvaluatedRule) rhs);
    }
}
