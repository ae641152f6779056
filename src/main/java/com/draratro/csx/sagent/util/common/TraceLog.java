package com.draratro.csx.sagent.util.common;

import java.util.ArrayList;
import java.util.List;

public class TraceLog implements Cloneable {

    private String mId;
    /**
     * Every access here is synchronized. Callers must not share the lists handed to addAll.
     */
    private volatile List<TraceEntry> entries = new ArrayList<TraceEntry>();


    public TraceLog() {
    }


    /**
     * Builds the log of all entries. Use #buildFilteredLog(boolean) for specific trace.
     * 
     * @return the built log
     */
    public synchronized StringBuilder buildLog() {
        // false means no entry is dropped.
        return buildFilteredLog(false);
    }


    /**
     * Add with timestamp. Use ${@link System#currentTimeMillis()}.
     * 
     * @param traceMarker
     *            TraceMarker
     */
    public synchronized void add(TraceMarker traceMarker) {
        entries.add(new TraceEntry(traceMarker, String.valueOf(System.currentTimeMillis())));
    }


    /**
     * Add All entries.
     * 
     * @param entries
     *            List<TraceEntry>
     */
    public synchronized void addAll(List<TraceEntry> entries) {
        // TODO Should we handle when over max log size?
        if (entries != null && entries.size() > 0) {
            // Shares the TraceEntry objects, not copies, which is fine because entries are
            // immutable.
            this.entries.addAll(entries);
        }
    }


    /**
     * When true, keeps only entries whose marker is non-null and hidden, and drops the rest.
     * Example output: "id\t[["C_HTTP_START","1700"]]".
     */
    public synchronized StringBuilder buildFilteredLog(boolean removeNoDumpEntry) {

        StringBuilder log = new StringBuilder();

        // iterate over a copy of the entries
        TraceLog traceLog = (TraceLog) this.clone();

        // The id prefix is written only when it is non-empty.
        if (!(mId == null || "".equals(mId))) {
            log.append(mId).append("\t");
        }

        log.append("[");
        StringBuilder entryLog = new StringBuilder();
        for (TraceEntry entry : traceLog.entries) {
            if (removeNoDumpEntry && (entry.getMarker() == null || !entry.getMarker().isHidden())) {
                continue; // drop it.
            }
            entryLog.append("[");
            // Prints the marker name when a marker is present, otherwise the text.
            entryLog.append("\"").append((entry.getMarker() != null) ? entry.getMarker() : entry.getText());

            // Thread id is written only for markers that are not hidden.
            if (entry.getMarker() != null && !entry.getMarker().isHidden()) {
                entryLog.append("\",\"").append(
                        entry.getThreadId());
            }

            entryLog.append("\",\"").append(entry.getTime());
            entryLog.append("\"],");
        }
        if (entryLog.length() > 0) {
            // Removes the trailing comma after the last entry. An empty log stays "[]".
            entryLog.delete(entryLog.length() - 1, entryLog.length());
        }
        log.append(entryLog);
        log.append("]");

        return log;
    }


    @Override
    public synchronized Object clone() {
        // Copies only the entries list, not mId.
        TraceLog theClone = new TraceLog();
        theClone.addAll(this.entries);
        return theClone;
    }
}
