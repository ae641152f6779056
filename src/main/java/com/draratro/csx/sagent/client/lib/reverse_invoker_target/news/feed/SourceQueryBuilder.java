package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.feed;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourceQueryBuilder {
    private final Logger mLogger = LoggerFactory.getLogger(SourceQueryBuilder.class);

    /**
     * Parse JSON received as source api response
     *
     * @param response
     *            with json from Source api
     *
     * @return a query string with one "&sources=" option for each official
     *         source id found in response.
     */
    protected String buildSourcesQuery(String response) {
        String result = "";
        if (StringUtils.isBlank(response)) {
            return "";
        }
        try {
            final JSONObject json = new JSONObject(response);
            final JSONArray sources = json.getJSONArray("sources");
            // Any malformed entry raises JSONException and stops the loop, but sources already
            // appended are kept.
            for (int i = 0; i < sources.length(); i++) {
                final JSONObject source = sources.getJSONObject(i);
                final String sourceId = source.getString("id");

                // Get official news sources only.
                if (source.getBoolean("official") == true) {
                    // Each official id adds one option, e.g. ids "a" and "b" give
                    // "&sources=a&sources=b"; the leading "&" assumes the base URL already has a
                    // query.
                    result += "&sources=" + sourceId;
                }
            }
        } catch (JSONException e) {
            mLogger.debug(e.getMessage());
        }
        return result;
    }
}
