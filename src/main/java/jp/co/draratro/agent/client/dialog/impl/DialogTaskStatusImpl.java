/*
 * Holds the error code of a dialog task's last operation; it starts as NO_ERROR until setErrorCode
 * replaces it, and a null argument is stored as given.
 */
package jp.co.draratro.agent.client.dialog.impl;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;

/**
 * @see DialogTaskStatus
 */
public final class DialogTaskStatusImpl implements DialogTaskStatus {

    private SAgentErrorCode mErrorCode = SAgentErrorCode.NO_ERROR;

    /**
     * 最後に実行した処理のエラーコード。
     */
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * 最後に実行した処理のエラーコード。
     * 
     * @param errorCode ErrorCode
     */
    public void setErrorCode(final SAgentErrorCode errorCode) {
        mErrorCode = errorCode;
    }

}
