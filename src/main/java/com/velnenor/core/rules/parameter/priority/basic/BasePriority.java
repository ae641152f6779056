/*
 * Scores a rule by its group's "basePriority" parameter, parsed as an int. A group without it
 * scores 0, and text that is not an integer throws NumberFormatException.
 */
package com.velnenor.core.rules.parameter.priority.basic;

import com.velnenor.search.Rule;
import com.velnenor.core.rules.parameter.ParameterGroup;
import com.velnenor.core.rules.parameter.RulePriority;

public class BasePriority extends RulePriority {
    @Override
    public int evaluate(Rule r, ParameterGroup p) {
        if (!p.contains("basePriority")) {
            return 0;
        }
        return Integer.parseInt(p.getParameter("basePriority").getValue());
    }
}
