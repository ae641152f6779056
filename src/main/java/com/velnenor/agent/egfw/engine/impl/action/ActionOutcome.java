/*
 * Carries what an action produced: the accumulated properties, any errors and whether it was
 * cancelled. The runner assembles one through Builder when it finishes and hands it to its
 * listener. buildResult then converts the properties to goal data and returns a Result that
 * exposes the same error list and the cancel flag.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.impl.Execution.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the results from an {@link com.velnenor.agent.egfw.engine.Action}. Also carries
 * information about cancellation. {@link ActionRunner} builds it and {@link ActionListener} is
 * fed with it.
 */
class ActionOutcome {

    private Map<Property, Object> properties;

    private boolean mCanceled;

    private List<Throwable> mErrors;

    private ActionOutcome() {
    }

    Result buildResult() {
        // Properties become goal data through GoalDataConverter, and each GoalData is added to the
        // result.
        Map<Goal, GoalData> goalData = new GoalDataConverter().toGoalData(properties);
        Result result = new Result() {

            @Override
            public List<Throwable> getErrors() {
                // Errors are read from this outcome when requested, not copied into the result.
                return ActionOutcome.this.getErrors();
            }
        };
        for (GoalData data : goalData.values()) {
            result.add(data);
        }
        if (mCanceled) {
            result.setCanceled();
        }

        return result;
    }

    List<Throwable> getErrors() {
        return mErrors;
    }

    static class Builder {

        private Map<Property, Object> properties = new HashMap<Property, Object>();

        private boolean mCanceled;

        private List<Throwable> mErrors = new ArrayList<Throwable>();

        /**
         * The builder's own map and list are handed over, so calling the builder after build also
         * changes the built outcome.
         */
        ActionOutcome build() {
            ActionOutcome outcome = new ActionOutcome();
            outcome.properties = properties;
            outcome.mCanceled = mCanceled;
            outcome.mErrors = mErrors;
            return outcome;
        }

        Builder addProperty(Property property, Object value) {
            // Each property may be set only once, so repeated addProperties calls that share a key
            // throw.
            if (properties.containsKey(property)) {
                throw new IllegalArgumentException("Property already set!");
            }
            properties.put(property, value);
            return this;
        }

        Builder setCanceled(boolean canceled) {
            // Once canceled is true it cannot be reset to false; setting true again is allowed.
            if (mCanceled && !canceled) {
                throw new IllegalArgumentException("Already set canceled!");
            }
            mCanceled = canceled;
            return this;
        }

        Builder addErrors(Collection<? extends Throwable> errors) {
            for (Throwable t : errors) {
                addError(t);
            }
            return this;
        }

        Builder addError(Throwable error) {
            mErrors.add(error);
            return this;
        }

        Builder addProperties(Map<? extends Property, ?> properties) {
            for (Map.Entry<? extends Property, ?> entry : properties.entrySet()) {
                addProperty(entry.getKey(), entry.getValue());
            }
            return this;
        }
    }
}
