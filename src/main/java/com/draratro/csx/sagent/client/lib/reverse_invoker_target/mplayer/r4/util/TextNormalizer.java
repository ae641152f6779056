/*
 * Static text helpers. Three normalizers lower-case text in the given locale and strip periods,
 * commas and two escaped dot characters; each returns null for blank input. truncate and
 * normalizeItems shorten item fields, with a tighter character limit for Japanese text.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.util;

import android.content.Context;
import android.content.res.Resources;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r4.ResourceIds;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TextNormalizer {

    /**
     * Returns at most one item: a copy of the first, with its five text fields truncated and its
     * attribute and ids carried over. An empty input gives an empty list.
     */
    public static List<MplayerContainerItem> normalizeItems(List<MplayerContainerItem> items) {
        List<MplayerContainerItem> newItems = new ArrayList<MplayerContainerItem>();
        // only the first item is converted
        for (MplayerContainerItem item : items) {
            MplayerContainerItem newItem = new MplayerContainerItem(new String[]{
                    truncate(item.getMusic(), 30, 90),
                    truncate(item.getTitle(), 30, 90),
                    truncate(item.getAlbum(), 30, 90),
                    truncate(item.getArtist(), 30, 90),
                    truncate(item.getPlaylist(), 30, 90),
                    item.getAttribute(),
                    item.getAlbumId(),
                    item.getArtistId(),
                    item.getPlaylistId(),
                    item.getMusicId()});
            newItems.add(newItem);
            break;
        }
        return newItems;
    }

    public static String normalizeWithReplacement(String text, final Context context, final Locale locale) {
        if (StringUtils.isNotBlank(text)) {
            Resources resource = context.getResources();
            String replaceStr = resource.getString(ResourceIds.StringIds.replace_str);
            text = text.toLowerCase(locale).replaceAll("[\\.\\,\uFF65\u30FB]", "");
            // The resource string is removed as a regular expression, so any regex characters in
            // it keep their regex meaning; an empty string is skipped.
            if (replaceStr != null && replaceStr.length() > 0) {
                text = text.replaceAll(replaceStr, "");
            }
            return text;
        }
        return null;
    }

    public static String normalize(String text, final Locale locale) {
        if (StringUtils.isNotBlank(text)) {
            return text.toLowerCase(locale)
                    .replaceAll("[\\.\\,\uFF65\u30FB]", "");
        }
        return null;
    }

    public static String normalizeVolume(String text, final Locale locale) {
        if (StringUtils.isNotBlank(text)) {
            // "vol." is expanded before periods are stripped, because in the other order the
            // period would already be gone and nothing would match. For example, "Vol.2" becomes
            // "volume2".
            return text.toLowerCase(locale)
                    .replaceAll("vol\\.", "volume")
                    .replaceAll("[\\.\\,\uFF65\u30FB]", "");
        }
        return null;
    }

    /**
     * Japanese text is cut to its first lengthForJp characters. Other text is rebuilt word by word
     * and stops after the word that pushes it past the limit, so it can run over. With a limit of
     * 10, "hello big world" reaches "hello big " at 10, then 16 with "world", which is kept.
     */
    public static String truncate(String word, int lengthForJp, int lengthForOtherLanguages) {
        String resultStr;
        boolean isJapanese = StringUtils.containsJapanese(word);
        if (!isJapanese) {
            resultStr = "";
            String[] wordAry;
            wordAry = word.split(" ");
            for (String w : wordAry) {
                resultStr += w + " ";
                if (resultStr.length() > lengthForOtherLanguages) {
                    break;
                }
            }
        } else {
            resultStr = word.substring(0, Math.min(lengthForJp, word.length()));
        }
        return resultStr.trim();
    }
}
