/*
 * Stores one timeout in milliseconds for each of the COMPLEX, NORMAL and SIMPLE response
 * complexities, filled by the constructor and read back by getTimeout.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.timing;

import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.HashMap;
import java.util.Map;

public class ComplexityTimeouts {
    private Map<ResponseComplexity, Long> timeoutsByComplexity = new HashMap<ResponseComplexity, Long>();

    public ComplexityTimeouts(long complexTimeout, long normalTimeout, long simpleTimeout) {
        timeoutsByComplexity.put(ResponseComplexity.COMPLEX, complexTimeout);
        timeoutsByComplexity.put(ResponseComplexity.NORMAL, normalTimeout);
        timeoutsByComplexity.put(ResponseComplexity.SIMPLE, simpleTimeout);
    }

    public long getTimeout(ResponseComplexity aComplexity) {
        // The map holds a Long, so a complexity with no entry returns null and unboxing it throws
        // NullPointerException.
        return timeoutsByComplexity.get(aComplexity);
    }
}
