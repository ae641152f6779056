/*
 * A BasePresentation that records the kind of error it reports as one ErrorType value, given to a
 * constructor or set later through setError.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Presentation object for error response.
 *
 */
public class ErrorPresentation extends BasePresentation {

    /**
     * Null when built with the no-argument constructor, until setError is called.
     */
    private ErrorType mError;

    public ErrorPresentation() {
    }

    public ErrorPresentation(ErrorType errType) {
        mError = errType;
    }

    public ErrorPresentation(ErrorType errType,
                             SpeechPresentationMessage mainMessage) {
        mError = errType;
        // The message goes into the default-language list that getMessages returns, not under any
        // locale.
        getMessages().add(mainMessage);
    }

    public ErrorType getError() {
        return mError;
    }

    public void setError(ErrorType error) {
        mError = error;
    }

    public enum ErrorType implements Transportable {
        UNHANDLED_CONVERSATION,
        NOT_IMPLEMENT,
        RETRY_COUNT_EXCEEDED,
        RECIPE_FUNCTION_DISABLED,
        RECIPE_PRIVACY_DENY,
        NOT_AVAILABLE_PHONE,
        MPLAYER_NO_PLAYER,
        MPLAYER_SELECT_PLAYER,
        MPLAYER_OLD_WALKMAN,
    }
}
