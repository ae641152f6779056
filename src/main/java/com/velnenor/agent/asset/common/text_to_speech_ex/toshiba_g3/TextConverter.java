package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

/**
 * Represents a text converter module.
 */
final class TextConverter {

    /**
     * Converts the text to full-width characters.
     *
     * @param text
     *              Text that needs to be converted to full-width characters
     * @return Text converted to full-width characters
     *         or {@code null} if {@code text} is null.
     */
    static String toFullWidth(final String text) {
        if (text == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // The range 'A' to 'z' also includes the six symbols between 'Z' and 'a', such as '['
            // and '_', so these are shifted too.
            if ('0' <= c && c <= '9' || 'A' <= c && c <= 'z') {
                // Adding 0xFEE0 maps ASCII to the full-width block, e.g. '0' (0x30) becomes 0xFF10
                // and 'A' (0x41) becomes 0xFF21.
                c += (char) 0xFEE0;
                sb.setCharAt(i, c);
            }
        }
        return sb.toString();
    }

    /**
     * カタカナをひらがなに変換する.<br>
     * 
     * 指定された文字列のカタカナをひらがなに変換する
     * 
     * @param text
     *            カタカナをひらがなに変換する文字列
     * @return カタカナ変換の結果
     */
    static String toHiragana(final String text) {
        // Unlike toFullWidth, a null text is not checked here and reaches the StringBuilder
        // constructor directly.
        final StringBuilder sb = new StringBuilder(text);
        final int length = sb.length();
        for (int index = 0; index < length; index++) {
            int c = sb.charAt(index);
            // Only katakana from 'ァ' to 'ヶ' are moved down by 0x60 into hiragana, e.g. 'ア'
            // (0x30A2) becomes 'あ' (0x3042); long-vowel marks and half-width katakana stay as they
            // are.
            if ('ァ' <= c && c <= 'ヶ') {
                sb.setCharAt(index, (char) (c - 0x0060));
            }
        }
        return sb.toString();
    }
}
