/*
 * Builds runners that share one poster and one helper. A null action yields null instead of
 * reaching the runner constructor's non-null check.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.Action;

class ActionRunnerFactory {

    private ActionPoster poster;

    private ActionHelper helper;

    ActionRunnerFactory(ActionPoster poster, ActionHelper helper) {
        this.poster = poster;
        this.helper = helper;
    }

    ActionRunner createRunner(Action currentAction) {
        if (currentAction == null) {
            return null;
        }

        return new ActionRunner(currentAction, poster, helper);
    }
}
