/*
 * Searches the base's song list (Album entries) for a spoken title. searchSongs matches the title
 * exactly, or matches it against candidates supplied by the caller. searchSongsFuzzy tries
 * substring, similarity score, phonetic and Japanese-reading stages in turn. rankSongsByTitle
 * rescores every song, sorts the shared list, and returns the first entry if its score clears 0.9.
 * findSongsByKey matches album keys exactly. Because the sort works on the base's live list, it
 * changes the order that every later search iterates.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerItemFactory;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.Album;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.ScoreComparator;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.TextNormalizer;
import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 曲の検索ロジック
 *
 */
public class SongSearcher extends ContentDelegate {

    /**
     * @param base 検索ロジック親クラス
     * @see com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search.ContentDelegate#ContentDelegate(ContentBase)
     */
    public SongSearcher(ContentBase base) {
        super(base);
    }

    private void addBestScored(List<MplayerContainerItem> mplayerReverseInvokerContainerList, float bestScored) {
        // スコアでソート
        Collections.sort(getSongs(), new ScoreComparator());
        {
            if (getSongs().size() > 0) {
                Album song = getSongs().get(0);
                if (song.getScore() > bestScored) {
                    mplayerReverseInvokerContainerList.add(MplayerContainerItemFactory.fromAlbum(song));
                }
            }
        }
    }

    /**
     * アーティスト一致してアルバム名を含むもの
     */
    private void addMatchingSongs(List<MplayerContainerItem> mplayerReverseInvokerContainerList,
                                  List<MplayerContainerItem> newList, String title) {
        // A candidate without a title is treated as an artist. Every song whose normalized title
        // contains the query and whose normalized artist contains that artist is added, tagged
        // with the candidate's artist id. A candidate with a title is kept if its normalized album
        // contains the query.
        for (MplayerContainerItem mplayerReverseInvokerContainer : mplayerReverseInvokerContainerList) { // アーティストを探す
            if (StringUtils.isNull(mplayerReverseInvokerContainer.getTitle())) {
                String artist = TextNormalizer.normalize(
                        mplayerReverseInvokerContainer.getArtist(), getLocale());
                if (StringUtils.isNotNull(artist)) {
                    for (Album song : getSongs()) { // アルバム
                        if (song.getNormalizedAlbum().contains(title)
                                && song.getNormalizedArtist().contains(artist)) {
                            newList.add(MplayerContainerItemFactory.fromAlbumWithValue(song, mplayerReverseInvokerContainer.getArtistId()));
                        }
                    }
                }
                // The check covers the whole list, so items already added by an earlier titled
                // candidate also end the loop at the first untitled candidate.
                if (newList.size() > 0) { // アルバムがヒット
                    break;
                }
            } else { // タイトルあり
                String album = TextNormalizer.normalizeVolume(
                        mplayerReverseInvokerContainer.getAlbum(), getLocale());
                if (!StringUtils.isNotNull(album)) {
                    continue;
                }
                if (album.contains(title)) {
                    newList.add(mplayerReverseInvokerContainer);
                }
            }
        }
    }

    public List<MplayerContainerItem> searchSongs(String nluString, List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();

        nluString = TextNormalizer.normalizeVolume(nluString, getLocale());
        if (StringUtils.isNull(nluString)) {
            return newList;
        }
        // With no candidates, every song whose normalized title equals the query is returned, not
        // only the first.
        if (mplayerReverseInvokerContainerList.size() == 0) { // 曲名だけ
            for (Album song : getSongs()) {
                if (song.getNormalizedAlbum().equals(nluString)) {
                    newList.add(MplayerContainerItemFactory.fromAlbum(song));
                }
            }
        } else {
            addMatchingSongs(mplayerReverseInvokerContainerList, newList, nluString);
        }
        return newList;
    }

