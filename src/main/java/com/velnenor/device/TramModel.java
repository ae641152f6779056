/*
 * Model identifiers TRAM_13 and TRAM_5S.
 */
package com.velnenor.device;

public enum TramModel {
    TRAM_13, TRAM_5S
}
