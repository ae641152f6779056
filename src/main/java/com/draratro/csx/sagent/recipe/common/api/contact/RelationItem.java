/*
 * Holds one related person's name with a numeric type and a label. It has no setters, and
 * ContactItem.clone duplicates entries through the copy constructor.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public class RelationItem implements Transportable, Serializable {

    private String mName;

    private int mType;

    private String mLabel;

    /**
     * Copies the fields one by one; a null argument throws NullPointerException.
     */
    public RelationItem(final RelationItem relation) {
        mName = relation.mName;
        mType = relation.mType;
        mLabel = relation.mLabel;

    }

    public RelationItem(final String name, final int type, final String label) {
        mName = name;
        mType = type;
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

}
