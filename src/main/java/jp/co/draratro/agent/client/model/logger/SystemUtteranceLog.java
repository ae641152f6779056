/*
 * A system turn to be logged, made of an error code and the presentations that were shown or
 * spoken.
 */
package jp.co.draratro.agent.client.model.logger;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;

public interface SystemUtteranceLog extends UtteranceLog {
    SAgentErrorCode getErrorCode();

    PresentationSet getPresentationSet();
}
