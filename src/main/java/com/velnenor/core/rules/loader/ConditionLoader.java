/*
 * Parses ConditionInfo records from the "items" array of a JSON stream, in array order. Each entry
 * gives an id, a type and a "values" array. These stay raw strings, and condition classes such as
 * PlaceCondition and WeatherCondition read them through getType and getValues.
 */
package com.velnenor.core.rules.loader;

import com.velnenor.core.rules.condition.ConditionInfo;
import com.velnenor.loader.StreamParser;
import com.velnenor.loader.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionLoader implements StreamParser {
    /**
     * Copies the array into a String[] of the same length and keeps its order. An empty array
     * gives an empty String[].
     */
    private String[] readStringArray(JSONArray jsonArray) throws JSONException {
        String[] strings = new String[jsonArray.length()];

        for (int i = 0; i < strings.length; i++) {
            strings[i] = jsonArray.getString(i);
        }

        return strings;
    }

    public List<ConditionInfo> parse(InputStream is) throws IOException, JSONException {
        List<ConditionInfo> infos = new ArrayList<ConditionInfo>();

        JSONObject result = StreamUtils.readJson(is);
        JSONArray jsonItems = result.getJSONArray("items");
        int itemCount = jsonItems.length();

        for (int i = 0; i < itemCount; i++) {
            JSONObject item = jsonItems.getJSONObject(i);
            String id = item.getString("conditionId");
            String type = item.getString("conditionType");
            // The number of values is not checked here. An entry with the wrong count is still
            // stored, and a condition's isSupported then returns false for it.
            String[] values = readStringArray(item.getJSONArray("values"));

            infos.add(new ConditionInfo(id, type, values));
        }

        return infos;
    }

    @Override
    public Object load(InputStream is) throws IOException, JSONException {
        return parse(is);
    }
}
