/*
 * Result of scoring one utterance against one act: the act's id and type, with the score its rules
 * produced.
 */
package com.velnenor.dialogue.model;

public class ActScore {
    private final String id;
    private final String type;
    private final int score;

    public ActScore(String id, String type, int score) {
        this.id = id;
        this.type = type;
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public int getScore() {
        return score;
    }
}
