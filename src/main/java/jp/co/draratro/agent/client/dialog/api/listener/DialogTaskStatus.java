package jp.co.draratro.agent.client.dialog.api.listener;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * DialogTask実行中のステータス情報を格納したValueObjectのインターフェイス。
 */
public interface DialogTaskStatus {

    /**
     * DialogTaskの実行結果。
     * @return DialogTaskの実行結果
     */
    SAgentErrorCode getErrorCode();

    /**
     * Set ErrorCode.
     * @param errorCode ErrorCode
     */
    void setErrorCode(SAgentErrorCode errorCode);
}
