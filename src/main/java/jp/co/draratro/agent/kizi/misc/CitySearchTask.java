/*
 * Runs a city-name autocomplete lookup off the UI thread for a manual location setting screen.
 * onPreExecute shows a spinner dialog, and cancelling that dialog cancels the task. doInBackground
 * trims the text and builds an AccuWeather autocomplete URL from configuration. It checks the URL
 * against StringCheckPolicy and reads the response body with readUrl. onPostExecute dismisses the
 * dialog and passes the raw response string, or null on any failure, to the fragment's
 * readUrlResult; onCancelled dismisses it and calls resetSearchTask instead.
 */
package jp.co.draratro.agent.kizi.misc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.draratro.csx.sagent.common.util.StringCheckPolicy;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherUrlBuilder;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.kizi.fragments.setting.LocationManualSettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CitySearchTask extends AsyncTask {
    private final static Logger LOGGER = LoggerFactory.getLogger(CitySearchTask.class.getSimpleName());

    /**
     * Loaded once in the constructor; supplies the API key, host name and protocol for every
     * request this task builds.
     */
    private final SAgentProperties mSAgentConfig;
    // --- Progress dialog
    private static ProgressDialog progressDialog = null;
    private LocationManualSettingFragment settingFragment = null;

    public CitySearchTask(final LocationManualSettingFragment context) {
        super();
        settingFragment = context;
        // The fragment must be attached when the task is created, because its activity is needed
        // here to load the configuration.
        mSAgentConfig = SAgentConfigLoader.loadProperties2(this.settingFragment.getActivity());
    }

    /**
     * Uses the device default language, except that on a Japanese device, text made only of ASCII
     * letters, digits and whitespace switches to English: "Tokyo" gives "en" while "東京" keeps
     * "ja".
     */
    private String getSearchLanguage(final String searchText) {
        String language = Locale.getDefault().getLanguage();

        if (language.equals(Locale.JAPAN.getLanguage())) {
            // 日本の場合英数字のみの時には search parameter for accuweather の language 指定で、English(US locale)にしておく
            if (searchText.matches("^[0-9A-Za-z\\s]+$")) {
                language = Locale.US.getLanguage();
            }
        }

        return language;
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // Forwards to the String overload below; its String result is what onPostExecute later
        // casts back.
        final String str = doInBackground((String[]) params);
        return str;
    }

    protected String doInBackground(final String... params) {
        LOGGER.debug("doInBackground()");

        String result = null;
        // A null or empty first argument returns null without any request, and onPostExecute then
        // hands null to the fragment.
        if (null == params[0] || params[0].isEmpty()) {
            LOGGER.error("param error! str = " + params[0]);
            return result;
        }

        String searchText = params[0];
        // Trimming happens after the empty check, so whitespace-only text still goes on as an
        // empty query.
        if (null != searchText && !searchText.isEmpty()) {
            searchText = searchText.trim();
        }

        final AccuWeatherUrlBuilder builder = new AccuWeatherUrlBuilder();
        // The builder fills the braced placeholders from the setters that follow; the location is
        // the trimmed search text.
        builder.setUrlBase("{$protocol}://{$hostName}/locations/v1/cities/autocomplete.json?q={$location}&apikey={$apiKey}&language={$language}");
        builder.setLocation(searchText);

        final String language = getSearchLanguage(searchText);
        builder.setLanguage(language);

        builder.setApiKey(mSAgentConfig.get("ACCUWEATHER_API_KEY"));
        builder.setHostName(mSAgentConfig.getHostName());
        builder.setProtocol(mSAgentConfig.getProtocol());

        final String urlStr = builder.getUrlStr();

        // only request URLs that pass the string check policy
        if (StringCheckPolicy.getInstance().matches(urlStr)) {
            result = readUrl(urlStr);
        }

        // Null here means the empty-input case, a URL rejected by the policy, or a failed read in
        // readUrl.
        return result;
    }

    /**
     * Closes the spinner before delivering the result. Any IllegalArgumentException from dismiss
     * is swallowed so the fragment still gets the result, and the static field is cleared either
     * way so the next task starts with no dialog.
     */
    protected void readUrlResult(final String result) {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
            // ignored
        }
        if (progressDialog != null) {
            progressDialog = null;
        }

        settingFragment.readUrlResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
            // ignored
        }
        if (progressDialog != null) {
            progressDialog = null;
        }

        settingFragment.resetSearchTask();
    }

    @Override
    protected void onPostExecute(final Object result) {
        readUrlResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        // show progress dialog
        progressDialog = new ProgressDialog(settingFragment.getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(settingFragment.getString(AppResource.StringRes.sagent_loc_searching));
        // Outside touches do not close the dialog, but a back-key cancel still does and fires the
        // listener below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and true
                // allows the background read to be interrupted.
                cancel(true);
            }
        });

        progressDialog.show();
    }

    /**
     * Reads the whole response as UTF-8 in 1024-character chunks. A malformed URL, unknown host,
     * not-found or other I/O error is logged and yields null.
     */
    protected String readUrl(final String url) {
        StringBuffer buffer = null;
        BufferedReader reader = null;
        try {
            final URL tempUrl = new URL(url);

            reader = new BufferedReader(new InputStreamReader(tempUrl.openStream(), "UTF-8"));

            buffer = new StringBuffer();

            int readSize = 0;
            final char[] readBuffer = new char[1024];

            while ((readSize = reader.read(readBuffer)) != -1) {
                buffer.append(readBuffer, 0, readSize);
            }

            // The finally block still runs after this return and closes the reader.
            return buffer.toString();
        } catch (final MalformedURLException e) {
            LOGGER.error("MalformedURLException {}" + e.getMessage());
        } catch (final UnknownHostException e) {
            LOGGER.error("UnknownHostException {}" + e.getMessage());
        } catch (final FileNotFoundException e) {
            LOGGER.error("FileNotFoundException {}" + e.getMessage());
        } catch (final IOException e) {
            LOGGER.error("IOException {}" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (final IOException e) {
                LOGGER.error("IOException {}" + e.getMessage());
            }
        }
        return null;
    }
}
