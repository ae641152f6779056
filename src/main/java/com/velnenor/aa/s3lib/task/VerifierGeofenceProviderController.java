package com.velnenor.aa.s3lib.task;

/**
 * {@link GeofenceProviderController} used by {@link VerifierGeofenceProviderTask}, which is not versioned
 * and runs on the "Verify" accuracy class.
 */
public class VerifierGeofenceProviderController extends GeofenceProviderController {

}
