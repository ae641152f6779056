/*
 * Scores a rule against a parameter group by summing evaluate along a singly linked chain of
 * priorities. chain puts a terminal node that scores 0 at the front. accumulate follows the next
 * links and adds each score, and computePriority starts that walk at 0.
 */
package com.velnenor.core.rules.parameter;

import com.velnenor.search.Rule;

public abstract class RulePriority {
    private RulePriority next;

    private static RulePriority createTerminal() {
        return new RulePriority() {
            @Override
            public int evaluate(Rule rule, ParameterGroup param) {
                return 0;
            }
        };
    }

    private int accumulate(int base, Rule rule, ParameterGroup param) {
        int current = base + evaluate(rule, param);

        if (next != null) {
            return next.accumulate(current, rule, param);
        }

        return current;
    }

    // Links the given priorities behind a neutral head; their results are summed.
    public static RulePriority chain(RulePriority... priorities) {
        RulePriority chain = createTerminal();
        RulePriority current = chain;

        for (RulePriority next : priorities) {
            // setNext overwrites the link, so linking one instance into a second chain relinks the
            // first. Example: scores 3 and 5 give 0 + 3 + 5 = 8.
            current.setNext(next);
            current = next;
        }

        return chain;
    }

    public abstract int evaluate(Rule rule, ParameterGroup param);

    public RulePriority setNext(RulePriority next) {
        this.next = next;
        return this.next;
    }

    public double computePriority(Rule rule, ParameterGroup param) {
        // The int sum is returned widened to a double.
        return accumulate(0, rule, param);
    }
}
