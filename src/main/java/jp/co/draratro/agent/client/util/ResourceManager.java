/*
 * Sets up a URL permission policy driven by user preferences. initialize creates
 * ServerPermissionsPreference and registers it through StringCheckPolicy.setInstance; its matches
 * method then decides per URL. A URL starting with the configured weather server prefix follows
 * "allow_accuweather_usage", one starting with CORE_SERVER_URI follows
 * "voiceAssistantSetupProgressPref", and any other URL is allowed with a warning. A preference
 * listener clears the weather cache for every configured language when the weather permission
 * becomes false. close unregisters that listener and can run only after initialize, because the
 * field is null until then.
 */
package jp.co.draratro.agent.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Closeable;
import java.util.Locale;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.WeatherReportCache;
import com.draratro.csx.sagent.common.util.StringCheckPolicy;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;
import jp.co.draratro.agent.client.AppResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager implements Closeable {

    private static final Logger sLogger = LoggerFactory.getLogger(ResourceManager.class);

    /**
     * Null until initialize runs.
     */
    private ServerPermissionsPreference mServerPermissions;

    @Override
    public void close() {
        sLogger.trace("close()");

        mServerPermissions.close();
    }

    public void initialize(final Context context) {
        sLogger.trace("initialize()");

        mServerPermissions = new ServerPermissionsPreference(context);
        StringCheckPolicy.setInstance(mServerPermissions);
    }

    /**
     * Server access permission preference.
     * Preset white list servers and setting preference for these servers.
     */
    public static final class ServerPermissionsPreference extends StringCheckPolicy implements Closeable {

        private final Context mAppContext;
        private final SharedPreferences mPreferences;
        private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener;
        private final String[] mAccuWeatherServers;
        private final String[] mAssistantServers;

        /**
         * Constructor of ServerPermissionsPreference.
         *
         * @param context context.
         */
        private ServerPermissionsPreference(final Context context) {
            mAppContext = context;

            final SAgentProperties properties = SAgentConfigLoader.loadProperties2(context);
            mAccuWeatherServers = new String[]{
                    properties.getProtocol() + "://" + properties.getHostName()
            };
            mAssistantServers = new String[]{
                    properties.get("CORE_SERVER_URI")
            };

            sLogger.trace("ServerPermissionsPreference() : mAccuWeatherServers={}, mAssistantServers={}",
                    mAccuWeatherServers, mAssistantServers);

            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The listener is kept in a field because SharedPreferences holds registered listeners
            // only weakly, and close needs the same instance to unregister.
            mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(
                        final SharedPreferences sharedPreferences, final String key) {
                    // Only the weather key is handled, and the cache is cleared only when the
                    // value now reads false; switching it on leaves the cache alone.
                    if ("allow_accuweather_usage".equals(key)) {
                        if (!isServerEnabled(ServerType.ACCU_WEATHER_SERVER)) {
                            clearWeatherCache();
                        }
                    }
                }

            };
            mPreferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);
        }

        private void clearWeatherCache() {
            sLogger.trace("onAccuWeatherDisabled() : clear all weather cache");

            // Each entry is parsed by LocaleUtils.toLocale, e.g. "ja_JP" becomes language ja with
            // country JP, and that locale's cache is cleared.
            final String[] languages = mAppContext.getResources()
                    .getStringArray(AppResource.array.sagent_languageValues);
            for (final String language : languages) {
                final Locale locale = org.apache.commons.lang3.LocaleUtils.toLocale(language);
                if (locale != null) {
                    WeatherReportCache.clearCache(mAppContext, locale);
                }
            }
        }

        private boolean startsWithAny(final String[] texts, final String source) {
            for (final String text : texts) {
                if (source.startsWith(text)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Is the server enable.
         *
         * @param type The server type.
         * @return True when the server permission is granted.
         */
        public boolean isServerEnabled(final ServerType type) {
            // Both preferences default to false, so access is refused until the user has set them;
            // the final return true lies outside the switch because Java requires a return there.
            switch (type) {
                case ACCU_WEATHER_SERVER:
                    return mPreferences.getBoolean("allow_accuweather_usage", false);
                case ASSISTANT_SERVER:
                    return mPreferences.getBoolean("voiceAssistantSetupProgressPref", false);
            }
            return true;
        }

        @Override
        public void close() {
            mPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
        }

        @Override
        public boolean matches(final String url) {
            boolean isGranted;
            // The weather prefixes are checked first, so a URL matching both lists is governed by
            // the weather permission.
            if (startsWithAny(mAccuWeatherServers, url)) {
                isGranted = isServerEnabled(ServerType.ACCU_WEATHER_SERVER);
                sLogger.trace("isPermissionGranted() : AccuWeather. result={}", isGranted);
            } else if (startsWithAny(mAssistantServers, url)) {
                isGranted = isServerEnabled(ServerType.ASSISTANT_SERVER);
                sLogger.trace("isPermissionGranted() : Assistant. result={}", isGranted);
            } else {
                sLogger.warn("isPermissionGranted() : Unknown server");
                isGranted = true;
            }
            return isGranted;
        }

        /**
         * Server type.
         */
        public enum ServerType {
            /**
             * AccuWeather server.
             */
            ACCU_WEATHER_SERVER,
            /**
             * Assistant server.
             */
            ASSISTANT_SERVER,
        }

    }

}
