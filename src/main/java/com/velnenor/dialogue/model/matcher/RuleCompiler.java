/*
 * Turns a list of ActRules into a RuleSet in the same order, asking the pattern compiler for a
 * matcher and the scorer factory for a scorer for each rule.
 */
package com.velnenor.dialogue.model.matcher;

import com.velnenor.matching.regex.PatternCompiler;
import com.velnenor.matching.value.ResultScorerFactory;

import java.util.List;

public class RuleCompiler {
    private final PatternCompiler patternCompiler = new PatternCompiler();
    private final ResultScorerFactory resultCompiler = new ResultScorerFactory();

    public RuleSet compile(List<ActRule> rules) {
        RuleSet.Builder ruleSetBuilder = new RuleSet.Builder();
        for (ActRule actRule : rules) {
            ruleSetBuilder.addRule(patternCompiler.getMatcher(actRule.getPattern()),
                    resultCompiler.getValueSource(actRule.getResult()));
        }
        return ruleSetBuilder.build();
    }

    /**
     * Called by ActRegistry.clear after it drops its entries.
     */
    public void clear() {
        patternCompiler.clearCache();
        resultCompiler.clearCache();
    }
}
