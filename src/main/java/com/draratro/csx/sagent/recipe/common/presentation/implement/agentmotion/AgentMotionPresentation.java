/*
 * Presentation holding an ordered list of AgentMotion entries to play. Motions come from the
 * varargs constructor, from later addMotion calls, or from both, and they stay in insertion order.
 * toString prints the whole list.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement.agentmotion;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents agent's motion presentation to play.
 *
 */
public class AgentMotionPresentation extends BasePresentation {

    private List<AgentMotion> mMotionList = new ArrayList<>();

    public AgentMotionPresentation() {
    }

    public void addMotion(AgentMotion motion) {
        mMotionList.add(motion);
    }

    public AgentMotionPresentation(AgentMotion... motions) {
        // Arrays.asList wraps the varargs array and addAll copies its elements, so mMotionList
        // stays a resizable ArrayList that addMotion can still grow.
        mMotionList.addAll(Arrays.asList(motions));
    }

    /**
     * Returns the internal list itself, so changes made by a caller alter this presentation.
     */
    public List<AgentMotion> getMotionList() {
        return mMotionList;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(mMotionList)
                .toString();
    }
}
