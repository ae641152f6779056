package com.velnenor.agent.egfw.engine.debug;

import com.velnenor.agent.egfw.engine.Disposable;
import com.velnenor.agent.egfw.engine.dump.DumpSink;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the root node of an engine state dump. Each {@link #build()} gives a fresh tree whose
 * nodes keep their values and children in insertion order; {@link Node#toMap()} turns it into
 * nested maps.
 */
public class CallContextBuilder implements Disposable {

    private boolean mDisposed;

    /**
     * A dump node kept in memory.
     */
    public static class Node implements DumpSink {

        private final Map<String, Object> mValues = new LinkedHashMap<>();

        @Override
        public synchronized void set(String key, Object value) {
            mValues.put(key, value);
        }

        @Override
        public synchronized DumpSink child(String name) {
            Object existing = mValues.get(name);
            if (existing instanceof Node) {
                return (Node) existing;
            }
            Node node = new Node();
            mValues.put(name, node);
            return node;
        }

        /**
         * The node's values, child nodes turned into maps too.
         */
        public synchronized Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : mValues.entrySet()) {
                Object v = e.getValue();
                map.put(e.getKey(), v instanceof Node ? ((Node) v).toMap() : v);
            }
            return Collections.unmodifiableMap(map);
        }

        @Override
        public String toString() {
            return toMap().toString();
        }
    }

    /**
     * A new empty dump root, or null once this builder has been disposed.
     */
    public DumpSink build() {
        return mDisposed ? null : new Node();
    }

    @Override
    public void dispose() {
        mDisposed = true;
    }
}
