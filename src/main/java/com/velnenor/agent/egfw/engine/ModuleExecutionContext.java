/*
 * Execution context handed to executors, carrying an Event and a map of values keyed by Object.
 * Key supplies keys identified by text, and three built-in keys name the prepare-callback,
 * execute-callback and queue-thread entries of that map.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.spi.module.ExecutionContext;

import java.util.Map;

public interface ModuleExecutionContext extends ExecutionContext {

    Event getEvent();

    <T> T getValue(Object key);

    Map<?, ?> getValues();

    void setValue(Object key, Object value);

    public static class Key {

        /**
         * Must be non-null, because equals and hashCode dereference it.
         */
        private final String mText;

        /**
         * The constructor is package-private, so only code in this package can create new keys
         * such as the built-in ones.
         */
        Key(final String text) {
            mText = text;
        }

        @Override
        public boolean equals(final Object that) {
            // Equality depends on the text alone: two Key objects built from "QueueThread" are
            // equal and share a hash code, so a map lookup matches either instance.
            return (that == this)
                    || ((that instanceof Key)
                    && this.mText.equals(((Key) that).mText));
        }

        @Override
        public int hashCode() {
            return mText.hashCode();
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("Execution Context Key { ");
            builder.append(mText);
            builder.append(" }");
            return builder.toString();
        }

    }

    /**
     * Built-in key for prepare callback.
     *
     * @see ModuleExecutionContext#KEY_EXECUTE_CALLBACK
     */
    static final Key KEY_PREPARE_CALLBACK = new Key("PrepareCallback");

    /**
     * Built-in key for execute callback.
     *
     * @see ModuleExecutionContext#KEY_PREPARE_CALLBACK
     */
    static final Key KEY_EXECUTE_CALLBACK = new Key("ExecuteCallback");

    /**
     * Built-in key for queue thread.
     */
    static final Key KEY_QUEUE_THREAD = new Key("QueueThread");

}
