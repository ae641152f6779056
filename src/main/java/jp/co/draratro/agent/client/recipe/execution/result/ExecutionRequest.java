package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.dialog.task2.DialogTaskContext;

/**
 * Carries only what its DialogTaskContext base holds, typed so the task reports ExecutionState
 * updates.
 */
public final class ExecutionRequest extends DialogTaskContext<ExecutionState> {

    /**
     * Instantiates a new dialog task request.
     *
     * @param builder the builder
     */
    private ExecutionRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends DialogTaskContext.DialogTaskContextBuilder<Builder, ExecutionState> {

        /**
         * Instantiates a new dialog task builder.
         */
        public Builder() {
            super();
        }

        public ExecutionRequest build() {
            return new ExecutionRequest(this);
        }

    }

}
