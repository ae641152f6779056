package jp.co.draratro.agent.client.model.common;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * PresenterItemの処理結果のListener。
 */
public interface PresenterItemListener {

    /**
     * PresenterItemの処理完了のcallback.
     */
    void onCompletedPresentation(SAgentErrorCode errorCode);
}
