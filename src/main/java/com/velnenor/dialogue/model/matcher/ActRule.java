/*
 * Unresolved rule pairing a pattern spec with the result expression that scores a match;
 * RuleCompiler turns both into runnable objects.
 */
package com.velnenor.dialogue.model.matcher;

import com.velnenor.matching.regex.PatternSpec;
import com.velnenor.matching.value.ResultExpression;

public class ActRule {
    private final PatternSpec pattern;
    private final ResultExpression result;

    public ActRule(PatternSpec pattern, ResultExpression result) {
        this.pattern = pattern;
        this.result = result;
    }

    public PatternSpec getPattern() {
        return pattern;
    }

    public ResultExpression getResult() {
        return result;
    }
}
