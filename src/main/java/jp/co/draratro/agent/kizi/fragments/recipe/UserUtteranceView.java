/*
 * Shows the user's spoken text in the timeline, wrapped in a quote pattern chosen for the current
 * voice language. The pattern is picked before the layout is inflated. The context must be a
 * ClientActivity so the voice model can be fetched.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.util.LanguageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timeline item for user.
 */
public class UserUtteranceView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(UserUtteranceView.class);

    /**
     * View to hold the user's speech.
     */
    private UserTextView userTextView;

    private VoiceModel mVoiceModel;

    /**
     * Constructor.
     *
     * @param context {@link android.content.Context} instance.
     * @param speechText Spoken text.
     * @param hideBrowsers false to hide the line
     */
    public UserUtteranceView(Context context, String speechText, boolean hideBrowsers) {
        super(context);

        com.google.common.base.Preconditions.checkNotNull(context);
        com.google.common.base.Preconditions.checkNotNull(speechText);

        mVoiceModel = (VoiceModel) ClientActivity.class.cast(context).getModel(ModelType.VOICE);

        // The voice model must report a non-null locale. Its toString gives a form such as en_US,
        // which pickVariant uses with the quote string resource.
        String targetlang = mVoiceModel.getCurrentLocale().toString();
        String formatPattern = LanguageUtils.pickVariant(context, targetlang,
            getResources().getString(AppResource.StringRes.sagent_samplephrase_quote));
        // The pattern is expected to hold one string placeholder for the spoken text. A pattern
        // with no placeholder drops the text, and one with extra placeholders throws.
        speechText = String.format(formatPattern, speechText); 

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResource.Layout.sagent_utterance_user, this);
        userTextView = (UserTextView) findViewById(AppResource.Id.textview_utterance_user);

        userTextView.setText(speechText);

        // Passing false hides the line with INVISIBLE, keeping its space; true leaves the
        // visibility declared by the layout.
        if (!hideBrowsers) {
            View line = findViewById(AppResource.Id.line);
            line.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        // Only this field's reference is cleared; nothing in this class restores it on a later
        // attach.
        userTextView = null;

        super.onDetachedFromWindow();
    }
}
