/*
 * Recognition target loaded from JSON: an id, a category and a type, plus the ordered rules that
 * score an utterance for it.
 */
package com.velnenor.dialogue.model;

import com.velnenor.dialogue.model.matcher.ActRule;

import java.util.List;

public class DialogueAct {

    private final String id;
    private final String category;
    private final String type;
    /**
     * Order matters: RuleCompiler keeps it, and RuleSet scores with the first rule whose pattern
     * matches.
     */
    private final List<ActRule> rules;

    public DialogueAct(String id, String category, String type, List<ActRule> rules) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.rules = rules;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public List<ActRule> getRules() {
        return rules;
    }

    public String getCategory() {
        return category;
    }
}
