package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds AccuWeather request URLs by filling in a URL template.
 */
public class AccuWeatherUrlBuilder {

    /**
     * Logger instance
     */
    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherUrlBuilder.class);

    /**
     * No service template uses {$location}, so setting it has no effect on those URLs.
     */
    private static final String PARAMETER_LOCATION = "{$location}";

    private static final String PARAMETER_LOCATION_KEY = "{$locationKey}";

    private static final String PARAMETER_LANGUAGE = "{$language}";

    private static final String PARAMETER_METRIC = "{$metric}";

    private static final String PARAMETER_HOST_NAME = "{$hostName}";

    private static final String PARAMETER_API_KEY = "{$apiKey}";

    private static final String PARAMETER_PROTOCOL = "{$protocol}";

    /**
     * Url String
     */
    private String mUrlBase = null;

    private String mLocation = null;

    private String mLocationKey = null;

    private String mLanguage = null;

    private String mHostName = null;

    private String mApiKey = null;

    private String mMetric = null;

    private String mProtocol = null;

    /**
    * Constructor.
    */
    public AccuWeatherUrlBuilder() {

    }

    /**
     * Get URL string.
     *
     * @return String url String
     */
    public String getUrlStr() {

        // mUrlBase must be set first; otherwise the first replace throws a NullPointerException.
        String url = mUrlBase;

        if (mLocation != null) {
            try {
                // Only the location is URL-encoded; the other values are inserted as given and
                // must already be URL-safe.
                url = url.replace(PARAMETER_LOCATION, URLEncoder.encode(mLocation, "utf-8"));
            }
            catch (UnsupportedEncodingException e) {
                // If UTF-8 is unsupported the placeholder is left in the URL as literal text.
                mLogger.error("UnsupportedEncodingException {}", e.getMessage());
            }
        }
        // A null value leaves its placeholder in the URL, e.g. "{$metric}" stays in the forecast
        // URL when no metric is set.
        if (mLocationKey != null) {
            url = url.replace(PARAMETER_LOCATION_KEY, mLocationKey);
        }
        if (mLanguage != null) {
            url = url.replace(PARAMETER_LANGUAGE, mLanguage);
        }
        if (mHostName != null) {
            url = url.replace(PARAMETER_HOST_NAME, mHostName);
        }
        if (mMetric != null) {
            url = url.replace(PARAMETER_METRIC, mMetric);
        }
        if (mProtocol != null) {
            url = url.replace(PARAMETER_PROTOCOL, mProtocol);
        }

        // Everything filled in before this line appears in the log; values inserted later do not.
        mLogger.debug("URL={}", url);

        // The API key is filled in only after the URL has been logged.
        if (mApiKey != null) {
            // Replacing here keeps the key out of the logged URL; moving it above the log call
            // would write the key to the log.
            url = url.replace(PARAMETER_API_KEY, mApiKey);
        }

        return url;
    }

    /**
     * Set URL API Key.
     *
     * @param apikey API key
     */
    public void setApiKey(final String apikey) {
        mApiKey = apikey;
    }

    /**
     * Set URL Host name.
     *
     * @param hostname Host name
     */
    public void setHostName(final String hostname) {
        mHostName = hostname;
    }

    /**
     * Set URL Language.
     *
     * @param language the language type string
     */
    public void setLanguage(final String language) {
        mLanguage = language;
    }

    /**
     * Set URL Location.
     *
     * @param location the Location
     */
    public void setLocation(final String location) {
        mLocation = location;
    }

    /**
     * Set URL LocationKey.
     *
     * @param locationKey the locationKey
     */
    public void setLocationKey(final String locationKey) {
        mLocationKey = locationKey;

    }

    /**
     * Set URL Metric.
     *
     * @param metric the metric
     */
    public void setMetric(final String metric) {
        mMetric = metric;

    }

    /**
     * Set URL Protocol.
     *
     * @param protocol the protocol
     */
    public void setProtocol(final String protocol) {
        mProtocol = protocol;

    }

    /**
     * Set Url Base.
     *
     * @param urlbase Url Base String
     */
    public void setUrlBase(final String urlbase) {
        mUrlBase = urlbase;
    }
}
