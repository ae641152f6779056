/*
 * Checked exception with nothing beyond what Exception provides.
 */
package com.draratro.csx.sagent.common.util.common.apacheprj;

public class EncoderException extends Exception {
}
