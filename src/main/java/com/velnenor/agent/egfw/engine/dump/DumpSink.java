package com.velnenor.agent.egfw.engine.dump;

/**
 * A node of a state dump: named values and named child nodes, written by the engine parts that
 * describe their current state.
 */
public interface DumpSink {

    /**
     * Records a value under the key; a later value for the same key replaces it.
     */
    void set(String key, Object value);

    /**
     * Returns the child node under the name, creating it when absent.
     */
    DumpSink child(String name);
}
