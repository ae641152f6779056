package com.draratro.csx.sagent.client.dataupload.error;

public class UploaderException extends RuntimeException {

    private UploaderErrorCode errorCode;

    @Override
    public String toString() {
        // errorCode is never set in this class, so this throws NullPointerException unless it is
        // assigned elsewhere.
        return "{"
                + "mErrorCode:" + errorCode.name()
                + "}";
    }
}
