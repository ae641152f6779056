package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model;

/**
 * Generic object with similarity score, for use with search queries
 */
public class ScoredItem {

    private float score = 0;

    /**
     * Each scoring call overwrites the score, and 0 rules an item out.
     */
    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Get the similarity score of the latest search
     * 
     * @return the similarity score
     */
    public float getScore() {
        return score;
    }

}
