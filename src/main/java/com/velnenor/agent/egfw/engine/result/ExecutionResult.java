package com.velnenor.agent.egfw.engine.result;

import com.velnenor.agent.egfw.engine.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Outcome of running a command or a request: the errors raised, the property values produced, and
 * whether the run was canceled.
 */
public interface ExecutionResult {

    /**
     * A successful result with no errors and no properties.
     */
    ExecutionResult EMPTY = new ExecutionResult() {
        @Override
        public Collection<? extends Throwable> getErrors() {
            return Collections.emptyList();
        }

        @Override
        public Map<? extends Property, ?> getProperties() {
            return Collections.emptyMap();
        }

        @Override
        public boolean hasError() {
            return false;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    };

    Collection<? extends Throwable> getErrors();

    Map<? extends Property, ?> getProperties();

    boolean hasError();

    boolean isCanceled();
}
