package jp.co.draratro.agent.client.sentence;

import android.content.Context;

import java.util.Locale;

/**
 * A sentence that holds its own text for each language.
 */
public interface LocalizedSentence extends Named {

    /**
     * @param context the context
     * @param locale  the locale
     * @return the spoken text for the locale
     */
    String getSentence(Context context, Locale locale);

    /**
     * @param context the context
     * @param locale  the locale
     * @return the displayed text for the locale
     */
    String getDispText(Context context, Locale locale);
}
