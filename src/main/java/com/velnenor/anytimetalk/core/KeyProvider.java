/*
 * Two static methods, each returning a fixed string constant.
 */
package com.velnenor.anytimetalk.core;

public class KeyProvider {
    public static String getDefaultKey() {
        return "qSD6L";
    }

    public static String getKey() {
        return "636f62324b73";
    }
}
