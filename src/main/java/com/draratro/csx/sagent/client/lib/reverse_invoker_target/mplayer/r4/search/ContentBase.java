/*
 * Holds the state that searches share: the context, the locale, a MediaQuery built in the
 * constructor, and track, playlist and song lists that start empty and are replaced through the
 * setters. It also provides filters that shrink a result list: by fewest numSongs (all such items,
 * or the first), and by recency. The recency filter falls back first to a play-history playlist
 * and then to the first item. Searchers reach this state through ContentDelegate, and subclasses
 * such as RandomTrackInvoker fill the lists from the data source.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MediaQuery;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Playlist;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Album;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 検索ロジック親クラス
 *
 */
public class ContentBase {
    private Context mContext;  ///< Context インスタンス
    private Locale mLocale;  ///< Locale インスタンス
    private MediaQuery dataSource;
    /**
     * Setters store the caller's list reference and getters return the live list, so sorting or
     * changing it elsewhere (as SongSearcher's score sort does) affects every user of this base.
     */
    private List<ContainerItemRequest> tracks = new ArrayList<ContainerItemRequest>();
    private List<Playlist> playlists = new ArrayList<Playlist>();
    private List<Album> songs = new ArrayList<Album>();

    /**
     * コンストラクタ
     */
    public ContentBase(Context context, Locale locale) {
        mContext = context;
        mLocale = locale;
        dataSource = new MediaQuery(context, locale);
    }

    /**
     * 再生履歴プレイリストに含まれる最初の1件を追加する
     */
    private void addRecentPlayedTracks(List<MplayerContainerItem> mplayerReverseInvokerContainerList,
                                       List<MplayerContainerItem> newList) {
        for (Playlist playlist : playlists) {
            // Only the first playlist whose name matches the fixed history name (ignoring case) is
            // used. Its ID must parse as a long, or Long.parseLong throws NumberFormatException.
            if ("WALKMAN played tracks".equalsIgnoreCase(playlist.getName())) {
                long recentId = Long.parseLong(playlist.getID());
                List<ContainerItemRequest> tracks = dataSource.listPlaylistTracks(recentId);
                for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) {
                    // Candidates without a music id cannot match a track and are skipped.
                    if (!StringUtils.isNotNull(mplayerReverseInvokerContainer.getMusicId())) {
                        continue;
                    }
                    for (ContainerItemRequest track : tracks) {
                        if (track.getId().equals(mplayerReverseInvokerContainer.getMusicId())) {
                            newList.add(mplayerReverseInvokerContainer);
                            // Adds at most one item: the first candidate, in list order, whose
                            // music id equals the id of any track in the history playlist.
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * フィルタ: 曲の数で2位以下は捨てる
     * @return 曲の数が最小の項目すべて
     */
    protected List<MplayerContainerItem> filterFewestSongs(List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        // The minimum starts at 999, so an item is kept only if its numSongs is at most 999. For
        // numSongs [3, 1, 1] the minimum is 1 and both items with 1 are returned; empty input
        // gives an empty list.
        int numSongs = 999;
        for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) {
            numSongs = Math.min(numSongs, mplayerReverseInvokerContainer.getNumSongs());
        }
        for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) {
            if (mplayerReverseInvokerContainer.getNumSongs() == numSongs) {
                newList.add(mplayerReverseInvokerContainer);
            }
        }

        return newList;
    }

    /**
     * フィルタ: 曲の数で1位以外は捨てる
     * @return 曲の数が最小の最初の1件
     */
    protected List<MplayerContainerItem> pickFewestSongs(List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        int numSongs = 999;
        for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) {
            numSongs = Math.min(numSongs, mplayerReverseInvokerContainer.getNumSongs());
        }
        for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) {
            // Same minimum as filterFewestSongs but stops at the first hit, so [3, 1, 1] yields
            // only the second item.
            if (mplayerReverseInvokerContainer.getNumSongs() == numSongs) {
                newList.add(mplayerReverseInvokerContainer);
                break;
            }
        }

        return newList;
    }

    /**
     * フィルタ: 直近2週間
     * @return 2週間内の最初の1件、無ければ再生履歴または先頭の1件
     */
    protected List<MplayerContainerItem> filterRecent(List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        // 14 * 24 * 60 * 60 = 1,209,600 seconds. The cutoff is in seconds since the epoch, so
        // getIdate is compared as seconds.
        long LIMIT_TIME_SEC = 14 * 24 * 60 * 60; // 二週間秒
        long recentDate = System.currentTimeMillis() / 1000 - LIMIT_TIME_SEC;
        if (mplayerReverseInvokerContainerList.size() == 0) {
            // Empty input is returned as the same instance.
            return mplayerReverseInvokerContainerList;
        }
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        boolean hasRecent = false;
        // Keeps only the first item, in list order, dated after the cutoff.
        for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) {
            if (mplayerReverseInvokerContainer.getIdate() > recentDate) {
                newList.add(mplayerReverseInvokerContainer);
                hasRecent = true;
                break;
            }
        }
        if (hasRecent) {
            return newList;
        }

        // The playlists must already be loaded for this fallback to find the history playlist.
        addRecentPlayedTracks(mplayerReverseInvokerContainerList, newList);
        if (newList.size() == 0) { // 無い場合は先頭の1件
            // Non-empty input therefore always yields exactly one item.
            newList.add(mplayerReverseInvokerContainerList.get(0));
        }
        return newList;
    }

    // ################ GETTER / SETTER
    /**
     * @return dataSource
     */
    public MediaQuery getDataSource() {
        return dataSource;
    }
    /**
     * @return tracks
     */
    public List<ContainerItemRequest> getTracks() {
        return tracks;
    }
    /**
     * @param tracks Setting tracks
     */
    public void setTracks(List<ContainerItemRequest> tracks) {
        this.tracks = tracks;
    }
    /**
     * @return playlists
     */
    public List<Playlist> getPlaylists() {
        return playlists;
    }
    /**
     * @param playlists Setting playlists
     */
    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }
    /**
     * @return songs
     */
    public List<Album> getSongs() {
        return songs;
    }
    /**
     * @param songs Setting songs
     */
    public void setSongs(List<Album> songs) {
        this.songs = songs;
    }
    /**
     * @return mContext
     */
    public Context getContext() {
        return mContext;
    }
    /**
     * @return mLocale
     */
    public Locale getLocale() {
        return mLocale;
    }
}
