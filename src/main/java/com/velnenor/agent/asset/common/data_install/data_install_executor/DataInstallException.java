/*
 * Checked exception that carries a DataInstallErrorCode, with or without a wrapped cause, so
 * handlers can branch on getErrorCode.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor;

public final class DataInstallException extends Exception {
    private final DataInstallErrorCode errorCode;

    public DataInstallException(DataInstallErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public DataInstallException(Throwable e, DataInstallErrorCode errorCode) {
        super(e);
        this.errorCode = errorCode;
    }

    public DataInstallErrorCode getErrorCode() {
        return errorCode;
    }
}
