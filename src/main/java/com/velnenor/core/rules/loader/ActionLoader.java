/*
 * Reads a JSON document from a stream and turns each entry of its "items" array into an Action,
 * keeping the array's order. Each entry gives an id, a type and a "properties" object whose string
 * values become the action's parameter map. load is the StreamParser entry point and returns the
 * same list as parse.
 */
package com.velnenor.core.rules.loader;

import com.velnenor.search.property.Action;
import com.velnenor.loader.StreamParser;
import com.velnenor.loader.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLoader implements StreamParser {
    public List<Action> parse(InputStream is) throws IOException, JSONException {
        List<Action> items = new ArrayList<Action>();

        JSONObject result = StreamUtils.readJson(is);
        JSONArray jsonItems = result.getJSONArray("items");
        int itemCount = jsonItems.length();

        for (int i = 0; i < itemCount; i++) {
            JSONObject item = jsonItems.getJSONObject(i);
            String actionId = item.getString("actionId");
            String actionType = item.getString("actionType");
            // A missing key makes the getter throw JSONException, which ends the whole parse, and
            // no partial list is returned.
            JSONObject properties = item.getJSONObject("properties");
            Map<String, String> parameters = new HashMap<String, String>();

            JSONArray propertyNames = properties.names();
            int nameCount = propertyNames.length();

            for (int propertyIndex = 0; propertyIndex < nameCount; propertyIndex++) {
                String propertyName = propertyNames.getString(propertyIndex);
                // Example: properties {"url": "x"} give the map {url=x}. The order of names() does
                // not matter once the values are in the map.
                parameters.put(propertyName, properties.getString(propertyName));
            }

            items.add(new Action(actionId, actionType, parameters));
        }

        return items;
    }

    @Override
    public Object load(InputStream is) throws IOException, JSONException {
        return parse(is);
    }
}
