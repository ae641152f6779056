package com.velnenor.agent.egfw.engine.lang.json;

/**
 * Steps for resolving entries into goal/procedure 
 */
public enum StepKind {
    /**
     * Resolution phases; the sections shown handle only STEP_3 and STEP_4.
     */
    STEP_1,
    STEP_2,
    STEP_3,
    STEP_4,
    STEP_5
}
