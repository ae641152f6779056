/*
 * Finds artist entries for a spoken query among the tracks held by the shared ContentBase,
 * reaching them through the inherited delegate getters. searchArtists looks for an exact match on
 * the normalized artist name, or chooses from a candidate list the caller supplies.
 * searchArtistsFuzzy falls through substring, phonetic, reading and similarity-score stages and
 * stops at the first stage that yields anything. A map from artist id to a count or score is
 * shared by the stages, so an artist recorded once is never added twice. Tracks must be loaded
 * into the base with setTracks before any search runs, since every stage iterates getTracks().
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerItemFactory;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.TextNormalizer;
import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * アーティストの検索ロジック
 *
 */
public class ArtistSearcher extends ContentDelegate {

    /**
     * @param base 検索ロジック親クラス
     * @see com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.ContentDelegate#ContentDelegate(ContentBase)
     */
    public ArtistSearcher(ContentBase base) {
        super(base);
    }

    /**
     * 同じアーティストは最初だけ
     */
    private void addArtistOnce(ContainerItemRequest track, Map<String, Integer> artists, int[] similarity,
                               List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        // similarity[0] holds whatever the preceding isPhoneticallySimilar call left in the shared
        // array, and that value is stored for the artist.
        String prevId = track.getArtistId();
        if (!artists.containsKey(prevId)) {
            // Only the first sighting of an artist id is recorded, so later tracks by the same
            // artist neither add another item nor change the stored value.
            artists.put(prevId, similarity[0]);
            mplayerReverseInvokerContainerList.add(MplayerContainerItemFactory.ofTitleAndId(track.getArtist(), prevId));
        }
    }

