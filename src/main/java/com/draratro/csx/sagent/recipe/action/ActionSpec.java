/*
 * Holds a version number, a category and an action name. copy() and clone() both give a
 * field-by-field copy, and toString uses Guava to list all three fields.
 */
package com.draratro.csx.sagent.recipe.action;

import com.google.common.base.MoreObjects;

public final class ActionSpec implements Cloneable {

    private int mVersion;
    private String mCategory;
    private String mAction;

    /**
     * インスタンスのコピーを作成します。
     *  
     * @return このインスタンスのコピー
     */
    public ActionSpec copy() {
        try {
            // Object.clone copies the int and both String references into a new instance. The
            // class implements Cloneable, so the catch block is not expected to run.
            return (ActionSpec) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this).add("mVersion", mVersion).add("mCategory", mCategory).add("mAction", mAction)
                .toString();
    }

}
