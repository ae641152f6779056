/*
 * Answers a knowledge request with a short summary text and its source link. invoke accepts only
 * KnowledgeReverseInvokerInput, and only the GET_WIKI_DATA command yields an answer; other input
 * gives null. For a non-blank word with a supported locale, the search service returns candidate
 * Wikipedia URLs, and the summary builder is tried on each one in search order until one gives
 * non-blank text. The nested LanguageSetting maps each supported locale to the language code and
 * text-handling values that the search and summary steps use.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.wikipedia;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerInput;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerOutput;

@SuppressWarnings("ucd")
public class KnowledgeReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * Every early exit returns an output with empty detail and link rather than null, so "no
     * answer" and "not handled" stay distinguishable.
     */
    private KnowledgeReverseInvokerOutput getKnowledgeReverseInvokerOutput(KnowledgeReverseInvokerInput request, ConnectivityChecker networkHelper,
            Locale locale) {
        String detail = "";
        String link = "";
        ArrayList<String> hrefs = new ArrayList<String>();
        String query = request.getSearchWord();
        // A blank word ends the request before any network work is done.
        if (StringUtils.isBlank(query)) {
            return new KnowledgeReverseInvokerOutput(detail, link);
        }

        // fromLocale throws NullPointerException for a locale with no setting, for example
        // Locale.CANADA; such a request gets an empty output.
        KnowledgeReverseInvokerTarget.LanguageSetting setting;
        try {
            setting = KnowledgeReverseInvokerTarget.LanguageSetting.fromLocale(locale);
        } catch (NullPointerException e) {
            return new KnowledgeReverseInvokerOutput(detail, link);
        }
        // Both services come from protected factory methods, so a subclass can substitute them
        // without changing this flow.
        GoogleSearchService google = getGoogleServiceBase(networkHelper, query, setting);
        hrefs = google.findWikipediaUrls();
        // The list is empty when offline, when the search fails, or when no result lies on the
        // language's Wikipedia host.
        if (hrefs.size() <= 0) {
            return new KnowledgeReverseInvokerOutput(detail, link);
        }

        SummaryBuilder wiki = getWikipediaService(networkHelper);
        // The first non-blank summary wins and its URL becomes the link; if none qualifies, link
        // stays "" and detail holds whatever the last summarize call returned.
        for (String url : hrefs) {
            detail = wiki.summarize(url, setting);
            if (StringUtils.isNotBlank(detail)) {
                link = url;
                break;
            }
        }

        return new KnowledgeReverseInvokerOutput(detail, link);
    }

    private KnowledgeReverseInvokerOutput invokeKnowledgeRequest(KnowledgeReverseInvokerInput request, ConnectivityChecker networkHelper, Locale locale) {

        // Only GET_WIKI_DATA is handled; any other command type gives null.
        switch (request.getCommandType()) {
            case GET_WIKI_DATA:
                return getKnowledgeReverseInvokerOutput(request, networkHelper, locale);
            default:
                return null;
        }
    }

    protected GoogleSearchService getGoogleServiceBase(ConnectivityChecker networkHelper, String query, KnowledgeReverseInvokerTarget.LanguageSetting setting) {
        // The search service reads GOOGLE_SEARCH_API_ID and GOOGLE_SEARCH_ENGINE_ID from this
        // configuration.
        return new GoogleSearchService(networkHelper, getHelper().getConfig(), query, setting);
    }

    protected SummaryBuilder getWikipediaService(ConnectivityChecker networkHelper) {
        return new SummaryBuilder(networkHelper);
    }

    @Override
    public Object invoke(Context context, Object input, Locale locale) {
        if (input instanceof KnowledgeReverseInvokerInput) {
            // One ConnectivityChecker is built per call from the given context and shared by the
            // search and summary services.
            return invokeKnowledgeRequest((KnowledgeReverseInvokerInput) input, new ConnectivityChecker(new AppContextWrapper(context)), locale);
        } else {
            return null;
        }
    }

    /**
     * Each constant holds the locale it is matched on, a language tag, the language code used in
     * the search query and host pattern, a disambiguation/list regex, a sentence split regex with
     * its join string, a category prefix regex and the site name, all handed on to the search and
     * summary steps.
     */
    protected static enum LanguageSetting {
        SETTING_DE_DE(Locale.GERMANY, "de-DE", "de", "(Begriffsklärung|Liste)", "\\.", ".", "^Kategorie:", "Wikipedia"),
        SETTING_EN_GB(Locale.UK, "en-GB", "en", "Disambiguation pages|Lists", "\\.", ".", "^Category:", "Wikipedia"),
        SETTING_EN_US(Locale.US, "en-US", "en", "Disambiguation pages|Lists", "\\.", ".", "^Category:", "Wikipedia"),
        /**
         * Spanish and Russian build their Locale objects because Locale has no predefined
         * constants for them.
         */
        SETTING_ES_ES(new Locale("es", "ES"), "es-ES", "es", "(Desambiguación|Anexos:)", "\\.", ".", "^Categoría:", "Wikipedia"),
        SETTING_FR_FR(Locale.FRANCE, "fr-FR", "fr", "(Homonymie|Liste)", "\\.", ".", "^Catégorie:", "Wikipédia"),
        SETTING_IT_IT(Locale.ITALY, "it-IT", "it", "(disambiguazione|Liste)", "\\.", ".", "^Categoria:", "Wikipedia"),
        /**
         * The Japanese split regex "。" needs no escaping, unlike "\\." for the others, so here the
         * split and join strings are identical.
         */
        SETTING_JA_JP(Locale.JAPAN, "ja-JP", "ja", "(曖昧|一覧)", "。", "。", "^Category:", "Wikipedia"),
        SETTING_RU_RU(new Locale("ru", "RU"), "ru-RU", "ru", "(Страницы разрешения неоднозначностей по алфавиту|Списки)", "\\.", ".", "^Категория:", "Википедия");

        private final Locale mLocale;
        private final String mLanguageTag;
        private final String mLanguageCode;
        private final String mDisambiguationRegex;
        private final String mSplitRegex;
        private final String mJoinString;
        private final String mCategoryPrefix;
        private final String mSiteName;

        private LanguageSetting(Locale locale, String languageTag, String languageCode, String disambiguationRegex, String splitRegex,
                String joinString, String categoryPrefix, String siteName) {
            mLocale = locale;
            mLanguageTag = languageTag;
            mLanguageCode = languageCode;
            mDisambiguationRegex = disambiguationRegex;
            mSplitRegex = splitRegex;
            mJoinString = joinString;
            mCategoryPrefix = categoryPrefix;
            mSiteName = siteName;
        }

        /**
         * Matching uses Locale.equals, so language, country and variant must all agree;
         * Locale.ENGLISH (no country) finds nothing. Both a null argument and no match throw
         * NullPointerException from checkNotNull.
         */
        public static LanguageSetting fromLocale(Locale userLocale) {
            Preconditions.checkNotNull(userLocale);
            LanguageSetting languageSetting = null;
            for (LanguageSetting tmp : LanguageSetting.values()) {
                if (tmp.getLocale().equals(userLocale)) {
                    languageSetting = tmp;
                    break;
                }
            }
            Preconditions.checkNotNull(languageSetting);
            return languageSetting;
        }

        public String getLanguageCode() {
            return mLanguageCode;
        }

        public String getDisambiguationRegex() {
            return mDisambiguationRegex;
        }

        public String getSplitRegex() {
            return mSplitRegex;
        }

        public String getJoinString() {
            return mJoinString;
        }

        public String getCategoryPrefix() {
            return mCategoryPrefix;
        }

        public String getSiteName() {
            return mSiteName;
        }

        public Locale getLocale() {
            return mLocale;
        }
    }
}
