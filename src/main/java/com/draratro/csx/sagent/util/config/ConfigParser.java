package com.draratro.csx.sagent.util.config;

import java.io.InputStream;

/**
 * A parser may put some entries into the map before it fails and returns false.
 */
public interface ConfigParser {
    /**
     * read table[String,String] from inputStream to map.
     * 
     * @param inputStream
     * @param map
     * @return if success then true.
     */
    public boolean parse(InputStream inputStream, PropertyMap map);
}
