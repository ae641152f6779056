package jp.co.draratro.agent.client.dialog.api.listener;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * Source of an error code.
 */
public interface ErrorCodeSource {
    /**
     * Get ErrorCode.
     * @return SAgentErrorCode
     */
    SAgentErrorCode getErrorCode();
}
