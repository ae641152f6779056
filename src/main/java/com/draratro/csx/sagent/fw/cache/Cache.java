package com.draratro.csx.sagent.fw.cache;

import java.io.Closeable;

/**
 * Temporary key-value store that holds on to objects which is a copy of objects that needs
 * to be fetched from locations that take longer to access and may generate exceptions.
 *
 */
public interface Cache extends Closeable { // NOPMD
}
