/*
 * Extracts Wikipedia article links from a search response in JSON. The array and link field names
 * come in through JsonFieldNames, and parseLinks walks the array, keeping only links that start
 * with the language's Wikipedia article path, in response order.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser {
    private JsonFieldNames mKeys;

    public SearchResultParser(JsonFieldNames keys) {
        mKeys = keys;
    }

    protected ArrayList<String> parseLinks(String searchResults, KnowledgeReverseInvokerTarget.LanguageSetting language) {
        ArrayList<String> ret = new ArrayList<String>();

        String itemKey = mKeys.getItemsKey();
        String linkKey = mKeys.getLinkKey();
        Pattern urlPat = Pattern.compile("^https://" + language.getLanguageCode() + ".wikipedia.org/wiki/");

        // Any JSONException (an unparsable or empty body, a missing items array, an item without
        // the link field) ends the loop, and the links collected so far are returned.
        try {
            JSONObject searchData = new JSONObject(searchResults);
            JSONArray items = searchData.getJSONArray(itemKey);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String href = item.getString(linkKey);
                Matcher matcher = urlPat.matcher(href);
                if (matcher.find()) {
                    ret.add(href);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static class JsonFieldNames {
        private final String mItemsKey;
        private final String mLinkKey;

        public JsonFieldNames(String itemsKey, String linkKey) {
            mItemsKey = itemsKey;
            mLinkKey = linkKey;
        }

        public String getItemsKey() {
            return mItemsKey;
        }

        public String getLinkKey() {
            return mLinkKey;
        }
    }
}
