/*
 * A plain mutable pair of a category key code and its name; the no-argument constructor leaves
 * both null until the setters fill them in.
 */
package jp.co.draratro.agent.kizi.model.setting;

public class NewsCategoryItem {

    private String mKeycode;

    private String mName;

    public NewsCategoryItem() {
        mKeycode = null;
        mName = null;
    }

    public NewsCategoryItem(final String iKeycode, final String iName) {
        mKeycode = iKeycode;
        mName = iName;
    }

    public String getKeycode() {
        return mKeycode;
    }

    public String getName() {
        return mName;
    }

    public void setKeycode(final String iKeycode) {
        mKeycode = iKeycode;
    }

    public void setName(final String iName) {
        mName = iName;
    }

}
