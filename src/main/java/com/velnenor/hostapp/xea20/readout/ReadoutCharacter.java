package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a readout language setting.
 */
public class ReadoutCharacter {

    private static ConcurrentHashMap<String, String> sDescriptionMap;

    public ReadoutCharacter(Locale locale) {
        mLocale = locale;
    }

    /**
     * Create ReadoutCharacter instance from json.
     * @param json json String
     * @return ReadoutCharacter instance, or null if json is an invalid value.
     */
    public static ReadoutCharacter deserialize(String json) {
        // The result stays null for a null or empty string, for JSON that fails to parse, or when
        // "languageTag" is absent.
        ReadoutCharacter character = null;
        if (json != null && !json.isEmpty()) {
            Locale locale = null;
            try {
                final JSONObject jsonObject = new JSONObject(json);
                final boolean hasLanguageTag = jsonObject.has("languageTag");
                if (hasLanguageTag) {
                    // forLanguageTag does not reject bad tags, so a malformed tag can still give a
                    // non-null, possibly empty locale.
                    locale = Locale.forLanguageTag(jsonObject
                            .getString("languageTag"));
                }
                if (locale != null) {
                    character = new ReadoutCharacter(locale);
                } else {
                    return character;
                }
            } catch (JSONException e) {
                return character;
            }
        }
        return character;
    }

    /**
     * Synchronized so that only one thread builds the cache. The strings come from the context of
     * the first caller and are never reloaded afterwards.
     */
    private static synchronized ConcurrentHashMap<String, String> getDescriptionMap(Context c) {
        if (sDescriptionMap != null) {
            // Do nothing
        } else {
            sDescriptionMap = new ConcurrentHashMap<>();
            sDescriptionMap.put(getKey(Locale.CHINA), c.getString(R.string.sagent_item_lang_cn));
            sDescriptionMap.put(getKey(Locale.US), c.getString(R.string.sagent_item_lang_en));
            sDescriptionMap.put(getKey(Locale.JAPAN), c.getString(R.string.sagent_item_lang_jp));
        }

        return sDescriptionMap;
    }

    /**
     * Calculates the language key.
     * @param locale the locale
     * @return the key of the locale.
     */
    private static String getKey(Locale locale) {
        // The key has the form language_country, for example Locale.US gives "en_US" and a locale
        // with no country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Create json String from ReadoutCharacter instance.
     * @param readoutCharacter the instance ReadoutCharacter
     * @return json String , or null if readoutCharacter is an invalid value.
     */
    public static String serialize(ReadoutCharacter readoutCharacter) {
        String json = null;
        if (readoutCharacter != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Stored as a BCP 47 tag so that deserialize can rebuild the locale with
                // Locale.forLanguageTag.
                jsonObject.put("languageTag",
                        readoutCharacter.mLocale.toLanguageTag());
            } catch (JSONException e) {
                return json;
            }
            json = jsonObject.toString();
        }
        return json;
    }

    /**
     * Gets the language description.
     * @param context the context
     * @return The language description.
     */
    public String getDescription(Context context) {
        String description = "";
        if (mLocale == null) {
            // no locale, keep the empty description
        } else {
            // A locale with no cached label falls back to its own display name in its own
            // language, with the country in parentheses when one exists, for example
            // "Français(France)".
            description = getDescriptionMap(context).get(getKey(mLocale));
            if (description != null) {
                // shortcut, description found
            } else {
                description = mLocale.getDisplayLanguage(mLocale);
                String country = mLocale.getDisplayCountry(mLocale);
                if (country != null && !country.isEmpty()) {
                    description += "(" + country + ")";
                }
            }
        }
        return description;
    }

    /**
     * Gets the language of this instance.
     * @return the language of this instance.
     */
    public String getLanguage() {
        // Throws if the locale was set to null; getDescription is the only method that checks for
        // null.
        return mLocale.getLanguage();
    }

    /**
     * Gets the locale of this instance.
     * @return the locale of this instance.
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Gets the tag for this instance.
     * @return the tag for this instance.
     */
    public String getTag() {
        return getKey(mLocale);
    }

    /**
     * Sets locale.
     * @param locale the locale to set.
     */
    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    private Locale mLocale;
}
