/*
 * Reads rule definitions from the "items" array of a JSON stream and returns them as RuleData, in
 * array order. Each rule names its category and refers by id to a condition, a parameter group and
 * an action. These use the same id keys that the other loaders read.
 */
package com.velnenor.core.rules.loader;

import com.velnenor.search.Rule;
import com.velnenor.search.RuleData;
import com.velnenor.loader.StreamParser;
import com.velnenor.loader.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleLoader implements StreamParser {
    public List<Rule> parse(InputStream is) throws IOException, JSONException {
        List<Rule> rules = new ArrayList<Rule>();

        JSONObject result = StreamUtils.readJson(is);
        JSONArray items = result.getJSONArray("items");
        int itemCount = items.length();

        for(int i = 0; i < itemCount; i++) {
            JSONObject item = items.getJSONObject(i);
            String ruleId = item.getString("ruleId");
            String category = item.getString("category");
            String conditionId = item.getString("conditionId");
            String parameterGroupId = item.getString("parameterGroupId");
            // All five keys are required. The ids are kept as strings and not checked here, so an
            // id with no matching condition, group or action still produces a rule.
            String actionId = item.getString("actionId");

            rules.add(new RuleData(ruleId,
                                   category,
                                   conditionId,
                                   parameterGroupId,
                                   actionId));
        }

        return rules;
    }

    @Override
    public Object load(InputStream is) throws IOException, JSONException {
        return parse(is);
    }
}
