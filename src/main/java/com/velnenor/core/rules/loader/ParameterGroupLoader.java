/*
 * Builds a ParameterGroup from each entry of a JSON stream's "items" array, in array order. An
 * entry's "parameterGroupId" becomes the group id. Each key of its "parameters" object becomes a
 * Parameter holding that key's string value. The returned list can be passed to
 * ParameterGroupRegistry.addAll, which indexes the groups by id.
 */
package com.velnenor.core.rules.loader;

import com.velnenor.core.rules.parameter.Parameter;
import com.velnenor.core.rules.parameter.ParameterGroup;
import com.velnenor.loader.StreamParser;
import com.velnenor.loader.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterGroupLoader implements StreamParser {
    public List<ParameterGroup> parse(InputStream is) throws IOException, JSONException {
        List<ParameterGroup> groups = new ArrayList<ParameterGroup>();

        JSONObject result = StreamUtils.readJson(is);
        JSONArray items = result.getJSONArray("items");
        int itemsLength = items.length();

        for (int iItem = 0; iItem < itemsLength; iItem++) {
            JSONObject item = items.getJSONObject(iItem);

            String groupId = item.getString("parameterGroupId");
            JSONObject parametersJson = item.getJSONObject("parameters");
            JSONArray names = parametersJson.names();
            // Array slots follow the order that names() returns, which need not match the JSON
            // text. ParameterGroup indexes parameters by name, so this order is not kept.
            Parameter[] parameters = new Parameter[names.length()];

            for (int iParam = 0; iParam < parameters.length; iParam++) {
                String name = names.getString(iParam);
                // Each value is stored as a string; BasePriority, for example, parses
                // "basePriority" back into an int.
                String value = parametersJson.getString(name);
                parameters[iParam] = new Parameter(name, value);
            }

            ParameterGroup group = new ParameterGroup(groupId, parameters);
            groups.add(group);
        }

        return groups;
    }

    @Override
    public Object load(InputStream is) throws IOException, JSONException {
        return parse(is);
    }
}
