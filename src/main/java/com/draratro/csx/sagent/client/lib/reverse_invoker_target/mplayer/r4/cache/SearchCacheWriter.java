/*
 * Turns fields of a player reverse-invoker input into text-to-search-id entries and passes them to
 * SearchCache. Each method loads the cache, merges its entries and writes the file only when the
 * merge reports a change, so unchanged data causes no disk write.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerInput;

import java.util.ArrayList;
import java.util.List;

public class SearchCacheWriter {
    private Context mContext;

    public SearchCacheWriter(Context context) {
        mContext = context;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Builds up to three entries, for title, artist and album. Each is added only when both its
     * text and its id are non-blank; if none qualifies, the cache is not touched.
     */
    public void cacheTitleArtistAlbum(MplayerReverseInvokerInput playInput) {
        List<SearchEntry> entries = new ArrayList<SearchEntry>();

        String title = playInput.getContainer().getTitle();
        String searcheTitleId = playInput.getContainer().getSearchTitleIntId();
        if (StringUtils.isNotBlank(title) && StringUtils.isNotBlank(searcheTitleId)) {
            entries.add(new SearchEntry(title, searcheTitleId));
        }

        String artist = playInput.getContainer().getArtist();
        String searcheArtistId = playInput.getContainer().getSearchArtistIntId();
        if (StringUtils.isNotBlank(artist) && StringUtils.isNotBlank(searcheArtistId)) {
            entries.add(new SearchEntry(artist, searcheArtistId));
        }

        String album = playInput.getContainer().getAlbum();
        String searcheAlbumId = playInput.getContainer().getSearchAlbumIntId();
        if (StringUtils.isNotBlank(album) && StringUtils.isNotBlank(searcheAlbumId)) {
            entries.add(new SearchEntry(album, searcheAlbumId));
        }

        if (entries.size() > 0) {
            // Loading must come before the merge so that the written file keeps the stored entries
            // instead of holding only the new ones.
            SearchCache.loadEntries(getContext());
            if (SearchCache.mergeEntries(entries)) {
                SearchCache.writeCacheFile(getContext());
            }
        }
    }

    /**
     * Stores the sound search text under the first non-null id among the music, title, artist and
     * album ids. For example, with only an album id set, the text maps to that album id. Only null
     * is checked here, and nothing is stored without text or without any id.
     */
    public void cacheSoundMusicSearch(MplayerReverseInvokerInput playInput) {
        List<SearchEntry> entries = new ArrayList<SearchEntry>();

        String music = playInput.getContainer().getSoundMusicInfoforSearch();
        if (music == null) {
            return;
        }

        String id = null;

        if (playInput.getContainer().getSearchMusicIntId() != null) {
            id = playInput.getContainer().getSearchMusicIntId();
        } else if (playInput.getContainer().getSearchTitleIntId() != null) {
            id = playInput.getContainer().getSearchTitleIntId();
        } else if (playInput.getContainer().getSearchArtistIntId() != null) {
            id = playInput.getContainer().getSearchArtistIntId();
        } else if (playInput.getContainer().getSearchAlbumIntId() != null) {
            id = playInput.getContainer().getSearchAlbumIntId();
        }

        if (id != null) {
            entries.add(new SearchEntry(music, id));
            SearchCache.loadEntries(getContext());
            if (SearchCache.mergeEntries(entries)) {
                SearchCache.writeCacheFile(getContext());
            }
        }
    }
}
