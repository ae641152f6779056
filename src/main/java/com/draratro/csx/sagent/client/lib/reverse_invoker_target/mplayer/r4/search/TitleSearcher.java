/*
 * Searches the shared track list by title for the search flow: exact normalized title, best score,
 * substring, phonetic and romaji similarity, and titles contained in the query. Several methods
 * write per-track scores and sort the list returned by getTracks in place, so the track order
 * changes between calls. searchByTitle sets scores back to 0 afterwards; searchBestMatch leaves
 * them as they are. The substring and similarity methods record a length or first-difference
 * position on each item with setNumSongs, then pass their results through filterFewestSongs and
 * filterRecent.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.search;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.MplayerContainerItemFactory;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model.ContainerItemRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.ScoreComparator;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util.TextNormalizer;
import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TitleSearcher
  extends ContentDelegate
{
    public TitleSearcher(ContentBase aBase) {
        super(aBase);
    }

    /**
     * 曲をスコア順に並べ、最もスコアの高い候補を出力リストに追加します。
     *
     * <p>最も高いスコアが閾値以下の場合は、追加を行いません。
     *
     * @param containers 検索条件に対する出力リスト
     * @param score 閾値になるスコアを指定します。
     */
    private void addBestMatch(List<MplayerContainerItem> containers, float score) {
        // Sorts the whole track list, not a copy. The comparison is strict, so with a threshold of
        // 0.93 a top score of exactly 0.93 adds nothing.
        Collections.sort(getTracks(), new ScoreComparator());
        if (getTracks().size() > 0) {
            if (getTracks().get(0).getScore() > score) {
                containers.add(MplayerContainerItemFactory.fromTrack(getTracks().get(0)));
            }
        }
    }

    /**
     * スコアによる検索結果を返します。
     *
     * <p>正規化した文字列が3文字を超える場合、スコアが0.9を超える最良の候補を返します。
     *
     * @param query 検索対象文字列
     * @return 見つかった候補のリスト。該当がなければ空。
     *
     * @see ScoreComparator
     */
    public List<MplayerContainerItem> searchBestMatch(String query) {

        // タイトルの正規化
        query = TextNormalizer.normalize(query, this.getLocale());

        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();
        if (StringUtils.isBlank(query)) {
            return containers;
        }

        // Unlike the substring searches, there is no exception here for non-ASCII text, so any
        // normalized query of 3 characters or fewer returns empty.
        if (query.length() > 3) {
            for (ContainerItemRequest itemRequest : getTracks()) {
                itemRequest.updateScore(query);
            }
            addBestMatch(containers, 0.9f);
        }
        return containers;
    }

    /**
     * 曲のIDによる完全一致検索を行います。
     *
     * <p>複数の曲のIDが一致する場合は、その全てを出力します。
     *
     * @param query 検索するID
     * @return IDが一致した曲のリスト。
     */
    public List<MplayerContainerItem> searchById(String query) {
        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();
        for (ContainerItemRequest itemRequest : getTracks()) {
            // The query must not be null; the callers in MplayerSearchTarget check for null before
            // calling.
            if (query.equals(itemRequest.getSearchId())) {
                containers.add(MplayerContainerItemFactory.fromTrack(itemRequest));
            }
        }
        return containers;
    }

    /**
     * タイトルによる検索を行います。
     * <p>Phase1. 完全一致しているアイテムを検索します。
     * <p>Phase2. Phase1で見つからず、入力が3文字を超える場合、スコアが0.93を超える最良のものを求めます。
     *
     * @param query 検索対象文字列
     * @return 見つかった候補 または 空
     *
     * @see TextNormalizer
     */
    public List<MplayerContainerItem> searchByTitle(String query) {
        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();

        // タイトルの正規化
        query = TextNormalizer.normalize(query, this.getLocale());

        // タイトルの完全一致検索
        if (StringUtils.isBlank(query)) {
            return containers;
        }
        // Every track whose normalized title is equal is added, so songs with the same title all
        // appear.
        for (ContainerItemRequest itemRequest : getTracks()) {
            if (query.equals(itemRequest.getNormalizedTitle())) {
                containers.add(MplayerContainerItemFactory.fromTrack(itemRequest));
            }
        }

        // タイトルのスコアによる検索
        if ((containers.size() == 0) && (query.length() > 3)) {
            for (ContainerItemRequest itemRequest : getTracks()) {
                itemRequest.scoreTitle(query);
            }
            addBestMatch(containers, 0.93f);

            // スコアを戻しておく
            for (ContainerItemRequest itemRequest : getTracks()) {
                itemRequest.setScore(0.0f);
            }
        }
        return containers;
    }

    /**
     * 検索文字列を含むタイトルを検索します。
     *
     * <p>部分一致で見つからない場合は発音の近いタイトルを、日本語ではさらにローマ字読みの近いタイトルを検索します。
     *
     * @param query 検索対象文字列
     * @return 見つかった候補のリスト。
     */
    public List<MplayerContainerItem> searchByContainedText(String query) {
        query = TextNormalizer.normalize(query, this.getLocale());

        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();
        if (StringUtils.isBlank(query)) {
            return containers;
        }
        // タイトルの部分一致検索
        if ((containers.size() == 0) && ((query.length() > 3) || !(query.matches("^[\\x20-\\x7E]+$")))) {

            for (ContainerItemRequest itemRequest : getTracks()) {
                String itemTitle = itemRequest.getNormalizedTitle();
                if (itemTitle.contains(query)) {
                    MplayerContainerItem item = MplayerContainerItemFactory.fromTrack(itemRequest);
                    item.setNumSongs(itemTitle.length());
                    containers.add(item);
                }
            }
        }

        // 発音による検索
        if ((containers.size() == 0) && (query.length() > 3)) {
            // The one-element array is an out-parameter: isPhoneticallySimilar writes the first
            // differing position into it on each call, and that value is copied to the item right
            // away.
            int[] firstDiffCharPointer = {0};

            for (ContainerItemRequest itemRequest : getTracks()) {
                String itemTitle = itemRequest.getNormalizedTitle();
                if (StringUtils.isPhoneticallySimilar(itemTitle, query, false, firstDiffCharPointer)) {
                    MplayerContainerItem item = MplayerContainerItemFactory.fromTrack(itemRequest);
                    item.setNumSongs(firstDiffCharPointer[0]);
                    containers.add(item);
                }
            }
        }

        // ローマ字読みによる検索
        if (getLocale().getLanguage().equals("ja") && (containers.size() == 0) && !(query.matches("^[\\x20-\\x7E]+$"))) {
            String roomajiQuery = JapaneseTextConverter.toRomaji(query);
            int[] firstDiffCharPointer = {0};

            for (ContainerItemRequest itemRequest : getTracks()) {
                String itemTitle = itemRequest.getTitleKey();
                if (StringUtils.isPhoneticallySimilar(itemTitle, roomajiQuery, true, firstDiffCharPointer)) {
                    MplayerContainerItem item = MplayerContainerItemFactory.fromTrack(itemRequest);
                    item.setNumSongs(firstDiffCharPointer[0]);
                    containers.add(item);
                }
            }
        }
        List<MplayerContainerItem> result = filterFewestSongs(containers);
        result = filterRecent(result);
        return result;
    }

    /**
     * 検索文字列に含まれるタイトルを検索します。
     *
     * @param query 検索対象文字列
     * @return 見つかった候補のリスト。
     */
    public List<MplayerContainerItem> searchByContainingText(String query) {
        query = TextNormalizer.normalize(query, this.getLocale());

        List<MplayerContainerItem> containers = new ArrayList<MplayerContainerItem>();
        if (StringUtils.isBlank(query)) {
            return containers;
        }
        // 検索文字列に含まれるタイトルの検索
        if ((containers.size() == 0) && ((query.length() > 3) || !(query.matches("^[\\x20-\\x7E]+$")))) {

            for (ContainerItemRequest itemRequest : getTracks()) {
                // Short titles are skipped. The containment goes the other way here, so the query
                // "play yesterday please" matches the title "yesterday", and 9 is recorded as its
                // length.
                if (!(itemRequest.isShortTitle())) {
                    String itemTitle = itemRequest.getNormalizedTitle();
                    if (query.contains(itemTitle)) {
                        MplayerContainerItem item = MplayerContainerItemFactory.fromTrack(itemRequest);
                        item.setNumSongs(itemTitle.length());
                        containers.add(item);
                    }
                }
            }
        }

        List<MplayerContainerItem> result = filterFewestSongs(containers);
        result = filterRecent(result);
        return result;

    }
}
