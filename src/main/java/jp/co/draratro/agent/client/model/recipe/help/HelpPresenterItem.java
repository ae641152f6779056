package jp.co.draratro.agent.client.model.recipe.help;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.p2.HelpPresentation;
import com.draratro.csx.sagent.recipe.help.presentation.p2.HelpFunction;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is Help presenter class.
 */
public class HelpPresenterItem extends BasePresenterItem {

    /** Log utility. */
    private Logger mLogger = LoggerFactory.getLogger(HelpPresenterItem.class);
    /** Context. */
    private Context mContext;
    /** Presentation. */
    private HelpPresentation mHelpPresentation;
    /** VoiceModel. */
    private VoiceModel mVoiceModel;

    /**
     * Constructor.
     *
     * @param param presenter param
     */
    public HelpPresenterItem(PresenterParam param) {
        super(param);
        mContext = param.getContext();
        // The voice model is fetched by type and cast, so the model registered for VOICE must be a
        // VoiceModel.
        mVoiceModel = (VoiceModel) param.getModel(ModelType.VOICE);
    }

    /**
     * creating web view intent.
     *
     * @param url URL to be displayed on the web view
     * @return WebView intent
     */
    private Intent createWebViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the view intent start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));

        return intent;
    }

    /**
     * convert presentation into help presentation.
     *
     * @param presentation The presentation
     * @return the help presentation, or null if it is not one
     */
    private HelpPresentation getHelpPresentation(Presentation presentation) {
        if (presentation instanceof HelpPresentation) {
            return (HelpPresentation) presentation;
        }
        // A null return lets the caller skip the help-specific check instead of failing a cast.
        return null;
    }

    @Override
    public void runPresentation(Presentation presentation, PresentationContext recipeContext, PresenterItemListener callback) {
        mHelpPresentation = getHelpPresentation(presentation);
        // A HELP_LIST request is only logged; no page is opened.
        if ((mHelpPresentation != null) && (HelpFunction.HELP_LIST == (HelpFunction) mHelpPresentation.getRecipeFunction())) {
            mLogger.debug("onEvent : Nothing to do. FAQ website is closed");
        }
        // Completion is always reported as success, whatever the presentation type or function.
        callback.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
    }
}
