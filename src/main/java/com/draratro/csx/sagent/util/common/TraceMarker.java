/*
 * Lets any marker type report whether it is hidden.
 */
package com.draratro.csx.sagent.util.common;

public interface TraceMarker {
    boolean isHidden();
}
