/*
 * Fetches news for each category ID of the device: per category it requests a source list, turns
 * the official sources into query options with SourceQueryBuilder, requests the news URL with
 * those options, and passes that response to the shared cache, merging every resulting item into
 * one NewsInfo. URLs come from configuration values, with the news base URL chosen by service
 * type. Each HTTP GET runs on its own single-thread executor while the caller blocks for the
 * result, and failures turn into null responses. The cache and query builder are static, so all
 * instances share them.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.feed;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.category.CategoryGroup;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class fetches news information from the configured news server.
 */
public class NewsInfoFetcher {

    /**
     * Static, so every fetcher instance uses this one cache and this one query builder.
     */
    private static final NewsInfoCache sCache = new NewsInfoCache(20);
    private static final SourceQueryBuilder sSourceBuilder = new SourceQueryBuilder();

    private final Logger mLogger = LoggerFactory.getLogger(NewsInfoFetcher.class);
    private final ConnectivityChecker mNetworkHelper;
    private final NewsInfoCache mCache;

    private final SourceQueryBuilder mSourceBuilder;
    private SAgentProperties mConfig;
    private final NewsServiceType mServiceType;
    private CategoryGroup mDeviceInfo;
    private String mInfoUrl;
    private String mNewsOption;
    private String mSourceOption;

    private Locale mLocale;

    public NewsInfoFetcher(ConnectivityChecker networkHelper, SAgentProperties config, NewsServiceType serviceType,
            CategoryGroup deviceInfo, Locale locale) {
        mNetworkHelper = networkHelper;
        mCache = sCache;
        mSourceBuilder = sSourceBuilder;

        mConfig = config;

        mServiceType = serviceType;
        mDeviceInfo = deviceInfo;

        // Read once at construction; later URLs are built by plain concatenation of these values,
        // so any separator between base URL and option must already be part of the stored strings.
        mInfoUrl = mConfig.get("SOCIALIFE_INFO_URL");
        mNewsOption = mConfig.get("SOCIALIFE_INFO_NEWS_OPTION");
        mSourceOption = mConfig.get("SOCIALIFE_INFO_SOURCE_OPTION");

        mLocale = locale;
    }

    private String readResponse(HttpsURLConnection conn) {
        // No connection is opened when the checker reports no network; fetchUrl hands this null
        // back to its caller.
        if (!mNetworkHelper.isConnected()) {
            return null;
        }

        final StringBuilder stringBuilder = new StringBuilder();
        final String encode = "utf-8";

        String response = null;
        BufferedReader br = null;
        try {
            conn.setRequestMethod("GET");
            // Redirects are not followed automatically.
            conn.setInstanceFollowRedirects(false);

            conn.setRequestProperty("X-Device-Id", mDeviceInfo.getCategoryName());
            conn.setRequestProperty("X-Client-Version", mConfig.get("SOCIALIFE_NEWS_CLIENT_VERSION"));
            // Example: SDK level 30 is sent as "ST-30".
            conn.setRequestProperty("X-OS-Version", "ST-" + Build.VERSION.SDK_INT);
            conn.setRequestProperty("X-Service-Locale", mLocale.toString());
            conn.setRequestProperty("X-Device-Type", Build.MODEL);

            // Getting the stream sends the GET with the headers above; an HTTP error status
            // surfaces as an IOException and yields null, because response is still unset at that
            // point.
            final InputStream is = new BufferedInputStream(conn.getInputStream());
            try {
                br = new BufferedReader(new InputStreamReader(is, encode));
                String line = null;
                // readLine strips line terminators, so lines are joined with nothing between them:
                // the lines "{" and "}" become "{}".
                while ((line = br.readLine()) != null) {
                    stringBuilder.append(line);
                }
                response = stringBuilder.toString();
                return response;
            } catch (IOException e) {
                mLogger.debug(e.getMessage());
                return null;
            } finally {
                if (br != null) {
                    br.close();
                }
            }
        // If only closing the reader fails, the content already read is still returned.
        } catch (MalformedURLException e) {
            mLogger.debug(e.getMessage());
            return response;
        } catch (UnsupportedEncodingException e) {
            mLogger.debug(e.getMessage());
            return response;
        } catch (ProtocolException e) {
            mLogger.debug(e.getMessage());
            return response;
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
            return response;
        }
    }

