/*
 * Forwards each filter and getter to the ContentBase given to the constructor, so every searcher
 * built on the same base reads the same track, playlist and song lists and the same data source.
 * It has no setters; the lists are filled on the base itself.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MediaQuery;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Playlist;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Album;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.List;
import java.util.Locale;

/**
 * 検索ロジック親クラスの移譲動作
 *
 */
public class ContentDelegate {
    /**
     * Not checked for null; if it is null, every forwarded call throws a NullPointerException.
     */
    private ContentBase base;  ///< 検索ロジック親クラス

    /**
     * @param base 検索ロジック親クラス
     */
    public ContentDelegate(ContentBase base) {
        this.base = base;
    }

    /**
     * フィルタ: 直近2週間
     * @return 2週間内の最初の1件、無ければ再生履歴または先頭の1件
     */
    protected List<MplayerContainerItem> filterRecent(List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        return base.filterRecent(mplayerReverseInvokerContainerList);
    }

    /**
     * フィルタ: 曲の数で2位以下は捨てる
     * @return 曲の数が最小の項目すべて
     */
    protected List<MplayerContainerItem> filterFewestSongs(List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        return base.filterFewestSongs(mplayerReverseInvokerContainerList);
    }

    /**
     * フィルタ: 曲の数で1位以外は捨てる
     * @return 曲の数が最小の最初の1件
     */
    protected List<MplayerContainerItem> pickFewestSongs(List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        return base.pickFewestSongs(mplayerReverseInvokerContainerList);
    }

    // ################ GETTER / SETTER
    /**
     * @return dataSource
     */
    public MediaQuery getDataSource() {
        return base.getDataSource();
    }
    /**
     * @return tracks
     */
    public List<ContainerItemRequest> getTracks() {
        return base.getTracks();
    }
    /**
     * @return playlists
     */
    public List<Playlist> getPlaylists() {
        return base.getPlaylists();
    }
    /**
     * @return songs
     */
    public List<Album> getSongs() {
        return base.getSongs();
    }
    /**
     * @return mContext
     */
    public Context getContext() {
        return base.getContext();
    }
    /**
     * @return mLocale
     */
    public Locale getLocale() {
        return base.getLocale();
    }
}
