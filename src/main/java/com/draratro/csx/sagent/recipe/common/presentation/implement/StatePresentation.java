/*
 * Presentation that carries one dialogue state, DONE or WAIT_USER, fixed at construction and read
 * through getState; this State enum is separate from SpeechPresentationMessage.State.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

public final class StatePresentation extends BasePresentation {
    public StatePresentation(State state) {
        this.mState = state;
    }

    public enum State implements Transportable {
        DONE,
        WAIT_USER
    }

    private State mState;

    public State getState() {
        return mState;
    }
}
