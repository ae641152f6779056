/*
 * Reads a JSON document of dialogue acts into DialogueAct objects. parseActs reads the whole
 * stream as one JSON object and walks its items array. For each item, parseRules builds one
 * ActRule per evaluation item from a pattern object and a result expression object. parsePattern
 * and parseResultExpression handle both objects the same way: a reserved key names the type, and
 * every other key becomes a string parameter. A missing key or a value of the wrong JSON type
 * raises JSONException and ends the whole parse.
 */
package com.velnenor.dialogue.parser;

import com.velnenor.dialogue.model.DialogueAct;
import com.velnenor.dialogue.model.matcher.ActRule;
import com.velnenor.matching.regex.PatternSpec;
import com.velnenor.matching.value.ResultExpression;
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

public class DialogueParser implements StreamParser {

    /**
     * Keeps the array order, which RuleSet later uses to pick the first matching rule; each item
     * needs both a pattern object and a resultExpression object.
     */
    private List<ActRule> parseRules(JSONArray evaluationItems) throws JSONException {
        List<ActRule> rules = new ArrayList<>();
        int len = evaluationItems.length();
        for (int i = 0; i < len; i++) {
            JSONObject actruleJs = evaluationItems.getJSONObject(i);
            JSONObject patternJs = actruleJs.getJSONObject("pattern");
            JSONObject resultJs = actruleJs.getJSONObject("resultExpression");

            PatternSpec pattern = parsePattern(patternJs);
            ResultExpression result = parseResultExpression(resultJs);
            rules.add(new ActRule(pattern, result));
        }

        return rules;
    }

    /**
     * Example: {"patternType":"X","p":"v"} gives type X with parameters {p=v}; without a
     * patternType key the type stays null.
     */
    private PatternSpec parsePattern(JSONObject patternJS) throws JSONException {
        Map<String, String> parameters = new HashMap<>();
        String patternType = null;

        JSONArray paramNames = patternJS.names();
        int len = paramNames.length();
        for (int i = 0; i < len; i++) {
            String param = paramNames.getString(i);
            String value = patternJS.getString(param);

            if ("patternType".equals(param)) {
                patternType = value;
            } else {
                parameters.put(param, value);
            }
        }

        return new PatternSpec(patternType, parameters);
    }

    /**
     * Splits the object the same way as parsePattern, keyed on resultExpressionType; if that key
     * is missing, the type stays null.
     */
    private ResultExpression parseResultExpression(JSONObject resultExprJS) throws JSONException {
        Map<String, String> parameters = new HashMap<>();
        String expressionType = null;

        JSONArray paramNames = resultExprJS.names();
        int len = paramNames.length();
        for (int i = 0; i < len; i++) {
            String param = paramNames.getString(i);
            String value = resultExprJS.getString(param);

            if ("resultExpressionType".equals(param)) {
                expressionType = value;
            } else {
                parameters.put(param, value);
            }
        }

        return new ResultExpression(expressionType, parameters);
    }

    /**
     * Each item needs dialogueActRecognitionId, category, dialogueActType and an evaluationItems
     * array; the first bad item throws and no list is returned.
     */
    public List<DialogueAct> parseActs(InputStream stream) throws IOException, JSONException {
        List<DialogueAct> acts = new ArrayList<>();
        JSONArray items = StreamUtils.readJson(stream).getJSONArray("items");

        int len = items.length();
        for (int i = 0; i < len; i++) {
            JSONObject actJs = items.getJSONObject(i);
            String id = actJs.getString("dialogueActRecognitionId");
            String category = actJs.getString("category");
            String type = actJs.getString("dialogueActType");

            List<ActRule> rules = parseRules(actJs.getJSONArray("evaluationItems"));
            acts.add(new DialogueAct(id, category, type, rules));
        }

        return acts;
    }

    /**
     * StreamParser entry point; returns the List of DialogueAct as a plain Object.
     */
    @Override
    public Object load(InputStream is) throws IOException, JSONException {
        return parseActs(is);
    }
}
