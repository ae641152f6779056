/*
 * Shows a system utterance in the timeline as text beside a recipe icon. One constructor joins a
 * list of speech messages into a single string through joinMessages. The other takes a ready
 * string and, when given icon id 0, restyles the text as a small line without an icon. In both,
 * empty text hides the whole utterance block and returns before any icon is set. Detaching drops
 * the text view reference.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.DialogState;

import java.util.List;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.LanguageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timeline list components for machine utterance.
 */
public class TimelineUtteranceSystemView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(TimelineUtteranceSystemView.class);

    /**
     * Utterance view.
     */
    private TextView utteranceTextView;

    /**
     * Icon view.
     */
    private ImageView iconImageView;

    /**
     * Constructor setting content.
     *
     * @param context {@link android.content.Context} instance.
     * @param speechMessageList Speech messages
     * @param iconId Icon id
     * @param dialogState Dialog state
     */
    public TimelineUtteranceSystemView(Context context, List<SpeechPresentationMessage> speechMessageList, int iconId, DialogState dialogState) {
        super(context);
        com.google.common.base.Preconditions.checkNotNull(context);
        // The list must be non-null here, even though joinMessages itself accepts null.
        com.google.common.base.Preconditions.checkNotNull(speechMessageList);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResource.Layout.sagent_utterance_system, this);

        utteranceTextView = (TextView) findViewById(AppResource.Id.textview_utterance_system);
        iconImageView = (ImageView) findViewById(AppResource.Id.recipe_icon);

        // Join speech message list
        String speakingUtterance = joinMessages(speechMessageList);

        // An empty join, for example when the first message has no sentence, hides the block and
        // leaves the icon unset.
        if (org.apache.commons.lang3.StringUtils.isEmpty(speakingUtterance)) {
            View utteranceSystemLayout = findViewById(AppResource.Id.timeline_system);
            utteranceSystemLayout.setVisibility(View.GONE);
            return;
        }

        utteranceTextView.setText(speakingUtterance);
        utteranceTextView.setVisibility(View.VISIBLE);
        // The icon id is applied as given, with no special case for 0, unlike the string
        // constructor.
        iconImageView.setImageResource(iconId);
    }

    /**
     * Constructor setting content.
     *
     * @param context {@link android.content.Context} instance.
     * @param utterance Utterance
     * @param iconId Icon id
     * @param dialogState Dialog state
     */
    public TimelineUtteranceSystemView(Context context, String utterance, int iconId, DialogState dialogState) {
        super(context);

        com.google.common.base.Preconditions.checkNotNull(context);
        com.google.common.base.Preconditions.checkNotNull(utterance);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResource.Layout.sagent_utterance_system, this);

        utteranceTextView = (TextView) findViewById(AppResource.Id.textview_utterance_system);
        iconImageView = (ImageView) findViewById(AppResource.Id.recipe_icon);

        // Show utterance text
        if (org.apache.commons.lang3.StringUtils.isEmpty(utterance)) {
            View utteranceSystemLayout = findViewById(AppResource.Id.timeline_system);
            utteranceSystemLayout.setVisibility(View.GONE);
            return;
        }

        utteranceTextView.setText(utterance);
        utteranceTextView.setVisibility(View.VISIBLE);

        // Icon id 0 marks a secondary line: tertiary white text at 12 sp, with the icon removed
        // from the layout.
        if ( iconId == 0) {
            utteranceTextView.setTextColor(LanguageUtils.getColorCompat(context,AppResource.ColorRes.sagent_font_tertiary_white));
            utteranceTextView.setTextSize(12);
            iconImageView.setVisibility(GONE);
            return;
        }

        iconImageView.setImageResource(iconId);
    }

    /**
     * Join message list.
     */
    private String joinMessages(List<SpeechPresentationMessage> messages) {
        // Concatenates the messages in order with no separator. Each uses its display text, or its
        // sentence when the display text is null, and remarks are wrapped in parentheses. For
        // example, "Hello." followed by the remark "pause" gives "Hello.(pause)". A null list
        // gives an empty string.
        StringBuilder sb = new StringBuilder("");
        if (messages != null) {
            for (SpeechPresentationMessage speechMessage : messages) {
                mLogger.debug("SpeechPresentationMessage speechMessage.getDispText = {} speechMessage.getSentence = {}",
                        speechMessage.getDispText(), speechMessage.getSentence());

                // Iteration stops at the first message whose sentence is null or empty. That
                // message and every later one are dropped, even if they have display text.
                if (speechMessage.getSentence() == null || speechMessage.getSentence().isEmpty()) {
                    break;
                }
                String message = speechMessage.getDispText();

                if (message == null) {
                    message = speechMessage.getSentence();
                }

                if (speechMessage.isRemarks()) {
                    sb.append("(");
                    sb.append(message);
                    sb.append(")");
                } else {
                    sb.append(message);
                }
            }
        }
        // Spaces are trimmed from the joined result only, not from each message.
        return StringUtils.trimSpaces(sb.toString());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        utteranceTextView = null;

        super.onDetachedFromWindow();
    }
}
