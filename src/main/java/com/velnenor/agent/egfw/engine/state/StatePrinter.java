package com.velnenor.agent.egfw.engine.state;

import java.io.PrintWriter;

/**
 * Prints the state of running actions and commands to a writer, nested parts indented one level
 * deeper between {@link #begin()} and {@link #end()}.
 */
public class StatePrinter {

    private static final String INDENT = "  ";

    private final PrintWriter mWriter;
    private int mLevel;

    public StatePrinter(PrintWriter writer) {
        mWriter = writer;
    }

    /**
     * Writes formatted text, as {@link PrintWriter#printf(String, Object...)}.
     */
    public StatePrinter printf(String format, Object... args) {
        mWriter.printf(format, args);
        mWriter.flush();
        return this;
    }

    /**
     * The indentation of the current nesting level.
     */
    public String getIndent() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mLevel; i++) {
            sb.append(INDENT);
        }
        return sb.toString();
    }

    /** Enters a nested part. */
    public void begin() {
        mLevel++;
    }

    /** Leaves a nested part. */
    public void end() {
        if (mLevel > 0) {
            mLevel--;
        }
    }
}
