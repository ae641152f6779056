/*
 * Collects static string helpers: blank and null checks, trimming, truncation, and detection of
 * Japanese characters. It also offers two similarity tests. One scores strings with a shared
 * Jaro-Winkler instance against a 0.88 cut-off. The other compares Refined Soundex codes by edit
 * distance against a threshold based on length. The similarity helpers return false or 0 for null
 * input instead of throwing.
 */
package com.draratro.csx.sagent.common.util.common;

import org.apache.commons.codec.language.RefinedSoundex;

import java.util.regex.Pattern;

/**
 * 文字列チェックを行う
 */
public final class StringUtils {

    // String Similarityとして同一判定を行うスコア
    public static final float SIMILARITY_THRESHOLD = 0.88f;

    /**
     * similarity only reads the threshold field and never writes it, so one shared instance
     * carries no state from call to call.
     */
    private static final JaroWinklerSimilarity jaroWinkler = new JaroWinklerSimilarity();
    private static final RefinedSoundex phoneticEncoder = new RefinedSoundex();

    private static final String[][] replacements = {
            { "([Ww\uff37\uff57]){4,}", "www" }, // 4繰り返し以上を3に置換
            { "(\\+){3,}", "" }, // プラス3回以上の連続を削除
            { "((\\S)\\2{5,})", "" } // 任意文字が6回以上繰り返しているものを削除
    };

    /**
     * Jaro-Winklerベースの簡易文字列チェッカー。<BR>
     * 類似度が0.88を超える場合に類似しているとみなす。
     * */
    public static boolean isSimilar(String target, String source) {

        if (target == null || source == null) {
            return false;
        }
        // JaroWinklerSimilarity uses its own 0.7 threshold only to decide whether to add the
        // prefix bonus. The 0.88 comparison here is a separate, stricter cut, and a score of
        // exactly 0.88 fails it.
        return (StringUtils.jaroWinkler.similarity(target, source) > StringUtils.SIMILARITY_THRESHOLD);
    }

    /**
     * Similarityスコアを返す。
     *
     */
    public static float similarityScore(String target, String source) {

        if (target == null || source == null) {
            return 0;
        }
        return StringUtils.jaroWinkler.similarity(target, source);
    }

