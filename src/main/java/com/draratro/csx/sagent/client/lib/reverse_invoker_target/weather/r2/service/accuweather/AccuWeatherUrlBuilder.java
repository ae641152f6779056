/*
 * Fills placeholder tokens in a URL template with values held by the builder. Callers set a base
 * template and any of the parameter values through the setters, then call getUrlStr, which
 * substitutes each non-null value in turn. The location is URL-encoded as UTF-8 and the other
 * values go in as given. The API key is substituted last, after the debug log line, so the logged
 * URL still carries its placeholder.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccuWeatherUrlBuilder {
    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherUrlBuilder.class);

    // AccuWeatherパラメータ定義.
    private static final String PARAMETER_LOCATION     = "{$location}";
    private static final String PARAMETER_LOCATION_KEY = "{$locationKey}";
    private static final String PARAMETER_LANGUAGE     = "{$language}";
    private static final String PARAMETER_HOST_NAME    = "{$hostName}";
    private static final String PARAMETER_API_KEY      = "{$apiKey}";
    private static final String PARAMETER_PROTOCOL = "{$protocol}";

    /**
     * Every field starts null, and a null field leaves its token untouched in the returned string.
     */
    private String mUrlBase = null;
    private String mLocation = null;
    private String mLocationKey = null;
    private String mLanguage = null;
    private String mHostName = null;
    private String mApiKey = null;
    private String mProtocol = null;

    /**
     * String.replace swaps every occurrence, so a token that appears twice in the base is filled
     * twice. The base has to be set before calling this with any parameter set, since the first
     * replace runs on it; with no base and no parameters the method returns null.
     */
    public String getUrlStr() {
        // まずはURLベースのみ.
        String urlStr = mUrlBase;

        // 設定済みの各パラメータでURL文字列を完成させる.
        if (null != mLocation) {
            try {
                final String urlEncodingCharset = "utf-8";
                // For example "New York" becomes "New+York" and "a&b" becomes "a%26b", so the
                // location can't split the query string.
                urlStr = urlStr.replace(PARAMETER_LOCATION, URLEncoder.encode(mLocation, urlEncodingCharset));
            } catch (UnsupportedEncodingException e) {
                // On this exception the location token stays in place and the remaining parameters
                // are still substituted.
                mLogger.error("UnsupportedEncodingException {}", e.getMessage());
            }
        }
        if (null != mLocationKey) {
            urlStr = urlStr.replace(PARAMETER_LOCATION_KEY, mLocationKey);
        }
        if (null != mLanguage) {
            urlStr = urlStr.replace(PARAMETER_LANGUAGE, mLanguage);
        }
        if (null != mHostName) {
            urlStr = urlStr.replace(PARAMETER_HOST_NAME, mHostName);
        }
        if (null != mProtocol) {
            urlStr = urlStr.replace(PARAMETER_PROTOCOL, mProtocol);
        }

        // APIキーを埋め込む前のURLのみをログに出す.
        mLogger.debug("URL={}", urlStr);

        if (null != mApiKey) {
            urlStr = urlStr.replace(PARAMETER_API_KEY, mApiKey);
        }
        return urlStr;
    }

    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    public void setHostName(String hostName) {
        this.mHostName = hostName;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setLocationKey(String locationKey) {
        this.mLocationKey = locationKey;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public void setUrlBase(String urlBase) {
        this.mUrlBase = urlBase;
    }
}
