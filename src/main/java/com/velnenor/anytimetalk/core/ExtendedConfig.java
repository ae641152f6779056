/*
 * Adds a string value and an integer threshold, defaulting to five, to the name.
 */
package com.velnenor.anytimetalk.core;

public class ExtendedConfig extends ConfigBase {
    public String value;
    public int threshold = 5;
}
