/*
 * Fetches AccuWeather location details and five-day daily forecasts as JSON and turns them into
 * result objects. Each public getter fills a URL template with AccuWeatherUrlBuilder, using the
 * locale's language and the host, protocol and API key from configuration. It then calls readUrl,
 * which runs readUrlCore on a one-off worker thread and waits for it. readUrlCore checks
 * connectivity and a URL policy, sends a GET that accepts gzip, and decodes the body by its
 * charset. No network, a rejected URL, an I/O error or bad JSON all end as a null result, which
 * the getters log as a warning.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.StringCheckPolicy;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches AccuWeather location and forecast data.
 */
public class AccuWeatherService {

    /**
     * Logger instance
     */
    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherService.class);

    /**
     * Checked at the start of every readUrlCore call; when it reports no connection, no request is
     * sent and null is returned.
     */
    private final ConnectivityChecker mNetworkHelper;

    /**
     * Supplies the host name, the protocol and the "ACCUWEATHER_API_KEY" value for every URL built
     * here.
     */
    private final SAgentProperties mConfig;

    /**
     * Only its language code is used, as the language query value.
     */
    private final Locale mLocale;

    /**
     * Sent as the metric query value in forecast URLs; getTempMetric returns it for every unit
     * type except FAHRENHEIT.
     */
    private static final String METRIC_CELSIUS = "true";

    /**
     * Returned only for FAHRENHEIT.
     */
    private static final String METRIC_FAHRENHEIT = "false";

    /**
     * This template has no metric placeholder, so the location request never sets one; any
     * placeholder whose value is left null stays in the URL as literal text.
     */
    private static final String ACCUWEATHER_LOCATION_INFO_URL =
            "{$protocol}://{$hostName}/locations/v1/{$locationKey}?apikey={$apiKey}&language={$language}";

    /**
     * Fills the same placeholders as the location template, plus metric.
     */
    private static final String ACCUWEATHER_FORECAST_DAILY_URL =
            "{$protocol}://{$hostName}/forecasts/v1/daily/5day/{$locationKey}?apikey={$apiKey}&language={$language}&metric={$metric}";

    /**
     * Constructor.
     *
     * @param networkHelper NetworkHelper instance
     * @param config Properties
     * @param locale Locale
     */
    public AccuWeatherService(final ConnectivityChecker networkHelper, final SAgentProperties config, final Locale locale) {
        mNetworkHelper = networkHelper;
        mConfig = config;
        mLocale = locale;
    }

    /**
     * Convert Json to AccuWeatherDailyForecastsInfo format.
     *
     * @param json JSON text
     * @return AccuWeatherDailyForecastsInfo, or null if the JSON is malformed
     */
    private AccuWeatherDailyForecastsInfo convertAcuuWeatherDailyForecastInfo(final String json) {

        AccuWeatherDailyForecastsInfo accuweatherDailyForecastInfo = null;

        try {
            // A new SIMPLEJSON_1 serializer is created on each call; a syntax exception is caught
            // and turned into null, so malformed JSON reaches the caller the same way as a failed
            // download.
            accuweatherDailyForecastInfo =
                    SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1)
                            .deserialize(json, AccuWeatherDailyForecastsInfo.class);
        }
        catch (SAgentSerializationSyntaxException e) {
            mLogger.warn("JsonSyntaxException #AccuWeatherDailyForecastsInfo {}", e.getMessage());
            accuweatherDailyForecastInfo = null;
        }

        return accuweatherDailyForecastInfo;
    }

    /**
     * Convert Json to AccuWeatherLocationInfo format.
     *
     * @param json JSON text
     * @return AccuWeatherLocationInfo, or null if the JSON is malformed
     */
    private AccuWeatherLocationInfo convertAcuuWeatherLocationInfo(final String json) {

        AccuWeatherLocationInfo accuweatherLocationinfo = null;

        try {
            // Same conversion as for forecasts, targeting AccuWeatherLocationInfo; a syntax error
            // gives null.
            accuweatherLocationinfo =
                    SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1)
                            .deserialize(json, AccuWeatherLocationInfo.class);
        }
        catch (SAgentSerializationSyntaxException e) {
            mLogger.warn("JsonSyntaxException #AccuWeatherLocationInfo {}", e.getMessage());
            accuweatherLocationinfo = null;
        }

        return accuweatherLocationinfo;
    }

    /**
     * Get UnitType to Temperature Metric.
     *
     * @param type unit type
     * @return "false" for Fahrenheit, otherwise "true"
     */
    private String getTempMetric(final AccuWeatherUnitType type) {

        // Calling equals on the constant lets a null type fall through to Celsius; for example
        // CELSIUS, KELVIN or null give "true" and only FAHRENHEIT gives "false".
        if (AccuWeatherUnitType.FAHRENHEIT.equals(type)) {
            return METRIC_FAHRENHEIT;
        }
        return METRIC_CELSIUS;
    }

    /**
     * close Resource safely.
     *
     * @param closeobj resource to close, may be null
     */
    private void safeClose(final Closeable closeobj) {

        // Null is accepted because readUrlCore may fail before its reader or stream is opened.
        if (closeobj != null) {
            try {
                closeobj.close();
            }
            catch (IOException e) {
                // Close failures are only logged at debug level and swallowed, so they never
                // replace the result being returned.
                mLogger.debug("IOException {}", e.getMessage());
            }
        }
    }

    /**
     * Execute Http with specified Http Request.
     *
     * @param client HTTP client
     * @param uriRequest URI request
     * @return HttpResponse response
     */
    protected HttpResponse executeHttpUriRequest(final HttpClient client, final HttpUriRequest uriRequest) throws IOException {
        // Because this method is protected, a subclass can override it to return a response
        // without opening a real connection.
        return client.execute(uriRequest);
    }

    /**
     * Get "AccuWeatherDailyForecastsInfo" .
     *
     * @param locationKey String
     * @param type AccuWeatherUnitType
     * @return AccuWeatherDailyForecastsInfo getAccuWeatherDailyForecastsInfo
     */
    public AccuWeatherDailyForecastsInfo getAccuWeatherDailyForecastInfo(final String locationKey, final AccuWeatherUnitType type) {

        // A fresh builder is used per call because it keeps every parameter in mutable fields.
        final AccuWeatherUrlBuilder accuweatherUrlBuilder = new AccuWeatherUrlBuilder();

        accuweatherUrlBuilder.setUrlBase(ACCUWEATHER_FORECAST_DAILY_URL);
        accuweatherUrlBuilder.setLocationKey(locationKey);
        accuweatherUrlBuilder.setLanguage(mLocale.getLanguage());
        accuweatherUrlBuilder.setHostName(mConfig.getHostName());
        accuweatherUrlBuilder.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        // Only the forecast URL carries a metric value.
        accuweatherUrlBuilder.setMetric(getTempMetric(type));
        accuweatherUrlBuilder.setProtocol(mConfig.getProtocol());

        // getUrlStr logs the URL before the API key is inserted.
        final String url = accuweatherUrlBuilder.getUrlStr();

        // The two timestamps bracket the network read.
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_before_readUrl);
        final String jsonText = readUrl(url);
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_after_readUrl);

        // Null here covers no connection, a URL rejected by the policy, an I/O error and a failure
        // inside the worker task.
        if (jsonText == null) {
            mLogger.warn("Get AccuWeatherDailyForecastInfo is Failed. Key={}", locationKey);

        }
        else {

            final AccuWeatherDailyForecastsInfo accuweatherDailyForecastInfo = convertAcuuWeatherDailyForecastInfo(jsonText);

            // A null result from the conversion falls through to the warning and the final null
            // return.
            if (accuweatherDailyForecastInfo != null) {
                return accuweatherDailyForecastInfo;
            }

            mLogger.warn("Convert AccuWeatherDailyForecastInfo is Failed. Key={}", locationKey);
        }

        return null;
    }

    /**
     * Get "AccuWeatherLocationInfo" .
     *
     * @param locationKey String
     * @return AccuWeatherLocationInfo getAccuWeatherLocationInfo
     */
    public AccuWeatherLocationInfo getAccuWeatherLocationInfo(final String locationKey) {

        // Same flow as the forecast request, without a metric value.
        final AccuWeatherUrlBuilder accuweatherUrlBuilder = new AccuWeatherUrlBuilder();

        accuweatherUrlBuilder.setUrlBase(ACCUWEATHER_LOCATION_INFO_URL);
        accuweatherUrlBuilder.setLocationKey(locationKey);
        accuweatherUrlBuilder.setLanguage(mLocale.getLanguage());
        accuweatherUrlBuilder.setHostName(mConfig.getHostName());
        accuweatherUrlBuilder.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        accuweatherUrlBuilder.setProtocol(mConfig.getProtocol());

        final String url = accuweatherUrlBuilder.getUrlStr();

        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherLocationInfo_before_readUrl);
        final String jsonText = readUrl(url);
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherLocationInfo_after_readUrl);

        if (jsonText == null) {
            mLogger.warn("Get AccuWeatherLocationInfo is Failed. Key={}", locationKey);

        }
        else {

            final AccuWeatherLocationInfo accuweatherLocationInfo = convertAcuuWeatherLocationInfo(jsonText);

            if (accuweatherLocationInfo != null) {
                return accuweatherLocationInfo;
            }

            mLogger.warn("Convert AccuWeatherLocationInfo is Failed. Key={}", locationKey);
        }

        return null;
    }

    /**
     * Read URL string.
     *
     * @param urlStr URL to read
     * @return Readed URL String
     */
    protected String readUrl(String urlStr) {

        // The request is created here rather than in the worker, so the interrupt handler below
        // can abort it.
        final HttpUriRequest request = new HttpGet(urlStr);
        String result = null;
        // A new executor per call; the finally block always shuts it down.
        final ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            // Read on a worker thread so an interrupt can abort the request.
            final Callable<String> callback = new Callable<String>() {

                @Override
                public String call() {
                    return readUrlCore(urlStr, request);
                }
            };
            // Any exception thrown inside readUrlCore reaches this thread as an ExecutionException
            // from future.get.
            final Future<String> future = executor.submit(callback);

            // Waits with no timeout of its own: the client's connect and read timeouts end a
            // stalled request, and an interrupt of the calling thread ends the wait early.
            result = future.get();

        }
        catch (InterruptedException e) {
            // Stop the pending network access before passing the interrupt on.
            request.abort();
            // rethrowUnchecked throws the InterruptedException itself, unwrapped, even though this
            // method declares no checked exceptions; the throw keyword only satisfies the compiler
            // and is never reached.
            throw AccuWeatherService.<RuntimeException>rethrowUnchecked(e);
        }
        catch (ExecutionException e) {
            // result stays null
        }
        finally {
            // shutdownNow also interrupts the worker if it is still running, for example after the
            // caller was interrupted.
            executor.shutdownNow();
        }

        // Stays null when the worker task failed.
        return result;

    }

    /**
     * Read Core Url.
     *
     * @param urlStr String urlstr
     * @param request HttpUri request
     * @return String readUrlCore
     */
    protected String readUrlCore(final String urlStr, final HttpUriRequest request) {

        // When there is no connection, control goes straight to the final return null.
        if (mNetworkHelper.isConnected()) {

            StringCheckPolicy policy = StringCheckPolicy.getInstance();
            // A URL that fails the shared StringCheckPolicy returns null without any request being
            // made.
            if (!policy.matches(urlStr)) {
                return null;
            }

            InputStream is = null;
            BufferedReader br = null;

            try {
                // The header is added to the request object that readUrl also holds for aborting.
                request.addHeader("Accept-Encoding", "gzip, deflate");
                // Each request gets its own client, with a 15000 ms limit both for connecting and
                // for waiting on data.
                final DefaultHttpClient defaultClient = new DefaultHttpClient();
                // 15000 ms each for connect and read, so a server that stops answering ends the
                // request with an IOException.
                HttpConnectionParams.setConnectionTimeout(defaultClient.getParams(), 15000);
                HttpConnectionParams.setSoTimeout(defaultClient.getParams(), 15000);
                // Goes through the overridable hook instead of calling the client directly.
                final HttpResponse response = executeHttpUriRequest(defaultClient, request);
                is = response.getEntity().getContent();
                // Only the first Content-Encoding header is checked.
                final Header contentEncoding = response.getFirstHeader("Content-Encoding");
                final String contentCharSet = EntityUtils.getContentCharSet(response.getEntity());
                final String charSet;

                if (StringUtils.isBlank(contentCharSet)) {
                    // Fall back to UTF-8 when the response names no charset.
                    charSet = "UTF-8";
                }
                else {
                    charSet = contentCharSet;
                }
                // The match ignores case, so "GZIP" also selects decompression; any other value,
                // or no header, reads the stream as it is.
                if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                    br = new BufferedReader(new InputStreamReader(new GZIPInputStream(is), charSet));
                }
                else {
                    br = new BufferedReader(new InputStreamReader(is, charSet));
                }

                if (br != null) {

                    // Read the whole body.
                    final StringBuffer buffer = new StringBuffer();
                    // The body is read in 1024-char chunks; for example a 2500-char body arrives
                    // as 1024, 1024 and 452 chars before read returns -1.
                    final char[] charBuf = new char[1024];
                    int length;
                    while ((length = br.read(charBuf)) != -1) {
                        buffer.append(charBuf, 0, length);
                    }
                    // The finally block still closes the reader and the stream after this return.
                    return buffer.toString();
                }

            }
            catch (IOException e) {
                // I/O failures, timeouts among them, are logged, and the method falls through to
                // return null.
                mLogger.warn("IOException {}", e.getMessage());
            }
            finally {
                // The reader is closed before the raw stream.
                safeClose(br);
                safeClose(is);
            }
        }
        return null;
    }

    /**
     * Throws the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler sees no checked
        // exception; the cast is erased at runtime, so the original exception is thrown unchanged.
        throw (T) thrown;
    }
}