    /**
     * 最も多くヒットしたアーティストを検索
     * @param mplayerReverseInvokerContainerList
     * @param artists
     * @return 最も多くヒットしたアーティストの項目
     */
    private List<MplayerContainerItem> keepTopArtist(List<MplayerContainerItem> mplayerReverseInvokerContainerList, Map<String, Integer> artists) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        // アーティスト: 以外は最も多くヒットした方のアーティスト
        if (mplayerReverseInvokerContainerList.size() <= 1) {
            // A list of zero or one item is returned as the same instance, unfiltered.
            return mplayerReverseInvokerContainerList;
        }
        String matchedId = "";
        // Starting below zero lets the first entry with any non-negative value win. On a tie the
        // entry met first in HashMap iteration order is kept, and that order is unspecified. For
        // example, {a:3, b:5} gives matchedId b and maxCount 5.
        int maxCount = -1;
        for (Map.Entry<String, Integer> entry : artists.entrySet()) {
            if (entry.getValue() > maxCount) {
                matchedId = entry.getKey();
                maxCount = entry.getValue();
            }
        }
        for (MplayerContainerItem item : mplayerReverseInvokerContainerList) {
            // Only items whose artist id equals the winner survive; each is tagged "most" and
            // carries the winning count in numSongs.
            if (item.getArtistId().equals(matchedId)) {
                item.setAttribute("most");
                item.setNumSongs(maxCount);
                newList.add(item);
            }
        }
        return newList;
    }

    private List<MplayerContainerItem> searchArtistsByTrackName(Map<String, Integer> artists, String nluString) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        // アーティスト名の近似一致で検索
        int similarity[] = { 0 };
        for (ContainerItemRequest track : getTracks()) {
            // Compares the normalized artist name with the query using the false flag; each
            // matching artist is added once through addArtistOnce.
            if (StringUtils.isPhoneticallySimilar(track.getNormalizedArtist(), nluString, false, similarity)) {
                addArtistOnce(track, artists, similarity, newList);
            }
        }
        // pickFewestSongs reduces the result to at most one item: the first with the lowest
        // numSongs.
        newList = pickFewestSongs(newList);
        return newList;
    }

    private List<MplayerContainerItem> searchArtistsByReading(Map<String, Integer> artists, String nluString) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        // Only this local copy is converted to romaji, so later stages in searchArtistsFuzzy still
        // see the unconverted query. The romaji form is compared with the track's artist key using
        // the true flag.
        nluString = JapaneseTextConverter.toRomaji(nluString);
        int similarity[] = { 0 };
        for (ContainerItemRequest track : getTracks()) {
            if (StringUtils.isPhoneticallySimilar(track.getArtistKey(), nluString, true, similarity)) {
                addArtistOnce(track, artists, similarity, newList);
            }
        }
        newList = pickFewestSongs(newList);
        return newList;
    }

    private List<MplayerContainerItem> searchArtistsApprox(Map<String, Integer> artists, String nluString) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        // 類似度が高いアーティストを追加
        for (ContainerItemRequest track : getTracks()) {
            float similarity = StringUtils.similarityScore(track.getNormalizedArtist(), nluString);
            // Scores above 0.78 are accepted. The map stores the distance truncated to an int, so
            // a score of 0.875 stores (1 - 0.875) * 100 = 12.5, which becomes 12.
            if (similarity > 0.78f) {
                String prevId = track.getArtistId();
                if (!artists.containsKey(prevId)) {
                    MplayerContainerItem item = MplayerContainerItemFactory.ofTitleAndId(track.getArtist(), prevId);
                    artists.put(prevId, (int) ((1 - similarity) * 100));
                    newList.add(item);
                }
            }
        }
        newList = pickFewestSongs(newList);
        return newList;
    }

    public List<MplayerContainerItem> searchArtists(String nluString, List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        // The query is normalized with replacement before matching; when isNull reports the
        // result, an empty list is returned.
        nluString = TextNormalizer.normalizeWithReplacement(nluString, getContext(), getLocale());
        if (StringUtils.isNull(nluString)) {
            return newList;
        }
        Map<String, Integer> artists = new HashMap<String, Integer>();
        // With no candidates, every track whose normalized artist equals the query is counted per
        // artist id, one item is created per artist, and keepTopArtist keeps the artist with the
        // most tracks.
        if (mplayerReverseInvokerContainerList.size() == 0) {
            // 楽曲だけの場合は
            for (ContainerItemRequest track : getTracks()) {
                if (track.getNormalizedArtist().equals(nluString)) {
                    String prevId = track.getArtistId();
                    if (artists.containsKey(prevId)) {
                        artists.put(prevId, artists.get(prevId) + 1);
                    } else {
                        artists.put(prevId, 1);
                        MplayerContainerItem item = MplayerContainerItemFactory.ofTitleAndId(track.getArtist(), prevId);
                        newList.add(item);
                    }
                }
            }
            if (newList.size() > 1) {
                newList = keepTopArtist(newList, artists);
            }
        } else if (mplayerReverseInvokerContainerList.size() == 1) {
            // 1件だけの場合はそのまま
            for (MplayerContainerItem item : mplayerReverseInvokerContainerList) {
                newList.add(item);
            }
        } else if (mplayerReverseInvokerContainerList.size() > 1) {
            // 複数ある場合はアーティスト名が一致するもの
            for (MplayerContainerItem container : mplayerReverseInvokerContainerList) {
                String artist = TextNormalizer.normalize(container.getArtist(), getLocale());
                if (!StringUtils.isNotNull(artist)) {
                    continue;
                }
                if (artist.equals(nluString)) {
                    newList.add(container);
                    break;
                }
            }
            if (newList.size() == 0) { // 一致が無い場合はアーティスト名を含む最初のもの
                for (MplayerContainerItem container : mplayerReverseInvokerContainerList) {
                    String artist = TextNormalizer.normalize(container.getArtist(), getLocale());
                    if (!StringUtils.isNotNull(artist)) {
                        continue;
                    }
                    if (artist.contains(nluString)) {
                        newList.add(container);
                        break;
                    }
                }
            }
        }
        return newList;
    }

    public List<MplayerContainerItem> searchArtistsFuzzy(String nluString, List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        nluString = TextNormalizer.normalizeWithReplacement(nluString, getContext(), getLocale());
        if (StringUtils.isNull(nluString)) {
            return newList;
        }
        Map<String, Integer> artists = new HashMap<String, Integer>();
        // The substring stage runs only for queries longer than 5 characters, or containing any
        // character outside printable ASCII 0x20–0x7E. "abc" skips it; "abcdefg" runs it.
        if (nluString.length() > 5
                || !nluString.matches("^[\\u0020-\\u007E]+$")) {
            for (ContainerItemRequest track : getTracks()) {
                if (track.getNormalizedArtist().contains(nluString)) {
                    String prevId = track.getArtistId();
                    if (artists.containsKey(prevId)) {
                        artists.put(prevId, artists.get(prevId) + 1);
                    } else {
                        artists.put(prevId, 1);
                        MplayerContainerItem item = MplayerContainerItemFactory.ofTitleAndId(
                                track.getArtist(), prevId);
                        newList.add(item);
                    }
                }
            }
        }
        if (newList.size() > 1) {
            newList = keepTopArtist(newList, artists);
        }
        // 近似一致で検索
        if (newList.size() == 0 &&
                nluString.length() > 5) {
            newList = searchArtistsByTrackName(artists, nluString);
        }
        // 読み・音声で検索
        if (getLocale().getLanguage().equals("ja") && newList.size() == 0 &&
                nluString.length() > 1 &&
                !nluString.matches("^[\\u0020-\\u007E]+$")) {
            newList = searchArtistsByReading(artists, nluString);
        }
        // 類似度で検索
        if (newList.size() == 0 &&
                (nluString.length() > 5
                || !nluString.matches("^[\\u0020-\\u007E]+$"))) {
            newList = searchArtistsApprox(artists, nluString);
        }
        return newList;
    }

    /**
     * キーでの取り出し
     */
    public List<MplayerContainerItem> findArtistsByKey(
            String nluString) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        Map<String, Integer> artists = new HashMap<String, Integer>();
        if (newList.size() == 0) {
            for (ContainerItemRequest track : getTracks()) {
                // The raw, unnormalized query is compared with each track's artist key. Matching
                // tracks are counted per artist, and keepTopArtist keeps the most frequent artist.
                // A null query throws a NullPointerException here.
                if (nluString.equals(track.getArtistKey())) {
                    String prevId = track.getArtistId();
                    if (artists.containsKey(prevId)) {
                        artists.put(prevId, artists.get(prevId) + 1);
                    } else {
                        artists.put(prevId, 1);
                        MplayerContainerItem item = MplayerContainerItemFactory.ofTitleAndId(
                                track.getArtist(), prevId);
                        newList.add(item);
                    }
                }
            }
            if (newList.size() > 1) {
                newList = keepTopArtist(newList, artists);
            }
        }
        return newList;
    }
}
