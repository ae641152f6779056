/*
 * Orders scored items from highest score to lowest, and treats scores within 0.0001 of each other
 * as equal.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ScoredItem;

import java.util.Comparator;

public class ScoreComparator implements Comparator<ScoredItem> {
    public int compare(ScoredItem i1, ScoredItem i2) {
        float diff = i1.getScore() - i2.getScore();
        if (Math.abs(diff) < 0.0001f) {
            return 0;
        }
        // For example, 0.8 against 0.5 gives a diff of 0.3 and returns -1, so 0.8 sorts first.
        return (diff >= 0.0001f) ? -1 : 1;
    }
}
