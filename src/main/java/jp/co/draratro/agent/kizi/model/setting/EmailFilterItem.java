/*
 * A filter rule that pairs a FilterType with a word. Its text form is the numeric type code and
 * the word, separated by a colon and a tab. Two items are equal when both the type and the word
 * match.
 */
package jp.co.draratro.agent.kizi.model.setting;

import jp.co.draratro.agent.kizi.misc.EmailFilterSettings;
import jp.co.draratro.agent.kizi.misc.EmailFilterSettings.FilterType;

public class EmailFilterItem {

    private FilterType mType;

    private String mWord;

    public EmailFilterItem() {
        mType = null;
        mWord = null;
    }

    public EmailFilterItem(final FilterType iType, final String iWord) {
        mType = iType;
        mWord = iWord;
    }

    /**
     * Parses "code:\tword". For example, "3:\tsale" gives the type for code 3 and the word "sale".
     * Input without the separator throws ArrayIndexOutOfBoundsException, and a non-numeric code
     * throws NumberFormatException.
     */
    public EmailFilterItem(final String iAttributes) {
        final String[] split = iAttributes.split(":\t");

        mType = EmailFilterSettings.FilterType.fromCode(Integer.parseInt(split[0]));
        mWord = split[1];
    }

    @Override
    public boolean equals(final Object obj) {
        if ((obj == null) || !(obj instanceof EmailFilterItem)) {
            return false;
        }
        return mType.equals(((EmailFilterItem) obj).getType()) && mWord.equals(((EmailFilterItem) obj).getWord());
    }

    public FilterType getType() {
        return mType;
    }

    public String getWord() {
        return mWord;
    }

    @Override
    public int hashCode() {
        // Hashing only the word is consistent with equals, since equal items always share a word.
        if (mWord == null) {
            return 0;
        }
        return mWord.hashCode();
    }

    public void setType(final FilterType iType) {
        mType = iType;
    }

    public void setWord(final String iWord) {
        mWord = iWord;
    }

    @Override
    public String toString() {
        // With no type, the text starts directly with the separator, and a null word is written as
        // "null". For example, code 3 with word "sale" gives "3:\tsale;\t".
        String str = "";
        if (mType != null) {
            str = new Integer(mType.getCode()).toString();
        }
        str += ":\t" + mWord + ";\t";
        return str;
    }
}
