/*
 * Pairs a category name with a list of category IDs; the constructor throws
 * IllegalArgumentException when the list size differs from the given length, and stores the list
 * without copying it.
 */
package com.draratro.csx.sagent.recipe.common.category;

import com.google.common.base.Preconditions;

import java.util.List;

public class CategoryGroup {
    private String categoryName;
    private List<String> mCategoryIDList;

    public CategoryGroup(int length, String categoryName, List<String> categoryIDList) {
        Preconditions.checkArgument(categoryIDList.size() == length);
        this.categoryName = categoryName;
        this.mCategoryIDList = categoryIDList;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<String> getCategoryIDList() {
        return mCategoryIDList;
    }
}
