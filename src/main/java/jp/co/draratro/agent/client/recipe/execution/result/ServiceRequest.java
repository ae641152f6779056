package jp.co.draratro.agent.client.recipe.execution.result;

import jp.co.draratro.agent.client.dialog.task2.DialogTaskContext;

/**
 * Carries only what its DialogTaskContext base holds, typed so the task reports ServiceState
 * updates.
 */
public final class ServiceRequest extends DialogTaskContext<ServiceState> {

    /**
     * Instantiates a new dialog task request.
     *
     * @param builder the builder
     */
    private ServiceRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends DialogTaskContext.DialogTaskContextBuilder<Builder, ServiceState> {

        /**
         * Instantiates a new dialog task builder.
         */
        public Builder() {
            super();
        }

        public ServiceRequest build() {
            return new ServiceRequest(this);
        }

    }

}
