/*
 * Looks up candidate Wikipedia article URLs for one search word through the Google Custom Search
 * endpoint. buildSearchRequest fills the URL template with the API id and engine id from
 * configuration and the UTF-8 encoded word, and limits both the interface and the result language
 * to the setting's language code. findWikipediaUrls hands that request to the inherited fetch and
 * passes the raw JSON body to a shared parser, which keeps only links on that language's Wikipedia
 * host.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationTextUtil;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleSearchService extends KnowledgeTargetBase {
    /**
     * The response is read through its "items" array and each entry's "link" field; the parser is
     * static and shared by every instance, which works because parseLinks keeps its working state
     * in locals.
     */
    private static final SearchResultParser.JsonFieldNames JSON_KEYS = new SearchResultParser.JsonFieldNames("items", "link");
    private static final SearchResultParser mResultParser = new SearchResultParser(JSON_KEYS);
    private final Logger mLogger = LoggerFactory.getLogger(GoogleSearchService.class);
    private final String mSearchWord;
    private final SAgentProperties mSAgentConfig;
    private final KnowledgeReverseInvokerTarget.LanguageSetting mLanguage;

    public GoogleSearchService(ConnectivityChecker networkHelper, SAgentProperties config, String word, KnowledgeReverseInvokerTarget.LanguageSetting language) {
        super(networkHelper);
        mSearchWord = word;
        mSAgentConfig = config;
        mLanguage = language;
    }

    public ArrayList<String> findWikipediaUrls() {
        ArrayList<String> hrefs = new ArrayList<String>();
        String contents = "";
        // fetch gives "" when offline or after an early I/O failure, and the parser turns that
        // into an empty list rather than an error.
        contents = fetch(buildSearchRequest());
        hrefs = mResultParser.parseLinks(contents, mLanguage);
        return hrefs;
    }

    protected RequestParams buildSearchRequest() {
        // The word is wrapped in encoded single quotes (%27) with "+wikipedia" appended; with word
        // Tokyo and code "ja" the query part reads q=%27Tokyo+wikipedia%27&hl=ja&lr=lang_ja.
        String url = "https://www.googleapis.com/customsearch/v1?key={$1}&cx={$2}&q=%27{$3}+wikipedia%27&hl=" + mLanguage.getLanguageCode() + "&lr=lang_" + mLanguage.getLanguageCode();
        String encodedQuery = mSearchWord;
        try {
            // URLEncoder turns spaces into "+" and non-ASCII characters into %XX UTF-8 bytes; if
            // encoding fails, the raw word is used and the failure is only logged.
            encodedQuery = URLEncoder.encode(encodedQuery, "utf-8");
        } catch (UnsupportedEncodingException e) {
            mLogger.debug(e.getMessage());
        }

        url = PresentationTextUtil.replacePlaceholders(url, new String[] { mSAgentConfig.get("GOOGLE_SEARCH_API_ID"),
                mSAgentConfig.get("GOOGLE_SEARCH_ENGINE_ID"), encodedQuery });
        // Empty id and password mean fetch installs no Authenticator for this request.
        RequestParams ret = new RequestParams(url, "", "");
        return ret;
    }
}
