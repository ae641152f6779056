package com.velnenor.agent.egfw.engine.statistics;

import com.velnenor.agent.egfw.engine.Manager;

import java.io.PrintWriter;

/**
 * Engine manager that counts the engine's activity; the engine's text dump prints the counts when
 * one is registered.
 */
public interface StatisticsManager extends Manager {

    /**
     * The counts gathered so far.
     */
    interface Statistics {

        void dump(PrintWriter out);
    }

    Statistics getStatistics();
}
