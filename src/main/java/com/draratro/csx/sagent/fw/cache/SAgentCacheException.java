package com.draratro.csx.sagent.fw.cache;

/**
 * Exception class for {@link com.draratro.csx.sagent.fw.cache} package.
 *
 */
public class SAgentCacheException extends RuntimeException {

}
