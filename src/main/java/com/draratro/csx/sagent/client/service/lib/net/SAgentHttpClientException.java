/*
 * A checked exception for HTTP client failures that carries an ExceptionType and an HTTP status
 * code, where -1 means no status.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class SAgentHttpClientException extends Exception implements Transportable {

    private static final long serialVersionUID = 1;

    private final ExceptionType mExceptionType;
    /**
     * Set to -1 by every constructor that takes no status code.
     */
    private final int mHttpStatusCode;

    public SAgentHttpClientException(ExceptionType exceptionType) {
        this(exceptionType, -1, null);
    }

    public SAgentHttpClientException(ExceptionType exceptionType, int httpStatusCode) {
        this(exceptionType, httpStatusCode, null);
    }

    public SAgentHttpClientException(ExceptionType exceptionType, int httpStatusCode, Throwable throwable) {
        // With a null cause, the detail message is also null.
        super(throwable);
        mExceptionType = exceptionType;
        mHttpStatusCode = httpStatusCode;
    }

    public SAgentHttpClientException(ExceptionType exceptionType, Throwable throwable) {
        this(exceptionType, -1, throwable);
    }

    public ExceptionType getExceptionType() {
        return mExceptionType;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    /**
     * Failure kinds; HttpMessageTransport gives TIMEOUT and CERTIFICATE_ERROR their own error
     * codes and treats the other kinds the same way.
     */
    public static enum ExceptionType {
        /** HTTPのステータスエラー */
        HTTP_STATUS_ERROR,
        /** HTTPのタイムアウト */
        TIMEOUT,
        /** ネットワークが接続しない */
        NETWORK_INACTIVE,
        /** 接続エラー */
        CONNECTION_ERROR,
        /** 証明書エラー */
        CERTIFICATE_ERROR;
    }
}
