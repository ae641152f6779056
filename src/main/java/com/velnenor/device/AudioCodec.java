/*
 * Audio codec choices, with only Aac and Sbc listed.
 */
package com.velnenor.device;

public enum AudioCodec {

    Aac,
    Sbc;
}
