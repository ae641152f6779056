/*
 * Maps SCF integer transportation codes to GeofenceEvent route estimates.
 */
package com.velnenor.aa.s3lib.scf;

import com.velnenor.aa.s3lib.i.GeofenceEvent;

public class ScfTransportationType {
    public static final int Other = 0;
    public static final int GoingToWork = 1;
    public static final int LeavingWork = 2;
    public static final int NotMoving = -1;

    public static GeofenceEvent.RouteEstimation fromIntegerTransportationType(int integerTransportationType) {
        switch (integerTransportationType) {
            case NotMoving:
                return GeofenceEvent.RouteEstimation.NotMoving;
            case GoingToWork:
                return GeofenceEvent.RouteEstimation.HomeToWorkplace;
            case LeavingWork:
                return GeofenceEvent.RouteEstimation.WorkplaceToHome;
            // Other (0) has no case, so it lands here together with any unlisted code, giving
            // Unknown.
            default:
                return GeofenceEvent.RouteEstimation.Unknown;
        }
    }
}
