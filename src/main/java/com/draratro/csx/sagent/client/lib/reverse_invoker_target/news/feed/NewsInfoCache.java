package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.feed;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a news server response into {@link NewsInfo} and keeps the most recently used results, so
 * the same response is parsed only once.
 *
 * <p>The response is a JSON object whose {@code articles} array holds one object per news item
 * with {@code title}, {@code url} and a {@code source} object with {@code id} and {@code name}.
 */
public class NewsInfoCache {

    private final Logger mLogger = LoggerFactory.getLogger(NewsInfoCache.class);

    private final Map<String, NewsInfo> mEntries;

    /**
     * @param maxEntries the number of responses kept; the least recently used one is dropped
     *                   first
     */
    public NewsInfoCache(final int maxEntries) {
        mEntries = new LinkedHashMap<String, NewsInfo>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, NewsInfo> eldest) {
                return size() > maxEntries;
            }
        };
    }

    /**
     * Returns the news of a server response.
     *
     * @param response the raw response, may be null when the request failed
     * @return the news items of the response; no items for a null, blank or malformed response
     */
    public synchronized NewsInfo getNewsInfo(String response) {
        if (StringUtils.isBlank(response)) {
            return new NewsInfo();
        }
        NewsInfo cached = mEntries.get(response);
        if (cached != null) {
            return cached;
        }
        NewsInfo newsInfo = parse(response);
        mEntries.put(response, newsInfo);
        return newsInfo;
    }

    private NewsInfo parse(String response) {
        final List<NewsItem> items = new ArrayList<NewsItem>();
        try {
            final JSONArray articles = new JSONObject(response).getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                final JSONObject article = articles.getJSONObject(i);
                final JSONObject source = article.optJSONObject("source");
                final String id = source != null ? source.optString("id", "") : "";
                final String name = source != null ? source.optString("name", "") : "";
                items.add(new NewsItem(article.optString("title", ""), name, id, article.optString("url", "")));
            }
        } catch (JSONException e) {
            mLogger.debug(e.getMessage());
        }
        final NewsInfo newsInfo = new NewsInfo();
        newsInfo.setNewsItems(items);
        return newsInfo;
    }
}
