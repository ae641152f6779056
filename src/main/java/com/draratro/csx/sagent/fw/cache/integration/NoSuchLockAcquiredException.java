/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package com.draratro.csx.sagent.fw.cache.integration;

public class NoSuchLockAcquiredException extends Exception {
}
