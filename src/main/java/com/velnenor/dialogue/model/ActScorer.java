/*
 * Scores an utterance against a fixed list of acts, each paired with its compiled RuleSet, and
 * yields one ActScore per act.
 */
package com.velnenor.dialogue.model;

import com.velnenor.dialogue.model.matcher.RuleSet;

import java.util.ArrayList;
import java.util.List;

public class ActScorer {

    /**
     * Pairs an act with the RuleSet compiled from its rules; ActRegistry.add creates these.
     */
    public static class Entry {
        public final DialogueAct act;
        public final RuleSet matcher;

        public Entry(DialogueAct act, RuleSet matcher) {
            this.act = act;
            this.matcher = matcher;
        }
    }

    private final List<Entry> entries;

    public ActScorer(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Returns scores in entry order, with one score for every act; an act with no matching rule
     * still appears, scored 0 by RuleSet.
     */
    public List<ActScore> scoreAll(String utterance) {
        List<ActScore> scores = new ArrayList<>();

        for (Entry entry : entries) {
            int score = entry.matcher.matchScore(utterance);
            scores.add(new ActScore(entry.act.getId(), entry.act.getType(), score));
        }

        return scores;
    }
}
