/*
 * Snapshot of a rule's five attributes paired with the priority score it received during ranking.
 */
package com.velnenor.search;

public class EvaluatedRule extends RuleData {

    private double score;

    public EvaluatedRule(Rule rule, double score) {
        super(rule.getSource(), rule.getCategory(), rule.getName(), rule.getLabel(), rule.getKey());
        this.score = score;
    }

    public double getScore() {
        return score;
    }
}