    private void applyCredentials(final ServerConfig serverConfig) {
        // Both id and password must be non-blank; otherwise nothing is installed and any earlier
        // default authenticator stays in place.
        if (StringUtils.isBlank(serverConfig.getId()) || StringUtils.isBlank(serverConfig.getPassword())) {
            return;
        }

        // setDefault installs this authenticator for the whole process, so it answers credential
        // requests from any later connection, not only this fetcher's.
        final Authenticator auth = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(serverConfig.getId(), serverConfig.getPassword().toCharArray());
            }
        };
        Authenticator.setDefault(auth);
    }

    protected ServerConfig buildRequestConfig() {
        String baseUrl = null;
        // SOCIALIFE_NEWS and any unlisted type use the base URL plus the news option; KYODO_NEWS
        // reads its own configured URL.
        switch (mServiceType) {
        case SOCIALIFE_NEWS:
            baseUrl = mInfoUrl + mNewsOption;
            break;
        case KYODO_NEWS:
            baseUrl = mConfig.get("KYODO_NEWS_INFO_URL");
            break;
        default:
            baseUrl = mInfoUrl + mNewsOption;
            break;
        }

        // A blank KYODO_NEWS_INFO_URL falls back to the base URL plus news option.
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = mInfoUrl + mNewsOption;
        }

        // No credentials are used: id and password are empty.
        return new ServerConfig(baseUrl, "", "");
    }

    String buildSourceOptionUrl() {
        String result = null;
        // Only SOCIALIFE_NEWS has a source endpoint; for other types this is empty, so
        // fetchNewsInfo requests the category ID alone as the source URL.
        switch (mServiceType) {
        case SOCIALIFE_NEWS:
            result = mInfoUrl + mSourceOption;
            break;
        default:
            result = "";
            break;
        }
        return result;
    }

    public NewsInfo fetchNewsInfo() throws InterruptedException {
        final ServerConfig config = buildRequestConfig();
        applyCredentials(config);
        final String sourceOptionUrl = buildSourceOptionUrl();
        final List<String> categoryList = mDeviceInfo.getCategoryIDList();

        final List<NewsItem> items = new ArrayList<NewsItem>();
        // Two requests per category, made one after the other: the source list, then the news
        // filtered by its official sources. Example: categories "a" and "b" give four requests,
        // with items appended in list order.
        for (final String category : categoryList) {
            String serverResponse2 = fetchUrl(sourceOptionUrl + category);
            String queryOption = mSourceBuilder.buildSourcesQuery(serverResponse2);
            String serverResponse = fetchUrl(config.getUrl() + queryOption);
            final NewsInfo mResult = mCache.getNewsInfo(serverResponse);
            items.addAll(mResult.getNewsItems());
        }

        final NewsInfo newsInfo = new NewsInfo();
        newsInfo.setNewsItems(items);
        return newsInfo;
    }

    protected String fetchUrl(String url) throws InterruptedException {
        // A new executor per call; the calling thread still waits on get(), so the request runs on
        // a worker thread while the caller blocks.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            final URL serverUrl = new URL(url);
            final HttpsURLConnection conn = (HttpsURLConnection) serverUrl.openConnection();
            // Each limit is 15000 ms: one for connecting and one for each blocking read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);

            return executor.submit(new Callable<String>() {
                @Override
                public String call() {
                    return readResponse(conn);
                }
            }).get();
        } catch (InterruptedException e) {
            mLogger.debug(e.getMessage());
            throw e;
        } catch (ExecutionException e) {
            mLogger.debug(e.getMessage());
            return null;
        } catch (MalformedURLException e) {
            mLogger.debug(e.getMessage());
            return null;
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
            return null;
        } finally {
            // shutdown does not interrupt a task still running, but lets the worker thread end
            // once it finishes, so no idle thread is left behind.
            executor.shutdown();
        }
    }

    /**
     * Server configuration used to send HTTP request.
     */
    protected static class ServerConfig {

        /**
         * Set only in the constructor and exposed through getters alone.
         */
        private String mUrl;
        private String mId;
        private String mPassword;

        public ServerConfig(String url, String id, String password) {
            mUrl = url;
            mId = id;
            mPassword = password;
        }

        public String getPassword() {
            return mPassword;
        }

        public String getId() {
            return mId;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
