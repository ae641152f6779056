/*
 * Holds one serializable pair of a display text and its search id; SearchCache uses the text as
 * the merge key.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache;

import java.io.Serializable;

public class SearchEntry implements Serializable, Cloneable {

    private String text;

    private String searchId;

    public SearchEntry() {
    }

    public SearchEntry(String text, String searchId) {
        this.text = text;
        this.searchId = searchId;
    }

    public String getText() {
        return this.text;
    }

    public String getSearchId() {
        return this.searchId;
    }
}
