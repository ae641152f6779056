package com.velnenor.agent.asset.core.license;

/**
 * Marker for ids a license checker can handle; checkers use them as map keys.
 */
public interface LicensedItem {

    // marker interface
}