    /**
     * 発音符号化ベースの簡易文字列チェッカー。<BR>
     * 両方の文字列を符号化し、符号長に応じた閾値をもとに編集距離を判断し、類似しているとするアルゴリズムである。
     * <p>
     * isExactMatchをTrueにすると閾値の計算方法が変わる。
     *
     * @param s1 比較文字列1
     * @param s2 比較文字列2
     * @param isExactMatch 厳密なマッチングを行うかのフラグ
     * @param hit_indexOut 計算した距離を入れる配列（オプショナル）
     * @return 2つの文字列が発音的に類似しているかどうか。
     */
    public static boolean isPhoneticallySimilar(String s1, String s2, boolean isExactMatch, int[] hit_indexOut) {

        if (s1 == null || s2 == null) {
            return false;
        }

        // ASCIIコード限定
        if (!s1.matches("^[\\u0020-\\u007E]+$") || !s2.matches("^[\\u0020-\\u007E]+$")) {
            // The "+" in the pattern also rejects an empty string, so both inputs must be
            // non-empty and made only of characters from space to tilde.
            return false;
        }

        // 各文字列を符号化
        String enc1 = StringUtils.phoneticEncoder.encode(s1);
        String enc2 = StringUtils.phoneticEncoder.encode(s2);

        // The threshold is based on the shorter of the two codes.
        int encStrLen = Math.min(enc1.length(), enc2.length());

        int th; // threshold　閾値
        if (isExactMatch) {
            // Exact mode with 12 code characters gives 12/5+1 = 3. With 5 characters it gives
            // 5/5+1-1 = 1, and with 16 it gives 16/5+1+2 = 6. Loose mode with 12 characters gives
            // 12/10+1 = 2.
            th = (encStrLen / 5) + 1;
            if (encStrLen > 15) {
                th += 2;
            } else if (encStrLen == 5) {
                th--;
            }
        } else {
            th = (encStrLen / 10) + 1;
        }

        // 閾値以内の場合TRUE
        if (enc1.equals(enc2)) {
            // hit_indexOut may be null. A null or empty array only skips
            // the write.
            if (hit_indexOut != null && hit_indexOut.length > 0) {
                // Zero records a match with identical codes.
                hit_indexOut[0] = 0;
            }
            return true;
        } else if (s1.length() > 3 && s2.length() > 3 && EditDistance.distance(enc1, enc2) <= th) {
            if (hit_indexOut != null && hit_indexOut.length > 0) {
                hit_indexOut[0] = EditDistance.distance(enc1, enc2);
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * 文字列がblank(nullもtrueにする)ならtrueを返す。
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to U+0020, so a string made only of full-width spaces
        // (U+3000) is not blank.
        return str == null || str.trim().length() <= 0;
    }

    /**
     * 文字列がnullまたは長さ0ならtrueを返す(空白だけの文字列はfalse)。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 文字列がblankではないならtrueを返す。
     */
    public static boolean isNotBlank(String str) {
        return !StringUtils.isBlank(str);
    }

    /**
     * 文字列がnullまたは空白のみであるなら空文字列として返す
     */
    public static String orEmpty(String str) {
        // isNull trims first, so an input of "  " returns "" and not the spaces.
        if (!StringUtils.isNull(str)) {
            return str;
        }
        return "";
    }

    public static boolean isNotNull(String str) {
        return !StringUtils.isNull(str);
    }

    /**
     * 文字列両端の空白文字をトリムします
     *
     * @param str 空白文字をトリムしたい元の文字列
     * @return 両端の空白文字がトリムされた文字列
     */
    public static String trimSpaces(String str) {
        // The character class adds the full-width space U+3000, which \s does not match by
        // default, so full-width padding is removed as well.
        return str == null
                ? null
                : str.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");
    }

    /**
     * 両方の終わりからホワイトスペースを取り除きます。
     *
     * @param str 空白を取り除きたい元の文字列
     * @return 両端のホワイトスペースを取り除いた文字列
     */
    public static String trimWhitespace(String str) {
        // Only space, newline, carriage return and tab are stripped; form feed and full-width
        // space stay. The pattern is compiled again on each call.
        return str == null
                ? null
                : Pattern.compile("^[ \n\r\t]+|[ \n\r\t]+$").matcher(str).replaceAll("");
    }

    /**
     * 日本語（ひらがな・カタカナ・漢字・CJK記号・半角全角形）が含まれている場合trueを返す。
     *
     * @param item チェックする文字列
     * @return 日本語が含まれていればtrue
     */
    public static boolean containsJapanese(String item) {
        boolean result = false;
        // Checks each UTF-16 unit, so ideographs stored as surrogate pairs do not count. A null
        // item throws here. Full-width Latin letters such as "Ａ" fall in
        // HALFWIDTH_AND_FULLWIDTH_FORMS and count as Japanese.
        for (int i = 0; i < item.length(); i++) {
            Character.UnicodeBlock ub = Character.UnicodeBlock.of(item.charAt(i));
            result |= Character.UnicodeBlock.HIRAGANA.equals(ub)
                    || Character.UnicodeBlock.KATAKANA.equals(ub)
                    || Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS.equals(ub)
                    || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(ub)
                    || Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(ub);
        }
        return result;
    }

    /**
     * 文字列がnullであるか、nullではないが何もないか（whitespaceをトリムして何もない）か判断する。
     */
    public static boolean isNull(String str) {
        // Gives the same result as isBlank.
        return str == null || (str.trim()).length() == 0;
    }

    /**
     * 文字列のサイズを制限する。
     *
     * @param str 切り詰める元の文字列
     * @param length 切り詰める文字列の長さ
     * @return 切断後の文字列
     */
    public static String truncate(String str, int length) {
        // A null string or a negative length returns "" instead of throwing.
        if (str == null || length < 0) {
            return "";
        }

        // Length counts UTF-16 units. For example, truncate("abcdef", 3) gives "abc", and any
        // length of 6 or more returns the string unchanged.
        if (length < str.length()) {
            return str.substring(0, length);
        }
        return str;
    }

}
