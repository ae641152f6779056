/*
 * Answers a reverse-invoker search request by matching the requested container (music text, title,
 * artist, album, playlist and their ids) against the device's tracks, albums and playlists. search
 * first calls prepareSearch, which loads tracks, albums and playlists into the inherited
 * ContentBase state and tags them with cached search ids. It then normalizes the request and tries
 * id lookups, field-by-field narrowing in fillResult, a free-text search and three fallbacks in
 * turn; each later step runs only while the list is still empty and at most one field was filled.
 * The four searcher delegates are built around this instance and read the state that prepareSearch
 * sets. The final list goes through filterRecent and TextNormalizer.normalizeItems before it is
 * written to the output.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerList;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache.SearchCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.cache.SearchEntry;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Album;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.TextNormalizer;
import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4.MplayerReverseInvokerOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MPlayerの検索システム。
 */
public class MplayerSearchTarget
    extends ContentBase
{
    private static final Logger logger = LoggerFactory.getLogger(MplayerSearchTarget.class.getSimpleName());

    /**
     * Each delegate is created once in the constructor with this object as its base, so all of
     * them read the tracks, albums and playlists that prepareSearch stores.
     */
    private TitleSearcher titleSearcher;
    private ArtistSearcher artistSearcher;
    private SongSearcher albumSearcher;
    private PlaylistSearcher playlistSearcher;

    public MplayerSearchTarget(Context context, Locale locale) {
        super(context, locale);

        this.titleSearcher = new TitleSearcher(this);
        this.artistSearcher = new ArtistSearcher(this);
        this.albumSearcher = new SongSearcher(this);
        this.playlistSearcher = new PlaylistSearcher(this);
    }

    /**
     * Copies cached search ids onto the loaded tracks and albums by exact, unnormalized text
     * equality. It reads getTracks and getSongs, so it must run after both are set, as
     * prepareSearch does.
     */
    private void attachContainerIds() {
        List<SearchEntry> searchEntries = SearchCache.loadEntries(getContext());

        // create a map of entry names to entries
        Map<String, SearchEntry> artistSearchEntries = new HashMap<String, SearchEntry>();
        // Keys are the entry texts, so when two entries share a text, the later one in the loaded
        // list replaces the earlier and its id is the one attached.
        for (SearchEntry searchEntry : searchEntries) {
            artistSearchEntries.put(searchEntry.getText(), searchEntry);
        }

        // save search entry IDs for all title and artist entries
        for (ContainerItemRequest musicTrack : getTracks()) {
            // The same text map serves titles, artists and album names, so a track whose title
            // equals an artist's entry text gets that entry's id as its title id.
            SearchEntry musicSearchEntry = artistSearchEntries.get(musicTrack.getTitle());
            if (musicSearchEntry != null) {
                musicTrack.setTitleSearchId(musicSearchEntry.getSearchId());
            }
            SearchEntry artistSearchEntry = artistSearchEntries.get(musicTrack.getArtist());
            if (artistSearchEntry != null) {
                musicTrack.setArtistSearchId(artistSearchEntry.getSearchId());
            }
        }

        // similarly save the search entry IDs for the album
        for (Album containerRequest : getSongs()) {
            SearchEntry containerSearchEntry = artistSearchEntries.get(containerRequest.getAlbum());
            if (containerSearchEntry != null) {
                containerRequest.setTag(containerSearchEntry.getSearchId());
            }
        }
    }

    /**
     * コンテナに指定されている項目の数を数えます。
     *
     * @param container 検索条件となるコンテナ。
     * @return タイトル・プレイリスト・アーティスト・アルバムのうち指定されている項目の数。
     */
    private int countFilledFields(MplayerContainerItem container) {
        // Only title, playlist, artist and album count; the free-text music field, the attribute
        // and the ids do not, so a request with only music text gives 0. A count of 2 or more
        // turns off the id lookups and every fallback in search.
        int weight = 0;
        if (StringUtils.isNotBlank(container.getTitle())) {
            weight += 1;
        }
        if (StringUtils.isNotBlank(container.getPlaylist())) {
            weight += 1;
        }
        if (StringUtils.isNotBlank(container.getArtist())) {
            weight += 1;
        }
        if (StringUtils.isNotBlank(container.getAlbum())) {
            weight += 1;
        }
        return weight;
    }


    /**
     * Narrows the candidates one field at a time, in the order title, artist, playlist, album.
     * Each later step receives the list stored by the step before, so a request with title "a" and
     * album "b" keeps only the title matches that also match the album.
     */
    private MplayerContainerList fillResult(MplayerContainerList result, MplayerContainerItem container) {
        // Starts as true; only the playlist step below clears it, and search skips the
        // searchWithFallback pass when it is false.
        result.setContainerAvailable(true);

        String title = container.getTitle();
        String artist = container.getArtist();
        String playlist = container.getPlaylist();
        String album = container.getAlbum();

        // タイトルが指定されていれば、絞り込む
        if (StringUtils.isNotBlank(title)) {
            List<MplayerContainerItem> containers = titleSearcher.searchByTitle(title);
            result.setContainerList(containers);
        }
        // アーティストが指定されていれば、絞り込む
        // 絞りこみ結果がない場合は、近似検索する
        if (StringUtils.isNotBlank(artist) && (StringUtils.isBlank(title) || !(result.isEmpty())) ) {
            List<MplayerContainerItem> containers = artistSearcher.searchArtists(artist, result.getContainerList());
            result.setContainerList(containers);
            if (result.isEmpty()) {
                // The fuzzy pass receives the list just stored by the exact artist pass, not the
                // title matches.
                containers = artistSearcher.searchArtistsFuzzy(artist, result.getContainerList());
                result.setContainerList(containers);
            }
        }

        // プレイリスト検索
        if (StringUtils.isNotBlank(playlist)) {
            List<MplayerContainerItem> containers = null;
            // With earlier matches, the playlist step narrows them and there is no substring or
            // score retry for the playlist name.
            if (!(result.isEmpty())) { // タイトル・アーティストの絞り込み結果を踏まえた上でプレイリストを絞り込む。
                // この結果ではフォールバック検索を行わない
                result.setContainerAvailable(false);
                containers = playlistSearcher.searchPlaylists(playlist, result.getContainerList());
                result.setContainerList(containers);
            } else if (StringUtils.isBlank(title) && StringUtils.isBlank(artist)) { // タイトルが無く、アーティストが無く、プレイリストが指定されていれば、プレイリスト検索
                containers = playlistSearcher.searchPlaylists(playlist, result.getContainerList());
                result.setContainerList(containers);
                if (result.isEmpty()) {
                    containers = playlistSearcher.searchPlaylistsContaining(playlist, result.getContainerList());
                    result.setContainerList(containers);
                }
            }
        }

        // アルバム検索
        if (StringUtils.isNotBlank(album)) {
            List<MplayerContainerItem> containers = null;
            if (!(result.isEmpty())) { // それまでの絞り込み結果を踏まえた上でアルバムを絞り込む。
                containers = albumSearcher.searchSongs(album, result.getContainerList());
                result.setContainerList(containers);
            } else if (StringUtils.isBlank(title) && StringUtils.isBlank(artist) && StringUtils.isBlank(playlist)) { // タイトルが無く、アーティストが無く、プレイリストが無く、albumが指定されていれば、アルバム検索
                containers = albumSearcher.searchSongs(album, result.getContainerList());
                result.setContainerList(containers);
                if (result.isEmpty()) {
                    containers = albumSearcher.searchSongsFuzzy(album, result.getContainerList());
                    result.setContainerList(containers);
                }
            }
        }


        return result;
    }

    // 曲名の文字列でタイトル・アーティスト・アルバム・プレイリストの順に検索し、最初に見つかった結果を設定する
    private MplayerContainerList searchByText(String text, MplayerContainerList result) {
        // The searchers are tried in order and the first non-empty list wins. Each later searcher
        // gets the empty list left by the step before; for searchPlaylists an empty list means
        // exact playlist-name matching.
        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();

        containers = titleSearcher.searchByTitle(text);
        if (containers.size() == 0) {
            containers = artistSearcher.searchArtists(text, containers);
        }
        if (containers.size() == 0) {
            containers = albumSearcher.searchSongs(text, containers);
        }
        if (containers.size() == 0) {
            containers = playlistSearcher.searchPlaylists(text, containers);
        }
        result.setContainerList(containers);
        return result;
    }

    /**
     * Title text is tried first, by substring and then by best score. Only when that gives nothing
     * and at most one field is filled does the chain on the music text run, stopping at the first
     * non-empty list.
     */
    private List<MplayerContainerItem> searchWithFallback(MplayerContainerItem container, int weight) {
        List<MplayerContainerItem> result = new ArrayList<MplayerContainerItem>();

        String music = container.getMusic();
        String title = container.getTitle();

        // The chain below works on this spaced-out form of the music text, not on the raw value.
        String queryText = JapaneseTextConverter.spaceOutJapaneseText(music);

        if (StringUtils.isNotBlank(title)) {
            result = titleSearcher.searchByContainedText(title); // タイトルの部分一致
            if (result.size() == 0) {
                result = titleSearcher.searchBestMatch(title); // スコアリング値を利用
            }
        }

        // With fillCount at most 1, the title tried above is the only field in the request, so
        // this chain widens a single-field query to other kinds of match.
        if (shouldFallback(result, weight)) {
            if (StringUtils.isNotBlank(queryText)) {
                if (result.size() == 0) {
                    result = albumSearcher.rankSongsByTitle(queryText);
                }
                if (result.size() == 0) {
                    result = titleSearcher.searchBestMatch(queryText); // スコアリング値を利用
                }
                if (result.size() == 0) {
                    result = artistSearcher.searchArtistsFuzzy(queryText, result);
                }
                if (result.size() == 0) {
                    result = albumSearcher.searchSongsFuzzy(queryText, result);
                }
                if (result.size() == 0) {
                    result = titleSearcher.searchByContainedText(queryText); // タイトルの部分一致
                }
                if (result.size() == 0) {
                    result = playlistSearcher.searchPlaylistsContaining(queryText, result);
                }
                if (result.size() == 0) {
                    result = playlistSearcher.searchPlaylistsByText(queryText);
                }
                if (result.size() == 0) {
                    result = titleSearcher.searchByContainingText(queryText); // クエリに含まれるタイトル
                }
            }
        }
        return result;
    }

    /**
     * With useFirst false, each id is looked up only in its own kind (title id in tracks, artist
     * id as an artist key, album id as an album key), and the first present id ends the search
     * even when it finds nothing. Only the music id is tried across all three kinds. With useFirst
     * true, the first non-null id in the order title, artist, album, music is tried across all
     * three kinds. For example, an unknown title id "T1" returns empty without useFirst, but with
     * useFirst it is also tried as an artist key and an album key. When no id is present,
     * searchByIntId receives null and returns an empty list.
     */
    private List<MplayerContainerItem> searchByIntIds(MplayerContainerItem container, boolean useFirst) {
        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();
        String intId = null;
        if (!useFirst) {
            if (container.getSearchTitleIntId() != null) {
                containers = titleSearcher.searchById(container.getSearchTitleIntId());
                return containers;
            } else if (container.getSearchArtistIntId() != null) {
                containers = artistSearcher.findArtistsByKey(container.getSearchArtistIntId());
                return containers;
            } else if (container.getSearchAlbumIntId() != null) {
                containers = albumSearcher.findSongsByKey(container.getSearchAlbumIntId());
                return containers;
            } else if (container.getSearchMusicIntId() != null) {
                intId = container.getSearchMusicIntId();
            } else {
                return containers;
            }
        } else {
            if (container.getSearchTitleIntId() != null) {
                intId = container.getSearchTitleIntId();
            } else if (container.getSearchArtistIntId() != null) {
                intId = container.getSearchArtistIntId();
            } else if (container.getSearchAlbumIntId() != null) {
                intId = container.getSearchAlbumIntId();
            } else if (container.getSearchMusicIntId() != null) {
                intId = container.getSearchMusicIntId();
            }
        }
        containers = searchByIntId(intId);
        return containers;
    }

    /**
     * The reported count comes from the data source's getNumTracks and is set before the empty
     * check. When no tracks are listed, the output gets an empty container list, and false tells
     * search to stop without running any search.
     */
    private boolean prepareSearch(MplayerReverseInvokerOutput searchOutput) {
        logger.debug("search Music");
        // 曲データの取得
        List<ContainerItemRequest> tracks = getDataSource().listAllTracks(false);
        setTracks(tracks);
        searchOutput.setNumTracks(getDataSource().getNumTracks());
        logger.debug("NumTracks = " + searchOutput.getNumTracks());
        if (getTracks().isEmpty()) {
            searchOutput.setMplayerReverseInvokerContainerList(new ArrayList<MplayerContainerItem>());
            return false;
        }
        setSongs(getDataSource().listAlbums());
        setPlaylists(getDataSource().listPlaylists());
        // Runs last because it reads the tracks and albums set just above.
        attachContainerIds();
        return true;
    }

    /**
     * 検索条件の各文字列にアクセント文字の折りたたみなどの正規化を施したコンテナアイテムを作成します。
     *
     * @param inputItem MplayerReverseInvokerInputから取得したコンテナアイテム。
     * @return 正規化し、"featuring " を "feat " に置き換えたコンテナアイテム。
     */
    private MplayerContainerItem normalizeItem(MplayerContainerItem inputItem) {
        // Music, title, artist and album are folded to ASCII, and the literal, case-sensitive
        // "featuring " becomes "feat ", so "Song featuring Ann" becomes "Song feat Ann". A null
        // field stays null.
        String musicTitle = (inputItem.getMusic() != null ? JapaneseTextConverter.foldAccentsToAscii(inputItem.getMusic())
                .replaceAll("featuring ", "feat ") : null);
        String requestTitle = (inputItem.getTitle() != null ? JapaneseTextConverter.foldAccentsToAscii(inputItem.getTitle())
                .replaceAll("featuring ", "feat ") : null);
        String requestArtist = (inputItem.getArtist() != null ? JapaneseTextConverter.foldAccentsToAscii(inputItem.getArtist())
                .replaceAll("featuring ", "feat ") : null);
        String requestPodName = (inputItem.getAlbum() != null ? JapaneseTextConverter.foldAccentsToAscii(inputItem.getAlbum())
                .replaceAll("featuring ", "feat ") : null);
        // The playlist name is folded but gets neither the "featuring " replacement nor the null
        // check that the fields above get.
        String requestPlaylist = JapaneseTextConverter.foldAccentsToAscii(inputItem.getPlaylist());
        String requestAlbum = inputItem.getAlbumId();
        String requestArtistId = inputItem.getArtistId();
        String requestPlaylistId = inputItem.getPlaylistId();
        String requestMusicId = inputItem.getMusicId();

        // The array is positional: music, title, album name, artist, playlist, attribute, album
        // id, artist id, playlist id, music id. PlaylistSearcher.addTrackItem builds items in the
        // same order, so any change must keep both in step.
        MplayerContainerItem container = new MplayerContainerItem(new String[] {
                musicTitle,
                requestTitle,
                requestPodName,
                requestArtist,
                requestPlaylist,
                inputItem.getAttribute(),
                requestAlbum,
                requestArtistId,
                requestPlaylistId,
                requestMusicId });
        // The argument order here is music, title, album, artist, which differs from the order of
        // the getters used elsewhere.
        container.setSearchMusicInfo(inputItem.getSearchMusicIntId(), inputItem.getSearchTitleIntId(), inputItem.getSearchAlbumIntId(), inputItem.getSearchArtistIntId());

        return container;
    }

    /**
     * フォールバックが必要かどうかを判定します。
     *
     * @param result それまでの検索結果。
     * @param fillCount 検索条件に指定されている項目の数。
     * @return 検索結果が空で、指定項目が1つ以下の場合にtrueを返します。
     */
    private boolean shouldFallback(List<MplayerContainerItem> result, int fillCount){
        return  (result.size() == 0) && (fillCount <= 1);
    }

    /**
     * IDによる検索を行います。
     *
     * <p>曲、アーティスト、アルバムの順に検索し、最初に見つかった結果だけを返します。
     *
     * @param intId 検索するID。
     * @return IDが一致した候補のリスト。intIdがnullの場合は空のリスト。
     */
    private List<MplayerContainerItem> searchByIntId(String intId){
        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();
        if (intId == null){
          return containers;
        }
      // 曲からの完全一致検索
      if (containers.size() == 0) {
          // The same id string is tried as a track search id, then an artist key, then an album
          // key, so an id is not bound to one kind here.
          containers = titleSearcher.searchById(intId);
      }
      // アーティストからの完全一致検索
      if (containers.size() == 0) {
          containers = artistSearcher.findArtistsByKey(intId);
      }
      // アルバムからの完全一致検索
      if (containers.size() == 0) {
          containers = albumSearcher.findSongsByKey(intId);
      }
      return containers;
    }
    /**
     * 検索リクエストへの応答処理を実装します。
     *
     * @param input 検索対象となるコンテナを含んだMplayerReverseInvokerInput。
     * @param searchOutput 検索結果を格納するMplayerReverseInvokerOutput。
     */
    public void search(MplayerReverseInvokerInput input, MplayerReverseInvokerOutput searchOutput) {

        // When prepareSearch returns false, the output already holds an empty list.
        if (!prepareSearch(searchOutput)) {
            return;
        }

        // 入力パラメータの正規化
        MplayerContainerItem inputContainer = normalizeItem(input.getContainer());

        // Read after normalization, so the music text used below is already folded.
        String container_music = inputContainer.getMusic();

        int fillCount = countFilledFields(inputContainer);

        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();

        // 既存IDからの検索
        if (fillCount <= 1){
          // Exact id lookups come first, but only for requests with at most one filled field.
          containers = searchByIntIds(inputContainer, false);

        }

        MplayerContainerList result = new MplayerContainerList();

        // Text search runs only when the id lookups found nothing. Any non-empty id result also
        // skips every fallback below, since each one needs an empty list.
        if (containers.size() == 0) {

            for (ContainerItemRequest itemRequest : getTracks()) {
                // Track normalization for the locale happens only on this text path, just before
                // fillResult.
                itemRequest.normalize(getLocale(), true);
            }
            // title, artist, playlist, album による絞り込み検索
            result = fillResult(result, inputContainer);
            // A request with only music text, for example "yesterday", has fillCount 0, so
            // fillResult changes nothing and the text is searched as a title, artist, album and
            // playlist in turn.
            if (fillCount <= 1 && StringUtils.isNotBlank(container_music) && result.isEmpty()) {
                /* 見つからなければ曲名の文字列で検索する */
                result = searchByText(container_music, result);
            }
            containers = result.getContainerList();
        }

        // フォールバック1 既存IDからの検索
        if (shouldFallback(containers, fillCount)) {
          // The second id pass tries the first present id across all kinds, reaching ids that the
          // per-kind pass above never tried.
          containers = searchByIntIds(inputContainer, true);
        }


        // フォールバック2
        if (shouldFallback(containers, fillCount) && result.isContainerAvailable()) {
            containers = searchWithFallback(inputContainer, fillCount);
        }

        // フォールバック3 曲名が無いとき
        if (shouldFallback(containers, fillCount) && StringUtils.isBlank(container_music) ) {
            // setMusicbyOtherAttr is called only when the request had no music text, and
            // searchWithFallback then reads getMusic from the updated container.
            inputContainer.setMusicbyOtherAttr();

            containers = searchWithFallback(inputContainer, fillCount);
        }

        // Results from every path, including the id lookups, pass through filterRecent before they
        // are normalized into the output.
        containers = filterRecent(containers);

        searchOutput.setMplayerReverseInvokerContainerList(TextNormalizer.normalizeItems(containers));
    }
}
