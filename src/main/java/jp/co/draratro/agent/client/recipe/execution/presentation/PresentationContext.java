package jp.co.draratro.agent.client.recipe.execution.presentation;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;

/**
 * Context handed to a presentation controller while a presentation is running.
 *
 */
public interface PresentationContext {

    /**
     * Notify presentation has ended to the context object.
     * 
     * @param error the error code the presentation ended with.
     */
    void endPresentation(SAgentErrorCode error);

    /**
     * Get Locale object.
     * 
     * @return Locale object.
     */
    Locale getLocale();

    /**
     * Get PresentationSet object.
     * 
     * @return PresentationSet object.
     */
    PresentationSet getPresentationSet();
}
