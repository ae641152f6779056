/*
 * Holds per-sentence state: a user id, a sentence id, a set of slot names and a list of
 * slot-filling log entries. copy builds a new instance with equal ids and adds the current set and
 * log contents to its fresh collections, and clone delegates to copy. toString renders JSON-like
 * text of the ids and the log.
 */
package com.draratro.csx.sagent.recipe.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sentence-scoped context.
 * Put important slot filling history and other context data here.
 *
 *
 */
public class SentenceContext implements Cloneable {

    private String mUserId;
    private String mSentenceUID;
    private final Set<String> slotNames = new HashSet<String>();
    private final List<Object> slotFillingLog = new ArrayList<Object>();

    public SentenceContext(final String userId, final String sentenceUID) {
        this.mUserId = userId;
        this.mSentenceUID = sentenceUID;
    }

    public SentenceContext copy() {
        // new String(...) throws NullPointerException on a null id, so copy and clone need both
        // ids to be non-null.
        final SentenceContext sentenceContext = new SentenceContext(
            new String(mUserId),
            new String(mSentenceUID)
        );
        sentenceContext.slotNames.addAll(slotNames);
        sentenceContext.slotFillingLog.addAll(slotFillingLog);
        return sentenceContext;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        json.append("{\"userId\":\"");
        json.append(mUserId);
        json.append("\",\"sentenceUUID\":\"");
        json.append(mSentenceUID);
        json.append("\",\"slotFillingLog\":");
        json.append(Arrays.toString(slotFillingLog.toArray()));
        json.append("}");
        return json.toString();
    }
}
