/*
 * Three levels of response complexity, sent as transportable values.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ResponseComplexity implements Transportable {
    COMPLEX, NORMAL, SIMPLE;
}
