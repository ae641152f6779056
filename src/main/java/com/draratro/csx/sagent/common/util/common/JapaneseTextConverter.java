package com.draratro.csx.sagent.common.util.common;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions of Japanese text used when matching spoken queries against names: kana forms,
 * romaji readings, accent folding and spacing. Kanji have no reading here and pass unchanged.
 */
public final class JapaneseTextConverter {

    private static final Map<String, String> ROMAJI = new HashMap<String, String>();

    static {
        final String[] table = {
            "ア", "a", "イ", "i", "ウ", "u", "エ", "e", "オ", "o",
            "カ", "ka", "キ", "ki", "ク", "ku", "ケ", "ke", "コ", "ko",
            "サ", "sa", "シ", "shi", "ス", "su", "セ", "se", "ソ", "so",
            "タ", "ta", "チ", "chi", "ツ", "tsu", "テ", "te", "ト", "to",
            "ナ", "na", "ニ", "ni", "ヌ", "nu", "ネ", "ne", "ノ", "no",
            "ハ", "ha", "ヒ", "hi", "フ", "fu", "ヘ", "he", "ホ", "ho",
            "マ", "ma", "ミ", "mi", "ム", "mu", "メ", "me", "モ", "mo",
            "ヤ", "ya", "ユ", "yu", "ヨ", "yo",
            "ラ", "ra", "リ", "ri", "ル", "ru", "レ", "re", "ロ", "ro",
            "ワ", "wa", "ヰ", "i", "ヱ", "e", "ヲ", "o", "ン", "n",
            "ガ", "ga", "ギ", "gi", "グ", "gu", "ゲ", "ge", "ゴ", "go",
            "ザ", "za", "ジ", "ji", "ズ", "zu", "ゼ", "ze", "ゾ", "zo",
            "ダ", "da", "ヂ", "ji", "ヅ", "zu", "デ", "de", "ド", "do",
            "バ", "ba", "ビ", "bi", "ブ", "bu", "ベ", "be", "ボ", "bo",
            "パ", "pa", "ピ", "pi", "プ", "pu", "ペ", "pe", "ポ", "po",
            "ヴ", "vu", "ァ", "a", "ィ", "i", "ゥ", "u", "ェ", "e", "ォ", "o",
            "ャ", "ya", "ュ", "yu", "ョ", "yo", "ヮ", "wa",
            "キャ", "kya", "キュ", "kyu", "キョ", "kyo", "シャ", "sha", "シュ", "shu", "ショ", "sho",
            "チャ", "cha", "チュ", "chu", "チョ", "cho", "ニャ", "nya", "ニュ", "nyu", "ニョ", "nyo",
            "ヒャ", "hya", "ヒュ", "hyu", "ヒョ", "hyo", "ミャ", "mya", "ミュ", "myu", "ミョ", "myo",
            "リャ", "rya", "リュ", "ryu", "リョ", "ryo", "ギャ", "gya", "ギュ", "gyu", "ギョ", "gyo",
            "ジャ", "ja", "ジュ", "ju", "ジョ", "jo", "ビャ", "bya", "ビュ", "byu", "ビョ", "byo",
            "ピャ", "pya", "ピュ", "pyu", "ピョ", "pyo", "ヂャ", "ja", "ヂュ", "ju", "ヂョ", "jo",
            "シェ", "she", "ジェ", "je", "チェ", "che", "ティ", "ti", "ディ", "di", "トゥ", "tu",
            "ドゥ", "du", "ファ", "fa", "フィ", "fi", "フェ", "fe", "フォ", "fo", "ウィ", "wi",
            "ウェ", "we", "ウォ", "wo", "ヴァ", "va", "ヴィ", "vi", "ヴェ", "ve", "ヴォ", "vo",
            "デュ", "dyu", "テュ", "tyu", "フュ", "fyu",
        };
        for (int i = 0; i < table.length; i += 2) {
            ROMAJI.put(table[i], table[i + 1]);
        }
    }

    private JapaneseTextConverter() {
    }

    /**
     * Replaces each ideographic (full-width) space with an ASCII space.
     *
     * @param text the text, may be null
     * @return the text with ASCII spaces, or null
     */
    public static String replaceIdeographicSpace(final String text) {
        return text == null ? null : text.replace('\u3000', ' ');
    }

