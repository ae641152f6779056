package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

import java.util.Locale;

/**
 * Utility methods for cards
 */
public class CardUtil {

    /**
     * The time that has to elapse before the user survey is shown.
     */
    private static final long ELAPSED_TIME_FOR_USER_SURVEY = 14 * 24 * 60 * 60 * 1000; // Two weeks

    /**
     * Only static helpers; the private constructor prevents instantiation.
     */
    private CardUtil() {
        // Empty private constructor
    }

    private static boolean getBoolean(Context context, int keyResourceId, boolean defaultValue) {
        return getPreferences(context).getBoolean(context.getString(keyResourceId), defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Gets the user survey card URL
     *
     * @param context the calling context.
     * @return the URL.
     */
    public static String getUserSurveyCardUrl(Context context) {
        PhoneUtil.MobileCountryType surveyMobileCountry =
                PhoneUtil.getMobileCountryTypeForUserSurvey(context);
        // Checked before the switch, so UNKNOWN never reaches it.
        if (surveyMobileCountry == PhoneUtil.MobileCountryType.UNKNOWN) {
            return ""; // No URL is provided (no card will be shown).
        }
        int keyResourceId;
        // Set the URL based on country
        switch (surveyMobileCountry) {
            // These countries all share the English survey URL.
            case US:
            case CANADA:
            case UK:
            case AUSTRALIA:
            case UAE:
            case SWEDEN:
              keyResourceId = R.string.host_strings_user_survey_url_english_txt;
              break;
            case JAPAN:
                keyResourceId = R.string.host_strings_user_survey_url_japanese_txt;
                break;
            case KOREA:
                keyResourceId = R.string.host_strings_user_survey_url_korean_txt;
                break;
            case TAIWAN:
                keyResourceId = R.string.host_strings_user_survey_url_taiwanese_txt;
                break;
            case GERMANY:
                keyResourceId = R.string.host_strings_user_survey_url_german_txt;
                break;
            case RUSSIA:
                keyResourceId = R.string.host_strings_user_survey_url_russian_txt;
                break;
            case CHINA:
                keyResourceId = R.string.host_strings_user_survey_url_mandarin_txt;
                break;
            // Any country not listed above also yields an empty string.
            default:
                return ""; // No URL is provided (no card will be shown).
        }
        return context.getString(keyResourceId);
    }

    private static void putBoolean(Context context, int keyResourceId, boolean aBoolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        getPreferencesEditor(context).putBoolean(context.getString(keyResourceId), aBoolean).apply();
    }

    /**
     * Stores the state of the user survey card's closed state.
     *
     * @param context the calling context.
     * @param closed  the closed state.
     */
    public static void putUserSurveySmallCardClosedState(Context context, boolean closed) {
        putBoolean(context, R.string.user_survey_small_card_closed_preference_key, closed);
    }

    /**
     * Stores the state of the Yandex card's closed state.
     *
     * @param context the calling context.
     * @param closed  the closed state.
     */
    public static void putYandexSmallCardClosedState(Context context, boolean closed) {
        putBoolean(context, R.string.yandex_small_card_closed_preference_key, closed);
    }

    /**
     * Determines whether the user survey card should be shown or not.
     *
     * @param context the calling context.
     * @return whether the user survey card should show or not.
     */
    public static boolean shouldShowUserSurveyCard(Context context) {
        return false;
    }

    /**
     * Determines whether the Yandex card should be shown or not.
     *
     * @param context the calling context.
     * @return whether the Yandex card should show or not.
     */
    public static boolean shouldShowYandexCard(Context context) {
        // Defaults to false, so the card shows until the user closes it.
        boolean yandexCardClosed = getBoolean(context,
                R.string.yandex_small_card_closed_preference_key, false);
        // Only the language code of the default locale is compared, so a Russian locale for any
        // country qualifies.
        String language = Locale.getDefault().getLanguage();
        return !yandexCardClosed && language.equals("ru");
    }
}
