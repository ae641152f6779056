/*
 * Runs an act's compiled rules in order against an utterance: the first rule whose pattern matches
 * decides the score through its scorer, and no match gives 0. Builder collects rules one at a time
 * before build().
 */
package com.velnenor.dialogue.model.matcher;

import com.velnenor.matching.regex.MatchResult;
import com.velnenor.matching.regex.PatternMatcher;
import com.velnenor.matching.value.ResultScorer;

import java.util.ArrayList;
import java.util.List;

public class RuleSet {
    /**
     * Pairs one compiled pattern with the scorer that turns its match result into an int.
     */
    private static class Rule2 {
        public final PatternMatcher pattern;
        public final ResultScorer scorer;

        public Rule2(PatternMatcher pattern, ResultScorer scorer) {
            this.pattern = pattern;
            this.scorer = scorer;
        }
    }

    public static class Builder {
        private final List<Rule2> rules;

        public Builder() {
            this.rules = new ArrayList<>();
        }

        /**
         * Passes the builder's own list, so rules added after build() also appear in that RuleSet.
         */
        public RuleSet build() {
            return new RuleSet(rules);
        }

        public Builder addRule(PatternMatcher matcher, ResultScorer scorer) {
            rules.add(new Rule2(matcher, scorer));
            return this;
        }
    }

    private final List<Rule2> rules;

    public RuleSet(List<Rule2> rules) {
        this.rules = rules;
    }

    /**
     * Example: with rules A then B where only B matches, B's scorer sets the score; once a rule
     * matches, later rules are not tried, and an empty rule list returns 0.
     */
    public int matchScore(String utterance) {
        for (Rule2 rule : rules) {
            MatchResult result = rule.pattern.match(utterance);
            if (result.isMatched()) {
                return rule.scorer.evaluate(result);
            }
        }

        return 0;
    }
}
