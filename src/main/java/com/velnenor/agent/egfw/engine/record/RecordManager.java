package com.velnenor.agent.egfw.engine.record;

import com.velnenor.agent.egfw.engine.Manager;

import java.io.PrintWriter;

/**
 * Engine manager that keeps records of the engine's activity; the engine's text dump prints them
 * when one is registered.
 */
public interface RecordManager extends Manager {

    /**
     * The records kept so far.
     */
    interface Records {

        void dump(PrintWriter out);
    }

    Records getRecords();
}
