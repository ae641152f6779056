/*
 * Abstract base giving subclasses one public, mutable name field.
 */
package com.velnenor.anytimetalk.core;

public abstract class ConfigBase {
    public String name;
}
