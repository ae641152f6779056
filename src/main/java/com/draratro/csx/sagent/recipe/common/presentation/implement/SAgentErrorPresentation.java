package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * General Presentation class for the reporting errors with a Sagent Error code.
 */
public final class SAgentErrorPresentation extends BasePresentation {

    private final SAgentErrorCode mErrorCode;

    public SAgentErrorPresentation(SAgentErrorCode errorCode) {
        // Null error codes are rejected when the object is built.
        mErrorCode = Preconditions.checkNotNull(errorCode);
    }

    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }
}
