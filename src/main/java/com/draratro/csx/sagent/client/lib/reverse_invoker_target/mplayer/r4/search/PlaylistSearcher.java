/*
 * Finds playlists, or tracks inside playlists, for the search flow, using the playlists and data
 * source held by the shared ContentBase. searchPlaylists either matches a playlist name exactly
 * when there are no earlier candidates, or, given earlier candidates, looks in playlists whose
 * name contains the query for a track matching a candidate's music id or artist id.
 * searchPlaylistsContaining and searchPlaylistsByText add substring and score matching, and both
 * sort the list returned by getPlaylists in place by score.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerItemFactory;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Playlist;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.ScoreComparator;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.TextNormalizer;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * プレイリストの検索処理。
 *
 */
public class PlaylistSearcher
    extends ContentDelegate
{
    public PlaylistSearcher(ContentBase aBase) {
        super(aBase);
    }

    /**
     * The track title fills both the music and title slots, and the playlist name and attribute
     * are empty strings. The playlist id records which playlist the track was found in, and the
     * track's idate is copied over.
     */
    private void addTrackItem(ContainerItemRequest itemRequest, List<MplayerContainerItem> containers, String playlistId) {
        MplayerContainerItem track = new MplayerContainerItem(new String[] {
                itemRequest.getTitle(), itemRequest.getTitle(), itemRequest.getAlbum(), itemRequest.getArtist(), "", "", itemRequest.getAlbumId(), itemRequest.getArtistId(), playlistId, itemRequest.getId() });
        track.setIdate(itemRequest.getIdate());
        containers.add(track);
    }

    /**
     * Both loops stop as soon as any candidate finds a track in any matching playlist, so at most
     * one item is added. Matching is by substring of the normalized name, so the query "rock"
     * selects both "rock hits" and "classic rock". Playlist ids are parsed as longs, so a
     * non-numeric id throws NumberFormatException.
     */
    private void matchPlaylists(String name, List<MplayerContainerItem> artists, List<MplayerContainerItem> containers) {
        boolean artistIdFound = false;

        for (Playlist playlistReq : getPlaylists()) {
            if (artistIdFound) {
                break;
            }

            boolean titleMatch = playlistReq.getNormalizedName().contains(name);
            if (titleMatch) {
                long playlistId = Long.parseLong(playlistReq.getID());
                List<ContainerItemRequest> pltracks = getDataSource().listPlaylistTracks(playlistId);

                for (MplayerContainerItem artist : artists) {
                    if (artistIdFound) {
                        break;
                    }

                    // A candidate with a music id is matched by track id, one with only an artist
                    // id is matched by artist id, and a candidate with neither is skipped.
                    if (StringUtils.isNotBlank(artist.getMusicId())) {

                        artistIdFound = matchByMusicId(pltracks, artist, containers, playlistReq);

                    } else if (StringUtils.isNotBlank(artist.getArtistId())) {

                        artistIdFound = matchByArtistId(pltracks, artist, containers, playlistReq);

                    }
                }
            }
        }
    }

    /**
     * Adds only the first track in playlist order whose artist id equals the candidate's.
     */
    private boolean matchByArtistId(List<ContainerItemRequest> pltracks, MplayerContainerItem artist, List<MplayerContainerItem> containers, Playlist playlistReq) {
        boolean artistIdFound = false;
        for (ContainerItemRequest itemRequest : pltracks) {
            if (itemRequest.getArtistId().equals(artist.getArtistId())) {
                addTrackItem(itemRequest, containers, playlistReq.getID());
                artistIdFound = true;
                break;
            }
        }
        return artistIdFound;
    }

    /**
     * Adds only the first track whose id equals the candidate's music id.
     */
    private boolean matchByMusicId(List<ContainerItemRequest> pltracks, MplayerContainerItem artist, List<MplayerContainerItem> containers, Playlist playlistReq) {
        boolean artistIdFound = false;
        for (ContainerItemRequest itemRequest : pltracks) {
            if (itemRequest.getId().equals(artist.getMusicId())) {
                addTrackItem(itemRequest, containers, playlistReq.getID());
                artistIdFound = true;
                break;
            }
        }
        return artistIdFound;
    }

    /**
     * プレイリスト名で検索します。
     *
     * <p>絞り込み結果が空ならプレイリスト名の完全一致で、そうでなければ名前を含むプレイリストの中から絞り込み結果の曲・アーティストを探します。
     *
     * @param query 検索するプレイリスト名
     * @param artists それまでの絞り込み結果
     * @return 見つかった候補のリスト。queryが空の場合はartistsをそのまま返します。
     */
    public List<MplayerContainerItem> searchPlaylists(String query, List<MplayerContainerItem> artists) {
        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();

        query = TextNormalizer.normalize(query, this.getLocale());

        if (StringUtils.isBlank(query)) {
            return artists;
        }

        // プレイリストの完全一致
        if (artists.size() == 0) {
            for (Playlist playlistReq : getPlaylists()) {
                // Every playlist with an equal normalized name is added, so duplicate names give
                // several items.
                if (playlistReq.getNormalizedName().equals(query)) {
                    containers.add(MplayerContainerItemFactory.fromNameAndId(playlistReq));
                }
            }
        } else {
            matchPlaylists(query, artists, containers);
        }
        return containers;
    }

    /**
     * プレイリスト名の部分一致とスコアで検索します。
     *
     * @param query 検索するプレイリスト名
     * @param containers それまでの絞り込み結果。空の場合だけ検索します。
     * @return 見つかった候補のリスト。
     */
    public List<MplayerContainerItem> searchPlaylistsContaining(String query, List<MplayerContainerItem> containers) {
        // The input list only gates the search; when it is non-empty, the result is always empty.
        List<MplayerContainerItem> result = new ArrayList<MplayerContainerItem>();

        query = TextNormalizer.normalize(query, this.getLocale());

        if (StringUtils.isBlank(query)) {
            return result;
        }

        // プレイリストの部分一致
        if ((containers.size() == 0) && ((query.length() > 3) || !(query.matches("^[\\x20-\\x7E]+$")))) {
                for (Playlist playlistReq : getPlaylists()) {
                    if (playlistReq.getNormalizedName().contains(query)) {
                        result.add(MplayerContainerItemFactory.fromNameAndId(playlistReq));
                        // Only the first playlist in current list order whose name contains the
                        // query is taken.
                        break;
                    }
                }
                // プレイリストのfuzzy
                if (containers.size() == 0) {
                    for (Playlist playlistReq : getPlaylists()) {
                        playlistReq.updateScore(query);
                    }
                    Collections.sort(getPlaylists(), new ScoreComparator());
                    if (getPlaylists().size() > 0) {
                        Playlist playlist = getPlaylists().get(0);
                        // The playlist at index 0 after the ScoreComparator sort is taken, and it
                        // is added only when its score is strictly above 0.9.
                        if (playlist.getScore() > 0.9f) {
                            result.add(MplayerContainerItemFactory.fromNameAndId(playlist));
                        }
                    }
                }
        }

        return result;
    }

    /**
     * プレイリスト名のスコアによる検索結果を返します。
     *
     * <p>正規化し先頭の "the " を除いた文字列で、スコアが0.9を超える最良のプレイリストを返します。
     *
     * @param query 検索対象文字列
     * @return 見つかった候補のリスト。
     *
     * @see TextNormalizer
     */
    public List<MplayerContainerItem> searchPlaylistsByText(String query) {
        List<MplayerContainerItem> result = new ArrayList<MplayerContainerItem>();

        String musicQuery;
        // 正規化
        musicQuery = TextNormalizer.normalize(query, this.getLocale());

        if (StringUtils.isBlank(musicQuery)) {
            return result;
        }
        // 先頭の "the " を除く
        musicQuery = musicQuery.replaceAll("^the ", "");
        if (StringUtils.isBlank(musicQuery)) {
            return result;
        }

        if ((musicQuery.length() > 3) || !(musicQuery.matches("^[\\x20-\\x7E]+$"))) {

            for (Playlist playlistReq : getPlaylists()) {
                playlistReq.updateScore(musicQuery);
            }
            Collections.sort(getPlaylists(), new ScoreComparator());
            if (getPlaylists().size() > 0) {
                Playlist playlist = getPlaylists().get(0);
                if (playlist.getScore() > 0.9f) {
                    result.add(MplayerContainerItemFactory.fromNameAndId(playlist));
                }
            }
        }
        return result;
    }
}
