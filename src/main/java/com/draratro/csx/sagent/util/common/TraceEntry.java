/*
 * Records one trace point in its constructor: a marker, a timestamp string supplied by the caller,
 * and the id of the constructing thread.
 */
package com.draratro.csx.sagent.util.common;

public class TraceEntry implements Cloneable {

    private final TraceMarker marker;
    /** timestamp string */
    private final String time;
    private final long threadId;
    private final String mText;


    public TraceEntry(final TraceMarker marker, final String time) {
        this.marker = marker;
        this.time = time;
        // The thread id comes from the thread that runs the constructor, so an entry made on a
        // different thread records that other thread.
        this.threadId = Thread.currentThread().getId();
        // The only constructor leaves mText null, so getText returns null for every entry.
        this.mText = null;
    }


    public TraceMarker getMarker() {
        return marker;
    }


    /**
     * Returns the timestamp string given at construction.
     * 
     * @return timestamp string
     */
    public String getTime() {
        return time;
    }


    public long getThreadId() {
        return threadId;
    }


    public String getText() {
        return mText;
    }
}