    /**
     * Turns hiragana into the katakana of the same sound; other characters pass unchanged.
     *
     * @param text the text, may be null
     * @return the text in katakana, or null
     */
    public static String hiraganaToKatakana(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c >= '\u3041' && c <= '\u3096') {
                sb.append((char) (c + 0x60));
            } else if (c == '\u309D' || c == '\u309E') {
                // iteration marks
                sb.append((char) (c + 0x60));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns half-width katakana (with their voiced marks) into full-width katakana; other
     * characters pass unchanged.
     *
     * @param text the text, may be null
     * @return the text with full-width kana, or null
     */
    public static String toFullWidthKana(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            if (c >= '\uFF61' && c <= '\uFF9F') {
                int end = i + 1;
                if (end < text.length() && (text.charAt(end) == '\uFF9E' || text.charAt(end) == '\uFF9F')) {
                    end++;
                }
                sb.append(Normalizer.normalize(text.substring(i, end), Normalizer.Form.NFKC));
                i = end;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Removes accents from Latin letters ("é" becomes "e") and spells out ligatures; kana keep
     * their voiced marks.
     *
     * @param text the text, may be null
     * @return the folded text, or null
     */
    public static String foldAccentsToAscii(final String text) {
        if (text == null) {
            return null;
        }
        final String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        final String stripped = decomposed.replaceAll("[\\u0300-\\u036F]", "");
        final String composed = Normalizer.normalize(stripped, Normalizer.Form.NFC);
        return composed.replace("ß", "ss").replace("æ", "ae").replace("Æ", "AE")
                .replace("œ", "oe").replace("Œ", "OE").replace('ø', 'o').replace('Ø', 'O')
                .replace('ł', 'l').replace('Ł', 'L').replace('đ', 'd').replace('Đ', 'D');
    }

    /**
     * Gives the romaji (Hepburn) reading of the kana in the text: "トーキョー" and "とうきょう"
     * become "tookyoo" and "toukyou". A small "ッ" doubles the next consonant, "ー" repeats the
     * vowel before it. Other characters pass unchanged.
     *
     * @param text the text, may be null
     * @return the romaji reading, or null
     */
    public static String toRomaji(final String text) {
        if (text == null) {
            return null;
        }
        final String kana = hiraganaToKatakana(toFullWidthKana(text));
        final StringBuilder sb = new StringBuilder(kana.length() * 2);
        boolean doubleNext = false;
        int i = 0;
        while (i < kana.length()) {
            final char c = kana.charAt(i);
            if (c == 'ッ') {
                doubleNext = true;
                i++;
                continue;
            }
            if (c == 'ー') {
                if (sb.length() > 0) {
                    sb.append(sb.charAt(sb.length() - 1));
                }
                i++;
                continue;
            }
            String romaji = null;
            int len = 1;
            if (i + 1 < kana.length()) {
                romaji = ROMAJI.get(kana.substring(i, i + 2));
                len = 2;
            }
            if (romaji == null) {
                romaji = ROMAJI.get(kana.substring(i, i + 1));
                len = 1;
            }
            if (romaji == null) {
                if (doubleNext) {
                    sb.append("tsu");
                }
                sb.append(c);
            } else {
                if (doubleNext) {
                    sb.append(romaji.charAt(0) == 'c' ? 't' : romaji.charAt(0));
                }
                sb.append(romaji);
            }
            doubleNext = false;
            i += len;
        }
        if (doubleNext) {
            sb.append("tsu");
        }
        return sb.toString();
    }

    /**
     * Puts a space between runs of Japanese characters and runs of other letters or digits, so
     * "AKB48の曲" becomes "AKB48 の曲"; runs of spaces shrink to one and the ends are trimmed.
     *
     * @param text the text, may be null
     * @return the spaced text, or null
     */
    public static String spaceOutJapaneseText(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text.length() + 8);
        int prev = 0; // 0: none/space, 1: Japanese, 2: other
        for (int i = 0; i < text.length(); i++) {
            final char c = replaceIdeographicSpace(String.valueOf(text.charAt(i))).charAt(0);
            final int kind = Character.isWhitespace(c) ? 0 : (isJapanese(c) ? 1 : 2);
            if (kind != 0 && prev != 0 && kind != prev) {
                sb.append(' ');
            }
            sb.append(c);
            prev = kind;
        }
        return sb.toString().replaceAll(" +", " ").trim();
    }

    private static boolean isJapanese(final char c) {
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || (c >= '\uFF61' && c <= '\uFF9F');
    }
}
