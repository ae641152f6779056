/*
 * Pairs a component id, an ActionSpec frame and a ComponentConfigItem with an integer score. The
 * raw Comparable is ordered by score, highest first.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.recipe.action.ActionSpec;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

public class ScoredCandidate implements Comparable {
    private int mScore;
    private ComponentId componentId;
    private ActionSpec mFrame;
    private ComponentConfigItem mComponentConfigItem;

    public ComponentId getComponentId() {
        return componentId;
    }

    // Higher scores sort first.
    public int compareScore(ScoredCandidate c) {
        // For example, if this score is 5 and the other is 8, the method returns 3, so the
        // candidate with 8 sorts first. Equal scores return 0.
        return c.mScore - mScore;
    }

    @Override
    public int compareTo(final Object pObject) {
        // A non-ScoredCandidate argument throws ClassCastException.
        return compareScore((ScoredCandidate) pObject);
    }

    public ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    public ActionSpec getFrame() {
        return mFrame;
    }

    public int getScore() {
        return mScore;
    }

    public void setComponentConfigItem(ComponentConfigItem item) {
        mComponentConfigItem = item;
    }
}
