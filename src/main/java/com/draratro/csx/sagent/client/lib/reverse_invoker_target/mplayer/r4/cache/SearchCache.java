/*
 * Keeps one process-wide list of text-to-search-id entries in a static field and stores it as a
 * file in the app cache directory. Callers use loadEntries first, then mergeEntries, then
 * writeCacheFile only when the merge reports a change. writeCacheFile needs the static list to be
 * non-null, which the first two calls ensure.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache;

import android.content.Context;

import com.draratro.csx.sagent.recipe.common.contacts.ObjectCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SearchCache {
    /**
     * Shared by every caller in the process and null until loadEntries or mergeEntries sets it.
     */
    private static List<SearchEntry> cachedEntries;

    /**
     * Entries are keyed by text. An incoming entry is stored when its text is new or its search id
     * differs, replacing the old one. When two incoming entries share a text, the later one wins.
     * The list is rebuilt only on a change, and its order then follows HashMap iteration.
     */
    public static boolean mergeEntries(List<SearchEntry> writeEntries) {
        boolean updateRequired = false;
        // Lets the merge start from empty when loadEntries left the list null because the stored
        // data held a null list.
        if (cachedEntries == null) {
            cachedEntries = new ArrayList<SearchEntry>();
        }
        Map<String, SearchEntry> entryMap = new HashMap<String, SearchEntry>();
        for (SearchEntry entry : cachedEntries) {
            entryMap.put(entry.getText(), entry);
        }
        for (SearchEntry entry2 : writeEntries) {
            if (! entryMap.containsKey(entry2.getText()) || ! entryMap.get(entry2.getText()).getSearchId().equals(entry2.getSearchId())) {
                entryMap.put(entry2.getText(), entry2);
                updateRequired = true;
            }
        }
        if (updateRequired) {
            List<SearchEntry> entries = new ArrayList<SearchEntry>();
            for (Map.Entry<String, SearchEntry> inte : entryMap.entrySet()) {
                entries.add(inte.getValue());
            }
            cachedEntries = entries;
        }
        return updateRequired;
    }

    /**
     * Returns an empty list when opening or decoding throws IOException, or when the decoded
     * object is not a SearchCacheData.
     */
    private static List<SearchEntry> readCacheFile(Context context) {
        File cacheDir = context.getCacheDir();
        File cacheFile = new File(cacheDir.getAbsolutePath(), "/musicsoundsearch.cache");
        List<SearchEntry> ret = new ArrayList<SearchEntry>();
        InputStream in = null;
        try {
            in = new FileInputStream(cacheFile);
            Object original = ObjectCodec.deserialize(in);
            if (original instanceof SearchCacheData) {
                SearchCacheData searchCache = (SearchCacheData) original;
                ret = searchCache.getEntries();
            }
        } catch (IOException e) {
            // cache missing or unreadable
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static void writeCacheFile(Context context) {

        File cacheDir = context.getCacheDir();
        File cacheFile = new File(cacheDir.getAbsolutePath(), "/musicsoundsearch.cache");

        SearchCacheData searchCache = new SearchCacheData();
        List<SearchEntry> entrys = cachedEntries;
        // keep the cache bounded in size
        if (entrys.size() > 1000) {
            List<SearchEntry> entrysx = new ArrayList<SearchEntry>();
            int count = 0;
            for (SearchEntry entry : entrys) {
                if (count > 500) {
                    entrysx.add(entry);
                }
                if (count > 1100) {
                    break;
                }
                count++;
            }
            entrys = entrysx;
            // The trimmed list also replaces the static list, so memory and file hold the same
            // entries.
            cachedEntries = entrysx;
        }
        searchCache.setEntries(entrys);

        OutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
            ObjectCodec.serialize(out, searchCache);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The file is read only while the static list is null. After that, the list in memory is
     * returned without reading the file again.
     */
    public static List<SearchEntry> loadEntries(Context context) {
        List<SearchEntry> entries = null;
        if (cachedEntries == null) {
            entries = readCacheFile(context);
        }
        if (cachedEntries == null) {
            cachedEntries = entries;
        }
        return cachedEntries;
    }
}
