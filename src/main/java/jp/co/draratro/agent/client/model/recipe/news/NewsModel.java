/*
 * Maps a locale to news category data held in four string-array resources whose entries line up by
 * index: the group number, the language value, comma-separated category IDs and comma-separated
 * category names. getLocalePosition finds the locale's index, and every other lookup reads that
 * same index; within one locale, the Nth name pairs with the Nth ID. createNewsData turns
 * requested category names into a CategoryGroup of IDs, falling back to all of the locale's IDs.
 */
package jp.co.draratro.agent.client.model.recipe.news;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.category.CategoryGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.model.BaseModel;

import org.apache.commons.lang3.LocaleUtils;

public class NewsModel extends BaseModel {
    private List<String> mCategoryNumber;
    private List<String> mLocaleList;
    private List<String> mCategoryIDList;
    private List<String> mCategoryList;

    public NewsModel(Context context) {
        super(context);
        // Each array is read once, and all four need an entry for each language so that the shared
        // index stays aligned.
        mCategoryNumber = Arrays.asList(context.getResources().getStringArray(AppResource.array.sagent_news_category_number));
        mLocaleList = Arrays.asList(context.getResources().getStringArray(AppResource.array.sagent_languageValues));
        mCategoryIDList = Arrays.asList(context.getResources().getStringArray(AppResource.array.sagent_news_category_id));
        mCategoryList = Arrays.asList(context.getResources().getStringArray(AppResource.array.sagent_news_category_list));
    }

    /**
     * An unknown locale yields an empty list.
     */
    private List<String> getCategoryIDList(Locale locale) {
        int index = getLocalePosition(locale);
        List<String> categoryIDList = new ArrayList<>();
        if (index != -1) {
            categoryIDList = spilitList(mCategoryIDList.get(index));
        }
        return categoryIDList;
    }

    /**
     * Returns -1 when the locale is not listed; a non-numeric entry throws NumberFormatException.
     */
    private int getCategoryNumber(Locale locale) {
        int index = getLocalePosition(locale);
        int number = -1;
        if (index != -1) {
            number = Integer.parseInt(mCategoryNumber.get(index));
        }
        return number;
    }

    /**
     * Parses each language value with LocaleUtils.toLocale and requires an exact Locale match, so
     * language and country must both agree; for example, en_US does not match en.
     */
    private int getLocalePosition(Locale locale) {
        String language = "";
        Locale l;
        for (int i=0; i<mLocaleList.size(); i++) {
            language = mLocaleList.get(i);
            l = LocaleUtils.toLocale(language);
            if (l != null) {
                if (l.equals(locale)) {
                    return mLocaleList.indexOf(language);
                }
            }
        }

        return -1;
    }

    /**
     * Limit 0 drops trailing empty pieces, so "10,20," gives [10, 20], and a blank string gives an
     * empty list. Both results are fixed-size.
     */
    private List<String> spilitList(String splitStr) {
        if (StringUtils.isNotBlank(splitStr)) {
            return Arrays.asList(splitStr.split(",", 0));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * With names "World,Sports" and IDs "10,20", the request [Sports] gives [20], while [Sports,
     * Weather] gives [10, 20] because Weather is unknown. For an unlisted locale both lists are
     * empty, so the group has number -1 and no IDs.
     */
    public CategoryGroup createNewsData(Locale locale, String groupName, List<String> categories){
        List<String> newsCategoryIDList = new ArrayList<>();
        List<String> categoryIDList = getCategoryIDList(locale);
        List<String> categoryNameList = getCategoryNameList(locale);

        // Fall back to all categories unless every requested name is known
        if (categories.isEmpty() || !getCategoryNameList(locale).containsAll(categories)) {
            newsCategoryIDList = categoryIDList;
        } else {
            for (int i=0; i<categories.size(); i++) {
                // The position of a name selects the ID at the same position; a name requested
                // twice adds the same ID twice.
                newsCategoryIDList.add(categoryIDList.get(categoryNameList.indexOf(categories.get(i))));
            }
        }
        CategoryGroup categoryGroup = new CategoryGroup(
                getCategoryNumber(locale),
                groupName,
                newsCategoryIDList);
        return categoryGroup;
    }

    /**
     * An unknown locale yields an empty list.
     */
    public List<String> getCategoryNameList(Locale locale) {
        int index = getLocalePosition(locale);
        List<String> categoryNameList = new ArrayList<>();
        if (index != -1) {
            categoryNameList = spilitList(mCategoryList.get(index));
        }
        return categoryNameList;
    }
}
