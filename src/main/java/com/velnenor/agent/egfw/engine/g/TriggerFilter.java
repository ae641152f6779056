/*
 * Tests triggers through accepts, maps a resource to a name through resolveName, and writes a
 * description to a PrintWriter through dump.
 */
package com.velnenor.agent.egfw.engine.g;

import com.velnenor.agent.egfw.engine.Trigger;

import java.io.PrintWriter;

public interface TriggerFilter {

    boolean accepts(Trigger trigger);

    String resolveName(String resource);

    void dump(PrintWriter writer);

    /**
     * Accepts every trigger, resolves no name (returns null) and dumps nothing; use it where no
     * filtering is wanted.
     */
    static final TriggerFilter NONE = new TriggerFilter() {
        @Override
        public boolean accepts(Trigger trigger) {
            return true;
        }

        @Override
        public String resolveName(String resource) {
            return null;
        }

        @Override
        public void dump(PrintWriter writer) {
        }
    };

}
