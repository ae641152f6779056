/*
 * Converts between SCF integer place codes and Geofence.PlaceType values. Other, Home and Work map
 * both ways to Other, Home and Workplace; everything else becomes Unspecified or Unknown.
 */
package com.velnenor.aa.s3lib.scf;

import com.velnenor.aa.s3lib.i.Geofence;

public class ScfPlaceType {
    public static final int Other = 0;
    public static final int Home = 1;
    public static final int Work = 2;
    public static final int Unknown = -1;

    public static Geofence.PlaceType fromIntegerPlaceType(int placeType) {
        switch (placeType) {
            case Other:
                return Geofence.PlaceType.Other;
            case Home:
                return Geofence.PlaceType.Home;
            case Work:
                return Geofence.PlaceType.Workplace;
            // Any other code, including Unknown (-1), gives Unspecified; for example 7 maps to
            // Unspecified and back to -1.
            default:
                return Geofence.PlaceType.Unspecified;
        }
    }

    /**
     * Inverse operation to {@link #fromIntegerPlaceType(int)}.
     * @param type the place type
     * @return the SCF compatible int to refer to the type
     */
    public static int toIntegerPlaceType(Geofence.PlaceType type) {
        switch (type) {
            case Home:
                return Home;
            case Workplace:
                return Work;
            case Other:
                return Other;
            // Every other type, such as Unspecified, maps to Unknown (-1).
            default:
                return Unknown;
        }
    }
}
