/*
 * Holds an app package name with its list of magic words. It can be read from and written to a
 * colon-and-tab separated text form, and written as a JSON array. The parsing constructor and
 * toString share the separator, and toString ends each item with a semicolon and tab.
 */
package jp.co.draratro.agent.kizi.model.setting;

import java.util.ArrayList;
import java.util.List;

public class MagicwordItem {


    public String mAppPackage;

    public List<String> mMagicwords;

    public MagicwordItem() {
        mAppPackage = null;
        mMagicwords = null;
    }

    /**
     * Splits "pkg:\tw1:\tw2" into package "pkg" and words [w1, w2]. Text with no separator gives
     * the whole string as the package and an empty word list.
     */
    public MagicwordItem(final String iAttributes) {
        final String[] split = iAttributes.split(":\t");
        mAppPackage = split[0];
        mMagicwords = new ArrayList<String>();
        for (int i = 1; i < split.length; i++) {
            mMagicwords.add(split[i]);
        }

    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public List<String> getMagicwords() {
        return mMagicwords;
    }

    public void setAppPackage(final String iAppPackage) {
        mAppPackage = iAppPackage;
    }

    public void setMagicwords(final List<String> iMagicwords) {
        mMagicwords = iMagicwords;
    }

    /**
     * Needs a non-null word list. An empty or null package or word becomes the JSON literal null.
     * For example, package "a.b" with words ["hi", ""] gives ["a.b","hi",null].
     */
    public String toJsonString() {
        final StringBuilder str = new StringBuilder();
        str.append("[");
        if ((mAppPackage == null) || mAppPackage.equals("")) {
            str.append("null");
        } else {
            str.append("\"" + mAppPackage + "\"");
        }

        for (int i = 0; i < mMagicwords.size(); i++) {

            if ((mMagicwords.get(i) == null) || mMagicwords.get(i).equals("")) {
                str.append(",null");
            } else {
                str.append(",\"" + mMagicwords.get(i) + "\"");
            }
        }
        str.append("]");
        return str.toString();
    }

    @Override
    public String toString() {
        String str = "";
        if (mAppPackage != null) {
            str += mAppPackage;
        }

        // For example, package "a.b" with words ["hi"] gives "a.b:\thi;\t"; a null package is left
        // out, so the text starts with the separator.
        for (int i = 0; i < mMagicwords.size(); i++) {
            str += ":\t" + mMagicwords.get(i);
        }
        str += ";\t";

        return str;
    }
}
