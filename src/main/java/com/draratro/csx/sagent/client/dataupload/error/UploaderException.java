package com.draratro.csx.sagent.client.dataupload.error;

public class UploaderException extends RuntimeException {

    private UploaderErrorCode errorCode;

    @Override
    public String toString() {
        // errorCode is never set in this class, so it is printed as null.
        return "{"
                + "mErrorCode:" + (errorCode == null ? null : errorCode.name())
                + "}";
    }
}
