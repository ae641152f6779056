package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Tells whether a language is supported or not.
 */
public class LanguageSupport extends ServiceInfo {

    public enum SupportType implements Transportable {
        /** Supported language */
        SUPPORTED,
        /** Not-supported language */
        NOT_SUPPORTED,
        /** Language support status is unknown */
        UNKNOWN
    }

    /**
     * Can be null, since the constructor does not check; UNKNOWN is the explicit "no answer"
     * value.
     */
    private final SupportType mSupportType;

    public LanguageSupport(final SupportType supportType) {
        mSupportType = supportType;
    }

    public SupportType getSupportType() {
        return mSupportType;
    }
}
