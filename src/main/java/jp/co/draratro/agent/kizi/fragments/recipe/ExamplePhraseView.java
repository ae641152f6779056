package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.LanguageUtils;

/**
 * One of the agent's sample phrases under a "you can say" heading, in the language of the agent's
 * voice, shown after a request the agent could not answer.
 */
public class ExamplePhraseView extends LinearLayout {

    /**
     * @param context the context
     * @param localeTag the agent's locale, e.g. "en_US"
     * @param sampleIndex which sample phrase to show; wraps around the list
     */
    public ExamplePhraseView(final Context context, final String localeTag, final int sampleIndex) {
        super(context);
        Preconditions.checkNotNull(context);
        setOrientation(VERTICAL);

        final String[] samples = context.getResources().getStringArray(AppResource.ArrayRes.sagent_howtospeak_samples);

        final TextView title = new TextView(context);
        title.setText(LanguageUtils.pickVariant(context, localeTag,
                context.getResources().getString(AppResource.StringRes.sagent_timeline_youcansay)));
        addView(title);

        if (samples.length > 0) {
            final String quote = LanguageUtils.pickVariant(context, localeTag,
                    context.getResources().getString(AppResource.StringRes.sagent_samplephrase_quote));
            final String phrase = LanguageUtils.pickVariant(context, localeTag,
                    samples[Math.abs(sampleIndex) % samples.length]);
            final TextView phraseView = new TextView(context);
            phraseView.setText(String.format(quote, phrase));
            addView(phraseView);
        }
    }
}