    public List<MplayerContainerItem> searchSongsFuzzy(String nluString, List<MplayerContainerItem> mplayerReverseInvokerContainerList) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        nluString = TextNormalizer.normalizeVolume(nluString, getLocale());
        if (StringUtils.isNull(nluString)) {
            return newList;
        }
        // With no candidates, the substring stage takes only the first song whose title contains
        // the query. It runs for queries longer than 3 characters or containing any non-ASCII
        // character.
        if (mplayerReverseInvokerContainerList.size() == 0 &&
                (nluString.length() > 3
                        || !nluString.matches("^[\\u0020-\\u007E]+$"))) { // 曲名だけ
            for (Album song : getSongs()) {
                if (song.getNormalizedAlbum().contains(nluString)) {
                    newList.add(MplayerContainerItemFactory.fromAlbum(song));
                    break;
                }
            }
        }
        // This stage runs even when the substring stage found a song. Its hits are appended after
        // that song, and pickFewestSongs keeps one item from the combined list.
        if (mplayerReverseInvokerContainerList.size() == 0 &&
                nluString.length() > 3) { // 曲名だけ
            for (Album song : getSongs()) {
                float bestScored = StringUtils.similarityScore(song.getNormalizedAlbum(), nluString);
                if (bestScored > 0.88f) {
                    MplayerContainerItem item = MplayerContainerItemFactory.fromAlbum(song);
                    // numSongs holds the distance as an int, so a score of 0.9375 stores 6. Lower
                    // means closer, which pickFewestSongs prefers.
                    item.setNumSongs((int) (100 * (1 - bestScored))); // 精度
                    newList.add(item);
                }
            }
            newList = pickFewestSongs(newList);
        }

        // This stage and the reading stage below do not check the candidate list, so they search
        // all songs whenever the earlier stages produced nothing.
        if (newList.size() == 0 &&
                nluString.length() > 3) { // 曲名だけ
            int similarity[] = { 0 };
            for (Album song : getSongs()) {
                if (StringUtils.isPhoneticallySimilar(song.getNormalizedAlbum(), nluString, true, similarity)) {
                    MplayerContainerItem item = MplayerContainerItemFactory.fromAlbum(song);
                    // Each hit carries the value the comparison left in similarity[0], and the
                    // lowest value wins in pickFewestSongs.
                    item.setNumSongs(similarity[0]);
                    newList.add(item);
                }
            }
            newList = pickFewestSongs(newList);
        }
        // The reading stage has no length floor. It needs a Japanese locale and at least one
        // non-ASCII character, and compares the romaji form with each album key.
        if (getLocale().getLanguage().equals("ja") && newList.size() == 0 &&
                !nluString.matches("^[\\u0020-\\u007E]+$")) { // 曲名だけ
            nluString = JapaneseTextConverter.toRomaji(nluString);
            int similarity[] = { 0 };
            for (Album song : getSongs()) {
                if (StringUtils.isPhoneticallySimilar(song.getAlbumKey(), nluString, true, similarity)) {
                    MplayerContainerItem item = MplayerContainerItemFactory.fromAlbum(song);
                    item.setNumSongs(similarity[0]);
                    newList.add(item);
                }
            }
            newList = pickFewestSongs(newList);
        }
        return newList;
    }

    public List<MplayerContainerItem> rankSongsByTitle(String nluTitle) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        nluTitle = TextNormalizer.normalizeVolume(nluTitle, getLocale());
        if (StringUtils.isNull(nluTitle)) {
            return newList;
        }
        if (nluTitle.length() > 3 // 曲名だけ
                || !nluTitle.matches("^[\\u0020-\\u007E]+$")) {
            for (Album song : getSongs()) {
                // updateScore stores a new score on every Album, replacing any score from an
                // earlier ranking.
                song.updateScore(nluTitle);
            }
            addBestScored(newList, 0.9f);
        }
        return newList;
    }

    /**
     * キーでの取り出し
     */
    public List<MplayerContainerItem> findSongsByKey(
            String nluString) {
        List<MplayerContainerItem> newList = new ArrayList<MplayerContainerItem>();
        for (Album song : getSongs()) {
            // The raw, unnormalized query is compared with each album key, and every match is
            // returned without reduction.
            if (nluString.equals(song.getAlbumKey())) {
                newList.add(MplayerContainerItemFactory.fromAlbum(song));
            }
        }
        return newList;
    }
}
