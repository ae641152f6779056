/*
 * Builds the ExecutionResult values the command classes exchange: success, canceled and error
 * results as anonymous implementations, plus a property merge and predicates reading their flags.
 * Success and canceled results return the map they were given, while error results always return
 * an empty map. isSuccess is true only when neither flag is set, so a canceled result counts as
 * not successful.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.result.ExecutionResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Internal util class that creating execution results.
 */
final class ResultFactory {

    /**
     * The map is returned as given, not copied, so later changes to it show in the result.
     */
    static ExecutionResult successResult(final Map<? extends Property, ?> properties) {
        return new ExecutionResult() {
            @Override
            public Collection<? extends Throwable> getErrors() {
                return Collections.emptyList();
            }

            @Override
            public Map<? extends Property, ?> getProperties() {
                return properties;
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
    }

    static ExecutionResult canceledResult(final Map<? extends Property, ?> properties) {
        return new ExecutionResult() {
            @Override
            public Collection<? extends Throwable> getErrors() {
                return Collections.emptyList();
            }

            @Override
            public Map<? extends Property, ?> getProperties() {
                return properties;
            }

            @Override
            public boolean hasError() {
                return false;
            }

            @Override
            public boolean isCanceled() {
                return true;
            }
        };
    }

    static ExecutionResult emptyFailureResult() {
        // A null array makes getErrors fall back to a single CommandExecutionException, so the
        // result still carries one error.
        return errorResult((Throwable[]) null);
    }

    static ExecutionResult errorResult(final Throwable... errors) {
        return new ExecutionResult() {
            @Override
            public Collection<? extends Throwable> getErrors() {
                // Both a null array and a call with no arguments give one default
                // CommandExecutionException rather than an empty list, so callers always see at
                // least one error.
                if (errors == null || errors.length == 0) {
                    return Collections.singletonList(new CommandExecutionException());
                }
                return Arrays.asList(errors);
            }

            @Override
            public Map<? extends Property, ?> getProperties() {
                return Collections.emptyMap();
            }

            @Override
            public boolean hasError() {
                return true;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        };
    }


    /**
     * Entries of dest overwrite those of src on equal keys, and a new HashMap is returned, leaving
     * both inputs unchanged. Example: src {a:1, b:2} and dest {b:3} give {a:1, b:3}.
     */
    static Map<Property, Object> mergeProperties(Map<? extends Property, ?> src,
            Map<? extends Property, ?> dest) {
        Map<Property, Object> toBeReturned = new HashMap<>();
        toBeReturned.putAll(src);
        toBeReturned.putAll(dest);
        return toBeReturned;
    }

    static boolean hasError(ExecutionResult result) {
        return result.hasError();
    }

    static boolean isCanceled(ExecutionResult result) {
        return result.isCanceled();
    }

    static boolean isSuccess(ExecutionResult result) {
        return !result.hasError() && !result.isCanceled();
    }
}
