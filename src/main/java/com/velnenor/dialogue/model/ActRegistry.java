/*
 * Holds every added dialogue act paired with the RuleSet compiled from its rules, and builds
 * scorers over a chosen subset of them.
 */
package com.velnenor.dialogue.model;

import com.velnenor.dialogue.model.matcher.RuleCompiler;

import java.util.ArrayList;
import java.util.List;

public class ActRegistry {
    private final RuleCompiler compiler = new RuleCompiler();
    private final List<ActScorer.Entry> entries = new ArrayList<>();

    /**
     * Copies matching entries in registration order into a new list, so a later clear() leaves
     * scorers already returned intact.
     */
    public ActScorer filter(ActFilter filter) {
        List<ActScorer.Entry> filtered = new ArrayList<>();
        for (ActScorer.Entry entry : entries) {
            if (filter.apply(entry.act)) {
                filtered.add(entry);
            }
        }
        return new ActScorer(filtered);
    }

    public void add(DialogueAct act) {
        entries.add(new ActScorer.Entry(act, compiler.compile(act.getRules())));
    }

    public void clear() {
        entries.clear();
        compiler.clear();
    }
}
