/*
 * Predicate that ActRegistry.filter uses to pick which registered acts a new ActScorer receives.
 */
package com.velnenor.dialogue.model;

public interface ActFilter {
    boolean apply(DialogueAct act);
}
