/*
 * Builds Category objects from the "items" array of a JSON stream, one per entry and in array
 * order. Each entry's "category" string names the category, and every string in its "children"
 * array is added as a link in the array's order.
 */
package com.velnenor.core.rules.loader;

import com.velnenor.search.category.Category;
import com.velnenor.loader.StreamParser;
import com.velnenor.loader.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryLoader implements StreamParser {
    public List<Category> parse(InputStream is) throws IOException, JSONException {
        List<Category> categories = new ArrayList<Category>();

        JSONObject result = StreamUtils.readJson(is);
        JSONArray items = result.getJSONArray("items");
        int itemCount = items.length();

        for (int i = 0; i < itemCount; i++) {
            JSONObject item = items.getJSONObject(i);

            String name = item.getString("category");
            // Both keys are required. If either is missing, JSONException is thrown and no
            // categories are returned. An empty children array gives a category with no links.
            JSONArray categoryJson = item.getJSONArray("children");
            int categoryCount = categoryJson.length();
            Category category = new Category(name);

            for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
                category.addLink(categoryJson.getString(categoryIndex));
            }

            categories.add(category);
        }

        return categories;
    }

    @Override
    public Object load(InputStream is) throws IOException, JSONException {
        return parse(is);
    }
}
