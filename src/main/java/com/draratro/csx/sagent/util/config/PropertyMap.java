package com.draratro.csx.sagent.util.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap, so neither keys nor values may be null.
 */
public abstract class PropertyMap extends ConcurrentHashMap<String, String> {
    /**
     * is PropertyMap valid. if fail it, loading asset is failed.
     */
    public abstract boolean valid();
}
