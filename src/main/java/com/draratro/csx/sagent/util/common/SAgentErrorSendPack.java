/*
 * Carries only the type and error number of an SAgentErrorCode, copied at construction, so that
 * SAgentErrorCode.valueOf can recover the constant; the message is not kept.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class SAgentErrorSendPack implements Transportable {
    private final int mType;
    private final int mErrorno;


    public SAgentErrorSendPack(final SAgentErrorCode code) {
        mType = code.getType();
        mErrorno = code.getErrorno();
    }


    public int getErrorno() {
        return mErrorno;
    }


    public int getType() {
        return mType;
    }
}
