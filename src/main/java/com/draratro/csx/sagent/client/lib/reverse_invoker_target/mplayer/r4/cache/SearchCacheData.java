/*
 * Serializable wrapper for the entry list that SearchCache writes to and reads back from its cache
 * file.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache;

import java.io.Serializable;
import java.util.List;

public class SearchCacheData implements Serializable, Cloneable {

    private List<SearchEntry> entries;

    public void setEntries(List<SearchEntry> entries) {
        this.entries = entries;
    }

    public List<SearchEntry> getEntries() {
        return this.entries;
    }
}
