package jp.co.draratro.agent.client.model.voice;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collector for default voices.<br/>
 * The voices are collected from the application resources.
 */
public class DefaultVoiceCollector {
    /** Logger that can use in this class. */
    private final Logger mLogger = LoggerFactory.getLogger(DefaultVoiceCollector.class);

    /** Container for holding the voice data. */
    private final Map<String, Voice> mVoiceMap = new LinkedHashMap<>();

    /**
     * Constructor.
     *
     * @param context the context
     */
    public DefaultVoiceCollector(Context context) {
        initialize(context);
    }

    /**
     * create locale object from locale string.
     *
     * @param localeString locale string
     * @return locale
     */
    private Locale createLocale(String localeString) {
        // The locale strings must have the form "ll_CC", for example "ja_JP" gives language "ja"
        // and country "JP". A shorter string throws StringIndexOutOfBoundsException.
        String language = localeString.substring(0, 2);
        String country = localeString.substring(3, 5);
        return new Locale(language, country, "");
    }

    /**
     * Initialize this object.
     *
     * @param context the context
     */
    private void initialize(Context context) {
        // In the case that initialized, do nothing
        if (!mVoiceMap.isEmpty()) {
            return;
        }

        // Collect voices
        // ...collect the values of voices resources from the application resources
        String[] languageTypes = context.getResources().getStringArray(R.array.sagent_languageType);
        String[] languageValues = context.getResources().getStringArray(R.array.sagent_languageValues);
        String[] characterTypes = context.getResources().getStringArray(R.array.sagent_characterTypes);
        int languageTypesCount = languageTypes.length;
        mLogger.trace("languageTypes.length ={}", languageTypesCount);
        // ...validation
        if (ArrayUtils.isEmpty(languageTypes) || ArrayUtils.isEmpty(languageValues) || ArrayUtils.isEmpty(characterTypes)) {
            mLogger.trace("defaultVoice resources are not correctly defined");
            return;
        }
        // ...validation
        if ((languageTypesCount != languageValues.length)
                || (languageTypesCount != characterTypes.length)) {
            mLogger.trace("the size of defaultVoice resources array is different.");
            return;
        }
        // ...set
        for (int i = 0; i < languageTypes.length; i++) {
            // Set value
            Locale locale = createLocale(languageValues[i]);
            Voice voice = new Voice();
            voice.setType(Voice.Type.DEFAULT);
            voice.setArchiveBaseName(characterTypes[i]);
            voice.setDisplayText(languageTypes[i]);
            voice.setLocale(locale);
            // Save
            mVoiceMap.put(characterTypes[i], voice);
        }
    }

    /**
     * Get list of default voices.
     *
     * @return List of Voice object
     */
    public List<Voice> getDefaultVoiceList() {
        // A copy is returned in resource order. In contrast, getDefaultVoiceMap exposes the live
        // map.
        return new ArrayList<Voice>(mVoiceMap.values());
    }

    /**
     * Get map of default voices.
     *
     * @return Map of Voice object
     */
    public Map<String, Voice> getDefaultVoiceMap() {
        return mVoiceMap;
    }

    /**
     * Get voice object.
     *
     * @param locale locale for matching Voice object
     * @return Voice object if found, otherwise null
     */
    public Voice getVoiceObject(Locale locale) {
        String localeString = locale.toString();
        return getVoiceObjectFromLocaleString(localeString);
    }

    /**
     * Get voice object.
     *
     * @param archiveBasename archive base name for matching Voice object
     * @return Voice object if found, otherwise null
     */
    public Voice getVoiceObjectFromArchiveBaseName(String archiveBasename) {
        // Validation
        Preconditions.checkNotNull(archiveBasename);

        // Find match Voice object
        for (Voice voice : mVoiceMap.values()) {
            if (archiveBasename.equals(voice.getArchiveBaseName())) {
                return voice;
            }
        }
        return null;
    }

    /**
     * Get voice object.
     *
     * @param localeString locale string for matching Voice object
     * @return Voice object if found, otherwise null
     */
    public Voice getVoiceObjectFromLocaleString(String localeString) {
        // Validation
        Preconditions.checkNotNull(localeString);

        // Find match Voice object
        for (Voice voice : mVoiceMap.values()) {
            // The comparison uses Locale.toString(), for example "ja_JP", which matches the format
            // parsed by createLocale.
            if (localeString.equals(voice.getLocale().toString())) {
                return voice;
            }
        }
        return null;
    }
}
